// Stand-in for the com.luck.picture.lib gallery picker (no reachable registry serves it): a small working replacement
// that hands on to Android's own picker. Options that only style the gallery are taken and ignored.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private static Context context;
    private static int pickedMax = 1;
    private final Activity activity;
    private int mimeType;
    private int maxSelectNum = 9;
    private int selectionMode = 1;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelector openGallery(int mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public PictureSelector maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** 1 picks one item, 2 several. */
    public PictureSelector selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelector theme(int themeId) { return this; }
    /**
     * This is ignored here, so no minimum is enforced, whereas the library's gallery will not
     * confirm fewer than this many picks.
     */
    public PictureSelector minSelectNum(int minSelectNum) { return this; }
    public PictureSelector imageSpanCount(int imageSpanCount) { return this; }
    public PictureSelector previewImage(boolean enable) { return this; }
    public PictureSelector previewVideo(boolean enable) { return this; }
    /**
     * This is ignored here because the system picker has no camera entry, whereas the library's
     * grid shows one when this is on.
     */
    public PictureSelector isCamera(boolean enable) { return this; }
    public PictureSelector enablePreviewAudio(boolean enable) { return this; }
    public PictureSelector compressGrade(int grade) { return this; }
    public PictureSelector isZoomAnim(boolean enable) { return this; }
    public PictureSelector setOutputCameraPath(String path) { return this; }
    /**
     * This is ignored in this stub, so no compressed copy is made, whereas the library compresses
     * picked images when this is on.
     */
    public PictureSelector compress(boolean enable) { return this; }
    public PictureSelector compressMode(int mode) { return this; }
    public PictureSelector glideOverride(int width, int height) { return this; }
    public PictureSelector isGif(boolean enable) { return this; }
    public PictureSelector openClickSound(boolean enable) { return this; }
    public PictureSelector compressMaxKB(int kb) { return this; }
    public PictureSelector minimumCompressSize(int kb) { return this; }
    public PictureSelector videoSecond(int seconds) { return this; }
    public PictureSelector recordVideoSecond(int seconds) { return this; }

    /** Opens the system picker; its result reaches the activity's onActivityResult with this request code. */
    public void forResult(int requestCode) {
        context = activity.getApplicationContext();
        pickedMax = selectionMode == 2 ? maxSelectNum : 1;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeType == PictureMimeType.ofVideo() ? "video/*" : "image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pickedMax > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked items, at most the maximum, each with a file path. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<LocalMedia> result = new ArrayList<>();
        // The system picker does not stop at the maximum as the library's gallery does, so extra
        // picks are dropped here instead.
        for (Uri uri : uris.subList(0, Math.min(uris.size(), pickedMax))) {
            String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
            if (path != null) {
                result.add(new LocalMedia(path));
            }
        }
        return result;
    }

    private static String copyToCache(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
