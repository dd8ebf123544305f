/*
 * Full-screen camera screen that takes a photo or a video with JCameraView, uploads it over HTTP
 * and passes the server's answer to the page in MyPandoraEntryActivity. onCreate requests camera
 * and audio permissions, then init builds the dialogs, a UI-thread Handler and the camera
 * listeners. Photos go through saveBitmap, which writes a PNG and uploads it; videos are uploaded
 * from the path the camera reports. Uploads run on ThreadManager's executor and report back only
 * through Handler messages, which show or hide the dialogs and, on success, call setData and close
 * the screen.
 */
package com.quavator.dongponews;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.quavator.dongponews.util.ThreadManager;
import com.quavator.dongponews.util.UploadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShotActivity extends FragmentActivity {
    private JCameraView jCameraView;
    private Intent intent = null;
    private AlertDialog dialog = null;
    private AlertDialog failDialog = null;
    /**
     * Created in init on the UI thread, so it is bound to the main looper; upload threads post to
     * it because dialogs and finish must run there.
     */
    private Handler handler = null;
    /**
     * Read from the type extra in init; setData calls getImgs when it is 0, WZImgBoxs when it is
     * 1, and nothing for other values.
     */
    private int type = 0;
    /**
     * selectType is set to 1 by a photo and 2 by a video before upload and is sent to the page
     * with the result; number comes from the number extra, and only the value 9 enables recording
     * in init.
     */
    private int recordVideoTime = 15, selectType = 1, number = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shot);
        getActionBar().hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Each missing permission is requested separately with request code 1; a refusal of either
        // one ends the screen in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
        // init runs even while permission requests are pending, so jCameraView is already set when
        // onResume and onPause forward to it.
        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as a refusal; only the
        // first entry is checked because each request asks for a single permission.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

    private void init() {
        // Progress dialog, shown when a capture finishes and dismissed by messages 200 and 201; it
        // is not cancelable, so the back key cannot close it during the upload.
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示:")
                .setMessage("上传中...")
                .create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Failure dialog, shown by message 300 and closed only by its button.
        failDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        failDialog.dismiss();
                    }
                })
                .setTitle("提示:")
                .setMessage("上传失败,请重试")
                .create();
        failDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Upload failures send 201 then 300, and the looper delivers them in that order,
                // so the progress dialog closes before the failure dialog appears.
                switch (msg.what) {
                    case 200:
                        // On success the server text is passed to the page together with the
                        // current selectType, then the progress dialog is dismissed and the screen
                        // finishes.
                        String data = msg.obj.toString();
                        setData(data, selectType);
                        dialog.dismiss();
                        finish();
                        break;
                    case 201:
                        dialog.dismiss();
                        break;
                    case 300:
                        failDialog.show();
                        break;
                    case 400:
                        // Appends msg.obj to the progress text, e.g. an obj of 42 makes the
                        // message 上传中...42.
                        dialog.setMessage("上传中..." + msg.obj.toString());
                        break;
                }
            }
        };
        intent = getIntent();
        type = intent.getIntExtra("type", 0);
        recordVideoTime = intent.getIntExtra("recordVideoTime", 15);
        number = intent.getIntExtra("number", 9);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide navigation bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar;
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        jCameraView = findViewById(R.id.view_jcameraview);
        // Recorded videos are written to a JCamera folder at the root of external storage.
        jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath()
                + File.separator + "JCamera");
        // Recording is also enabled when the number extra is absent, because 9 is its default.
        if (number == 9) {
            // capture and record
            jCameraView.setFeatures(259);
            jCameraView.setTip("长按录制");
        } else {
            // capture only
            jCameraView.setFeatures(257);
            jCameraView.setTip("点击拍摄");
        }
        jCameraView.setMediaQuality(2000000);
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
            }

            @Override
            public void AudioPermissionError() {
            }
        });
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // The progress dialog is shown before the file is written, so save failures inside
                // saveBitmap close it again through messages 201 and 300.
                dialog.show();
                selectType = 1;
                // The name carries the current time in milliseconds, so captures in different
                // milliseconds get different files, e.g. ls_1000.png for time 1000.
                String path = Environment.getExternalStorageDirectory() + "/ls_" + new Date().getTime() + ".png";
                try {
                    saveBitmap(bitmap, path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void recordSuccess(final String url, Bitmap firstFrame) {
                // Set on the UI thread before the upload starts; message 200 later reads it to
                // tell the page the result is a video.
                selectType = 2;
                dialog.show();
                Log.e("1111", url);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The video is sent from the path the camera reported; unlike the
                            // photo upload, this call receives the handler. A null result is
                            // treated as failure.
                            String result = UploadUtils.uploadFile("http://upload.example:9001/activities/videoUpload", url, new File(url), handler);
                            if (result == null) {
                                // dialogs may only be touched on the UI thread
                                handler.sendEmptyMessage(201);
                                handler.sendEmptyMessage(300);
                                return;
                            }
                            // Message.obtain reuses a pooled message; the server's reply is passed
                            // on unchanged, whereas photo replies are rewrapped in saveBitmap.
                            Message message = Message.obtain();
                            message.what = 200;
                            message.obj = result;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(201);
                            handler.sendEmptyMessage(300);
                        }
                    }
                };
                ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);
            }
        });

        // The left button closes the screen without uploading anything.
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

    }

    /**
     * Sends the upload result to the page only when MyPandoraEntryActivity's static context and
     * its web view both exist; otherwise nothing reaches the page, although the screen still
     * closes.
     */
    private void setData(String jsonStr, int selectType) {
        // The JSON text is converted by PictureSelectActivity.toScriptValue before being placed
        // inside the call, e.g. type 0 and selectType 1 give getImgs(<converted>,1).
        jsonStr = PictureSelectActivity.toScriptValue(jsonStr);
        if (MyPandoraEntryActivity.context != null) {
            if (MyPandoraEntryActivity.context.web != null) {
                if (this.type == 0) {
                    MyPandoraEntryActivity.context.web.evaluateJavascript(
                            "getImgs(" + jsonStr + "," + selectType + ")",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                } else if (this.type == 1) {
                    MyPandoraEntryActivity.context.web.evaluateJavascript(
                            "WZImgBoxs(" + jsonStr + "," + selectType + ")",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                }
            }
        }
    }

    /**
     * Writes the bitmap as a PNG to path, then uploads that file in the background and rewraps the
     * first URL of the reply before sending it in message 200. Errors opening or writing the file
     * are caught here and reported through 201 and 300, so the upload is skipped in that case.
     */
    private void saveBitmap(Bitmap bitmap, final String path) throws IOException {
        final JSONObject object = new JSONObject();
        final JSONArray arr = new JSONArray();
        File file = new File(path);
        // An older file at the same path is removed first so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 does not change the output.
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                if (compressed) {
                    fos.flush();
                }
                fos.close();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The photo upload passes null where the video upload passes the
                            // handler.
                            String result = UploadUtils.uploadFile("http://upload.example:9001/activities/fileUpload", path, new File(path), null);
                            if (result == null) {
                                // dialogs may only be touched on the UI thread
                                handler.sendEmptyMessage(201);
                                handler.sendEmptyMessage(300);
                                return;
                            }
                            // Expects a reply with a data array and keeps only its first element,
                            // e.g. {"data":["a.png"]} becomes {"status":true,"data":["a.png"]}; a
                            // reply without that array throws and is reported as failure by the
                            // catch below.
                            JSONObject json = new JSONObject(result);
                            JSONArray jsonArray = json.getJSONArray("data");
                            String url = jsonArray.getString(0);

                            arr.put(url);
                            object.put("status", true);
                            object.put("data", arr);

                            Message message = Message.obtain();
                            message.what = 200;
                            message.obj = object.toString();
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(201);
                            handler.sendEmptyMessage(300);
                        }
                    }
                };
                ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(201);
                handler.sendEmptyMessage(300);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(201);
                handler.sendEmptyMessage(300);
            }
    }
}
