/*
 * Robolectric tests that open VrVideoActivity with a jsonData extra while a NewsServer runs. They
 * drive its lifecycle and location callbacks and check the statistics record posted when the
 * screen closes. Before each test the static mobileData is cleared and every AppHost permission is
 * granted, so the activity runs without prompts.
 */
package com.quavator.dongponews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import newsserver.NewsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 9: the VR video screen and its statistics record. */
@RunWith(RobolectricTestRunner.class)
public class VrVideoTest {
    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        VrVideoActivity.mobileData.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppHost.PERMISSIONS);
        server = NewsServer.start(AppHost.des_key(), NewsServer.ADVERTS);
    }

    @After
    public void stopServer() throws InterruptedException {
        AppHost.settle();
        server.stop();
    }

    /**
     * The extra holds a local video path, the news id vr1 and the given submit URL, and setup runs
     * the activity up to resumed.
     */
    private static ActivityController<VrVideoActivity> open(String submitUrl) {
        Intent intent = new Intent().putExtra("jsonData", "{\"news_url\":\"/sdcard/vr/1.mp4\",\"news_id\":\"vr1\","
                + "\"submit_url\":\"" + submitUrl + "\"}");
        return Robolectric.buildActivity(VrVideoActivity.class, intent).setup();
    }

    @Test
    public void readingTimeLessPausesIsPostedOnClose() throws Exception {
        ActivityController<VrVideoActivity> vr = open("http://api.newsapp.example:9001/statistics/vr");
        // The touch on the surface view must be consumed and return true.
        assertTrue(vr.get().findViewById(R.id.surface_view)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        vr.pause();
        // The 300 ms between pause and resume must not count as reading time.
        Thread.sleep(300);
        vr.resume().pause().stop().destroy();
        assertTrue(AppHost.runUntil(() -> server.records.size() == 1));
        JSONObject record = server.records.get(0);
        assertEquals("vr1", record.getString("news_id"));
        // appname, of and sw are not in the jsonData extra, so the activity must add them itself.
        assertEquals("hq_rmt", record.getString("appname"));
        assertEquals("android", record.getString("of"));
        assertEquals(VrVideoActivity.mobileData.get("sw"), record.getString("sw"));
        assertTrue(record.getLong("lt") - record.getLong("ft") - record.getLong("duration") >= 300);
        // No location was delivered, so the record must have no lat field.
        assertFalse(record.has("lat"));
    }

    @Test
    public void aLocationIsCarriedAndAFailedOneIsNotAndTheClientStopsOnClose() throws Exception {
        ActivityController<VrVideoActivity> vr = open("http://api.newsapp.example:9001/statistics/vr");
        // The fix with the nonzero error code 7 must be dropped, and the later Shanghai fix is the
        // one the record carries.
        vr.get().onLocationChanged(EntryJobsTest.location(7, 40.0, "Beijing"));
        vr.get().onLocationChanged(EntryJobsTest.location(0, 31.2, "Shanghai"));
        // The location client holds a bound service while the screen is open, and closing it must
        // unbind that service.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        vr.pause().stop().destroy();
        assertTrue(AppHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication())
                .getBoundServiceConnections().isEmpty()));
        assertTrue(AppHost.runUntil(() -> server.records.size() == 1));
        assertEquals("31.2", server.records.get(0).getString("lat"));
        assertEquals("Shanghai", server.records.get(0).getString("city"));
    }

    @Test
    public void anEmptySubmitUrlPostsNothing() throws Exception {
        // With an empty submit URL, nothing may be posted, even after a full close.
        open("").pause().stop().destroy();
        assertFalse(AppHost.runUntil(() -> !server.records.isEmpty()));
    }
}
