package com.quavator.dongponews;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Plays the host's part for the tests and the start: launches the app and runs its main looper on. */
class AppHost {
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** Launches SDK_Runtime with the extra pushData (when not null) and the entry activity it hands on to. */
    static ActivityController<MyPandoraEntryActivity> launch(String pushData, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (pushData != null) {
            launch.putExtra("pushData", pushData);
        }
        SDK_Runtime runtime = Robolectric.buildActivity(SDK_Runtime.class, launch).setup().get();
        Intent entry = shadowOf(runtime).getNextStartedActivity();
        return Robolectric.buildActivity(MyPandoraEntryActivity.class, entry).create();
    }

    static String des_key() {
        return RuntimeEnvironment.getApplication().getString(R.string.des_key);
    }

    /** Runs the main looper on (up to 20 s of its clock, and real time for the background threads) until done. */
    static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper on for a moment, so that answers on their way reach the app before a test ends. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static String lastScript() {
        MyPandoraEntryActivity entry = MyPandoraEntryActivity.context;
        return entry == null || entry.web == null ? null : shadowOf(entry.web).getLastEvaluatedJavascript();
    }
}
