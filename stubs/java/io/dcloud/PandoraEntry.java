// Stand-in for the io.dcloud HTML5+ runtime (a host program that is not rebuilt here): the launcher. It starts the
// runtime's current app and hands on to the app's entry activity, the PandoraEntryActivity that the app's manifest
// declares, with this intent's extras; results that come back to it go to the current app's listeners.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.dcloud.feature.internal.sdk.SDK;

public class PandoraEntry extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDK.startApp();
        try {
            for (ActivityInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                Class<?> type = Class.forName(info.name);
                if (PandoraEntryActivity.class.isAssignableFrom(type)) {
                    Intent intent = new Intent(this, type);
                    if (getIntent().getExtras() != null) {
                        intent.putExtras(getIntent().getExtras());
                    }
                    startActivity(intent);
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("no entry activity", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDK.obtainCurrentApp().onActivityResult(requestCode, resultCode, data);
    }
}
