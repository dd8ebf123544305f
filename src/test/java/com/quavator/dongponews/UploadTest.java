/*
 * Robolectric tests for PictureSelectActivity and ShotActivity. Before each test they launch the
 * entry activity and a NewsServer. They feed in gallery picks or camera clicks, then read the last
 * script the page received and the files the server stored. Helpers build the intents, deliver
 * picks as ClipData of file Uris, and cut the page call down to its JSON argument. Failures come
 * from stopping the server or moving external storage to a missing directory, and they are seen
 * through the latest AlertDialog.
 */
package com.quavator.dongponews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cjt2325.cameralibrary.JCameraView;

import java.io.File;
import java.nio.file.Files;

import newsserver.NewsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 7 and 8: pictures and videos picked or shot, uploaded to the news server stand-in, handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private NewsServer server;

    @Before
    public void startAppAndServer() throws Exception {
        // Launching the entry activity gives lastScript a page whose scripts it can read.
        server = NewsServer.start(AppHost.des_key(), NewsServer.ADVERTS);
        AppHost.launch(null, true).start().resume();
    }

    @After
    public void stopServer() throws InterruptedException {
        AppHost.settle();
        server.stop();
    }

    /**
     * The tests pass selectType 1 with image picks and 2 with video picks, and pageGot expects the
     * same selectType at the end of the page call.
     */
    private static PictureSelectActivity openPicker(int number, int type, int selectType) {
        Intent intent = new Intent().putExtra("number", number).putExtra("type", type).putExtra("selectType", selectType);
        return Robolectric.buildActivity(PictureSelectActivity.class, intent).setup().get();
    }

    /**
     * Takes the next activity started for result and checks that it is a GET_CONTENT request for
     * the given MIME type. Each call uses up one started intent.
     */
    private static ShadowActivity.IntentForResult gallery(Activity picker, String mime) {
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals(mime, request.intent.getType());
        return request;
    }

    private static File file(String name, String content) throws Exception {
        File file = new File(Files.createTempDirectory("picked").toFile(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    private static void pick(Activity picker, ShadowActivity.IntentForResult request, File... files) {
        Intent data = new Intent();
        // The first file seeds the ClipData and the rest are added as items, so at least one file
        // must be given.
        ClipData clip = ClipData.newRawUri("picked", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        data.setClipData(clip);
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /**
     * Removes call( from the front and ,selectType) from the end, so WZImgBoxs({...},1) gives
     * {...}.
     */
    private static JSONObject pageGot(String call, int selectType) throws Exception {
        assertTrue(AppHost.runUntil(() -> AppHost.lastScript() != null));
        String script = AppHost.lastScript();
        String prefix = call + "(", suffix = "," + selectType + ")";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(suffix));
        return new JSONObject(script.substring(prefix.length(), script.length() - suffix.length()));
    }

    private byte[] stored(int index) throws Exception {
        return Files.readAllBytes(server.uploads.get(index).toPath());
    }

    @Test
    public void picturesArePickedAndUploadedOneByOne() throws Exception {
        PictureSelectActivity picker = openPicker(9, 1, 1);
        ShadowActivity.IntentForResult request = gallery(picker, "image/*");
        // The gallery request for up to nine pictures must allow several picks.
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        pick(picker, request, file("a.jpg", "first"), file("b.jpg", "second"));
        JSONObject answer = pageGot("WZImgBoxs", 1);
        assertTrue(answer.getBoolean("status"));
        assertEquals(2, answer.getJSONArray("data").length());
        assertTrue(answer.getJSONArray("data").getString(1).endsWith(server.uploads.get(1).getName()));
        // The two files must be stored in pick order, first and then second, so the uploads run
        // one after the other.
        assertArrayEquals("first".getBytes(), stored(0));
        assertArrayEquals("second".getBytes(), stored(1));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aVideoIsPickedAndUploaded() throws Exception {
        PictureSelectActivity picker = openPicker(1, 0, 2);
        pick(picker, gallery(picker, "video/*"), file("clip.mp4", "video bytes"));
        // A video answers through getImgs, and its data is a string rather than the array that
        // pictures get.
        JSONObject answer = pageGot("getImgs", 2);
        assertTrue(answer.getString("data").contains(server.uploads.get(0).getName()));
        assertTrue(server.uploads.get(0).getName().endsWith(".mp4"));
        assertArrayEquals("video bytes".getBytes(), stored(0));
    }

    @Test
    public void aFailedUploadShowsTheRetryDialogThatOpensTheGalleryAgain() throws Exception {
        // The server is stopped first, so every upload in this loop fails.
        server.stop();
        for (String mime : new String[]{"image/*", "video/*"}) {
            PictureSelectActivity picker = openPicker(9, 0, mime.startsWith("image") ? 1 : 2);
            pick(picker, gallery(picker, mime), file(mime.startsWith("image") ? "a.jpg" : "clip.mp4", "first"));
            assertTrue(AppHost.runUntil(UploadTest::failureShown));
            // After a failure the picker stays open, so the retry can reuse it.
            assertFalse(picker.isFinishing());
            // The positive button must open the gallery again with the same MIME type, and the
            // next line checks that.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            gallery(picker, mime);
        }
    }

    private static boolean failureShown() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Matches the exact failure text, so a changed message would break these tests.
        return latest != null && latest.isShowing() && "上传失败,请重试".equals(shadowOf(latest).getMessage());
    }

    private static ShotActivity openCamera(int type, int number) {
        Intent intent = new Intent().putExtra("type", type).putExtra("number", number);
        return Robolectric.buildActivity(ShotActivity.class, intent).setup().get();
    }

    @Test
    public void aPhotoIsShotSavedAsPngAndUploaded() throws Exception {
        ShotActivity shot = openCamera(0, 1);
        ((JCameraView) shot.findViewById(R.id.view_jcameraview)).performClick();
        // With type 0, a click on the camera view takes a photo, and its upload reaches the page
        // through getImgs with 1.
        JSONObject answer = pageGot("getImgs", 1);
        assertTrue(answer.getJSONArray("data").getString(0).endsWith(server.uploads.get(0).getName()));
        // The stored bytes must start with the PNG signature, so the shot was saved as PNG before
        // the upload.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(stored(0), 4));
    }

    @Test
    public void aPhotoThatCannotBeSavedShowsTheFailure() throws Exception {
        ShotActivity shot = openCamera(0, 1);
        // External storage now points to a directory that does not exist, so saving the photo
        // fails and nothing may be uploaded.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage").resolve("unmounted"));
        ((JCameraView) shot.findViewById(R.id.view_jcameraview)).performClick();
        assertTrue(AppHost.runUntil(UploadTest::failureShown));
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void aCancelledCameraPermissionCloses() {
        ShotActivity shot = openCamera(0, 1);
        // An empty results array, as when the camera permission dialog is cancelled, must close
        // the activity.
        shot.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CAMERA}, new int[0]);
        assertTrue(shot.isFinishing());
    }

    @Test
    public void aVideoIsRecordedAndUploadedWhenNumberIsNine() throws Exception {
        ShotActivity shot = openCamera(1, 9);
        JCameraView camera = shot.findViewById(R.id.view_jcameraview);
        // With type 1 the hint reads long press to record. The photo-only test below expects tap
        // to shoot for type 0.
        assertEquals("长按录制", find(camera, TextView.class, false).getText().toString());
        // The long click records a video, and with number 9 the answer arrives through WZImgBoxs
        // with 2.
        assertTrue(camera.performLongClick());
        JSONObject answer = pageGot("WZImgBoxs", 2);
        assertTrue(answer.getBoolean("status"));
        assertTrue(server.uploads.get(0).getName().endsWith(".mp4"));
    }

    @Test
    public void photoOnlyModeDoesNotRecordAndItsBackButtonCloses() throws Exception {
        ShotActivity shot = openCamera(0, 1);
        JCameraView camera = shot.findViewById(R.id.view_jcameraview);
        assertEquals("点击拍摄", find(camera, TextView.class, false).getText().toString());
        // In photo-only mode the long click goes unhandled, and no upload may arrive within
        // runUntil's wait.
        assertFalse(camera.performLongClick());
        assertFalse(AppHost.runUntil(() -> !server.uploads.isEmpty()));
        // The first Button child of the camera view must close the activity.
        find(camera, Button.class, true).performClick();
        assertTrue(shot.isFinishing());
    }

    /**
     * Returns the first direct child of the given type whose being a Button matches button, so a
     * TextView search skips Buttons, which extend TextView.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type, boolean button) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) && (child instanceof Button) == button) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
