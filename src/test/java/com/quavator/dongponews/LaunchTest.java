/*
 * Each test drives the activities through AppHost.launch or directly through Robolectric. It
 * checks the static mobileData, the permission requests the shadow recorded, and the intents that
 * were started. No server runs here, so only effects inside the app are checked.
 */
package com.quavator.dongponews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 1 (launch and permissions) and job 10 (menu key on SDK_Runtime). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchWithPermissionsCollectsDeviceDataAndStartsThePage() {
        MyPandoraEntryActivity entry = AppHost.launch(null, true).start().resume().get();
        // Idling the main looper runs the posted work before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Every one of these keys must be filled. of must be the literal android, and key must be
        // the DES key from the resources.
        for (String key : new String[]{"df", "ov", "lang", "sw", "sh", "of"}) {
            assertNotNull(key, MyPandoraEntryActivity.mobileData.get(key));
        }
        assertEquals("android", MyPandoraEntryActivity.mobileData.get("of"));
        assertEquals(AppHost.des_key(), MyPandoraEntryActivity.mobileData.get("key"));
        assertNotNull("onAppStart took the page", entry.web);
    }

    @Test
    public void permissionsAreAskedOneByOneBeforeDeviceDataIsCollected() {
        // Cleared, so the null checks on of below show that no data is collected before the last
        // answer.
        MyPandoraEntryActivity.mobileData.clear();
        MyPandoraEntryActivity entry = AppHost.launch(null, false).get();
        // Each step checks that the next request asks for this permission, grants it and answers.
        // Data appears only after the third answer.
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            assertNull(MyPandoraEntryActivity.mobileData.get("of"));
            ShadowActivity.PermissionsRequest request = shadowOf(entry).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            entry.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertEquals("android", MyPandoraEntryActivity.mobileData.get("of"));
    }

    @Test
    public void refusedOrCancelledPermissionFinishes() {
        // A denial and an empty results array, as when the dialog is cancelled, must each finish
        // the activity.
        for (int[] results : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            MyPandoraEntryActivity entry = AppHost.launch(null, false).get();
            ShadowActivity.PermissionsRequest request = shadowOf(entry).getLastRequestedPermission();
            // The refusal of the first request alone is enough to finish.
            assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
            entry.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void menuKeyOpensTheCameraAndItsResultReachesTheListener() {
        SDK_Runtime runtime = Robolectric.buildActivity(SDK_Runtime.class).setup().get();
        // The menu key must start image capture for result with request code 110 and a fixed
        // output Uri.
        runtime.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowActivity.IntentForResult camera = shadowOf(runtime).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(110, camera.requestCode);
        assertEquals(Uri.parse("file:///sdcard/t/1.png"), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Sending a result back only checks that the listener takes it without throwing.
        shadowOf(runtime).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }
}
