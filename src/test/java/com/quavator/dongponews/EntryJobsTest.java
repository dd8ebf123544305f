/*
 * Robolectric tests that launch the entry activity with every AppHost permission granted and a
 * NewsServer built from an adverts file. They then check what reaches the web page and which
 * records the server receives. Each test starts its server through launch, and the After method
 * settles the looper before stopping it. Checks that something never happens rely on runUntil
 * returning false after its full wait.
 */
package com.quavator.dongponews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amap.api.location.AMapLocation;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import newsserver.NewsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2-6: splash adverts, push data, reading and VR statistics, location, against the news server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {
    private static final String SUBMIT = "http://api.newsapp.example:9001/statistics/news";
    private NewsServer server;

    /**
     * mobileData is static and outlives a test, so it is cleared before each launch.
     */
    private ActivityController<MyPandoraEntryActivity> launch(File adverts, String pushData) throws Exception {
        MyPandoraEntryActivity.mobileData.clear();
        server = NewsServer.start(AppHost.des_key(), adverts);
        return AppHost.launch(pushData, true).start().resume();
    }

    @After
    public void stopServer() throws InterruptedException {
        AppHost.settle();
        server.stop();
    }

    @Test
    public void advertsAreDownloadedAndShownToThePage() throws Exception {
        launch(NewsServer.ADVERTS, null);
        assertTrue(AppHost.runUntil(() -> AppHost.lastScript() != null));
        String script = AppHost.lastScript();
        assertTrue(script, script.startsWith("webStartUpImg(") && script.endsWith(")"));
        // 14 is the length of webStartUpImg(, so this substring is the JSON argument inside the
        // parentheses.
        JSONArray adverts = new JSONObject(script.substring(14, script.length() - 1)).getJSONArray("data");
        assertEquals(2, adverts.length());
        JSONObject first = adverts.getJSONObject(0);
        assertEquals("http://api.newsapp.example:9001/news/1", first.getString("action"));
        assertEquals(3, first.getInt("residenceTime"));
        assertEquals("Spring fair", first.getString("advertName"));
        // The file at imgPath must hold exactly the bytes of ad1.png, which shows the download
        // wrote the whole image.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/img/ad1.png").toPath()),
                Files.readAllBytes(new File(first.getString("imgPath")).toPath())));
    }

    @Test
    public void unknownAppGetsNoAdverts() throws Exception {
        // The adverts file holds only an unrelated key, and the page must then get no script at
        // all.
        File adverts = File.createTempFile("adverts", ".json");
        Files.write(adverts.toPath(), "{\"other\":{}}".getBytes());
        launch(adverts, null);
        assertFalse(AppHost.runUntil(() -> AppHost.lastScript() != null));
    }

    @Test
    public void pushDataReachesThePage() throws Exception {
        launch(new File("missing.json"), "{\"newsId\":7}");
        assertTrue(AppHost.runUntil(() -> AppHost.lastScript() != null));
        assertEquals("appPush({\"newsId\":7},1)", AppHost.lastScript());
        // The first server is stopped here because the second launch starts another one and
        // overwrites the server field.
        server.stop();
        // Plain text reaches the page quoted as a JavaScript string, while the JSON object above
        // went in as a literal.
        launch(new File("missing.json"), "breaking news");
        assertTrue(AppHost.runUntil(() -> AppHost.lastScript() != null));
        assertEquals("appPush(\"breaking news\",1)", AppHost.lastScript());
    }

    @Test
    public void readingTimeLessPausesIsPostedForTheOpenedNewsOnly() throws Exception {
        ActivityController<MyPandoraEntryActivity> entry = launch(new File("missing.json"), null);
        MyPandoraEntryActivity.startParam("{\"news_id\":\"n1\",\"title\":\"Rain\",\"submit_url\":\"" + SUBMIT + "\"}");
        // The 300 ms pause must be left out of the reading time, so lt minus ft minus duration
        // must be at least 300.
        entry.pause();
        Thread.sleep(300);
        entry.resume();
        MyPandoraEntryActivity.endParam("n1");
        assertTrue(AppHost.runUntil(() -> server.records.size() == 1));
        JSONObject record = server.records.get(0);
        assertEquals("Rain", record.getString("title"));
        // The record carries the device's sw from mobileData, so device data goes with each
        // record.
        assertEquals(MyPandoraEntryActivity.mobileData.get("sw"), record.getString("sw"));
        assertTrue(record.getLong("lt") - record.getLong("ft") - record.getLong("duration") >= 300);

        MyPandoraEntryActivity.startParam("{\"news_id\":\"n2\",\"submit_url\":\"" + SUBMIT + "\"}");
        // A start for n2 followed by an end for n3 must post nothing, because only the opened news
        // id may be posted.
        MyPandoraEntryActivity.endParam("n3");
        assertFalse(AppHost.runUntil(() -> server.records.size() > 1));
    }

    @Test
    public void vrResultIsPostedOncePerNewsId() throws Exception {
        MyPandoraEntryActivity entry = launch(new File("missing.json"), null).get();
        Intent result = new Intent().putExtra("data", "{\"news_id\":\"v1\",\"duration\":9,\"submit_url\":\"" + SUBMIT + "\"}");
        entry.onActivityResult(200, 150, result);
        assertTrue(AppHost.runUntil(() -> server.records.size() == 1));
        assertEquals(9, server.records.get(0).getInt("duration"));
        // The same result for v1 is delivered a second time and must not post a second record.
        entry.onActivityResult(200, 150, result);
        assertFalse(AppHost.runUntil(() -> server.records.size() > 1));
    }

    @Test
    public void locationIsCarriedByTheNextRecordAndAFailedOneIsIgnored() throws Exception {
        MyPandoraEntryActivity entry = launch(new File("missing.json"), null).get();
        // The second fix has a nonzero error code, so the record must still carry the Shanghai
        // fix.
        entry.onLocationChanged(location(0, 31.2, "Shanghai"));
        entry.onLocationChanged(location(12, 40.0, "Beijing"));
        MyPandoraEntryActivity.startParam("{\"news_id\":\"n4\",\"submit_url\":\"" + SUBMIT + "\"}");
        MyPandoraEntryActivity.endParam("n4");
        assertTrue(AppHost.runUntil(() -> server.records.size() == 1));
        JSONObject record = server.records.get(0);
        assertEquals("31.2", record.getString("lat"));
        // location() gives every fix the longitude 121.5, so only latitude and city tell the two
        // fixes apart.
        assertEquals("121.5", record.getString("lot"));
        assertEquals("China", record.getString("country"));
        assertEquals("Shanghai", record.getString("city"));
    }

    /**
     * Builds an AMapLocation from an error code, a latitude and a city, with fixed longitude and
     * country. The city also fills the province. VrVideoTest uses it as well.
     */
    static AMapLocation location(int errorCode, double latitude, String city) {
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(errorCode);
        location.setLatitude(latitude);
        location.setLongitude(121.5);
        location.setCountry("China");
        location.setProvince(city);
        location.setCity(city);
        return location;
    }
}
