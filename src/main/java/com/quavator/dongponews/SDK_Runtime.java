/*
 * Extends the PandoraEntry host so that the menu key, after normal key handling, registers an
 * activity-result listener on the current app and opens the system camera, asking it to write the
 * photo to a fixed file with request code 110.
 */
package com.quavator.dongponews;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

public class SDK_Runtime extends PandoraEntry {
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The parent's result is returned as is, so the menu branch never changes whether the key
		// counts as handled.
		boolean flag = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			ISysEventListener listener = new ISysEventListener() {
				@Override
				public boolean onExecute(SysEventType eventType, Object objArgs) {
					return false;
				}
			};
			SDK.obtainCurrentApp().registerSysEventListener(listener, ISysEventListener.SysEventType.onActivityResult);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/t/1.png")));
			startActivityForResult(intent, 110);
		}
		
		return flag;
	}
}
