package com.quavator.dongponews;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (not a test: it asserts nothing). With the news server stand-in up, it launches SDK_Runtime with a
 * pushData extra as the launcher would, lets the runtime hand on to MyPandoraEntryActivity, allows the permissions
 * it asks for as the user's taps would, runs the main looper on and prints what the page received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        NewsServer server = NewsServer.start(AppHost.des_key(), NewsServer.ADVERTS);
        ActivityController<MyPandoraEntryActivity> entry = AppHost.launch("{\"newsId\":\"42\",\"title\":\"Morning news\"}", false);
        for (ShadowActivity.PermissionsRequest request = shadowOf(entry.get()).getLastRequestedPermission();
                request != null && entry.get().checkSelfPermission(request.requestedPermissions[0])
                        != PackageManager.PERMISSION_GRANTED;
                request = shadowOf(entry.get()).getLastRequestedPermission()) {
            System.out.println("user allows " + String.join(", ", request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            entry.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        entry.start().resume().visible();
        for (String call : new String[]{"appPush(", "webStartUpImg("}) {
            AppHost.runUntil(() -> String.valueOf(AppHost.lastScript()).startsWith(call));
            System.out.println("page received: " + AppHost.lastScript());
        }
        AppHost.settle();
        server.stop();
    }
}
