/*
 * Lets the page pick images or videos and uploads them. Intent extras set the selection limit, the
 * page function to call and the media kind, and the gallery opens at once. The chosen files are
 * uploaded one by one on a background thread, which reaches the main thread only through handler
 * codes: 200 for a result, 201 and 300 for failure, 400 for progress. A result is passed to the
 * entry activity's web view through getImgs or WZImgBoxs, and then the activity closes. A failure
 * shows a dialog whose button reopens the gallery.
 */
package com.quavator.dongponews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.ValueCallback;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.Constant;
import com.quavator.dongponews.util.ThreadManager;
import com.quavator.dongponews.util.UploadUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PictureSelectActivity extends Activity {
    private Handler handler = null;
    private AlertDialog dialog = null;
    private AlertDialog failDialog = null;
    private int number = 9; //最大选择数量
    /**
     * 0 sends results to getImgs, 1 to WZImgBoxs; any other value sends nothing to the page.
     */
    private int type = 0;   //操作类型
    private int selectType = 1; //1:图片, 2:视频
    /**
     * Cleared when an image upload throws; the final image result is sent only while it is true,
     * and the next successful image sets it back.
     */
    private Boolean allUploaded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActionBar().hide();
        init();
        // init must run first, because it reads selectType from the intent.
        if (selectType == 1) {
            initPictureSelector(this, PictureMimeType.ofImage());
        } else {
            initPictureSelector(this, PictureMimeType.ofVideo());
        }
    }

    //初始化
    private void init() {
        number = getIntent().getIntExtra("number", 9);
        type = getIntent().getIntExtra("type", 0);
        selectType = getIntent().getIntExtra("selectType", 1);
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示:")
                .setMessage("上传中...")
                .create();
        //去掉标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The failure dialog's button reopens the gallery with the same media kind, and the
        // activity stays open while the user picks again.
        failDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        failDialog.dismiss();
                        if (selectType == 1) {
                            initPictureSelector(PictureSelectActivity.this, PictureMimeType.ofImage());
                        } else {
                            initPictureSelector(PictureSelectActivity.this, PictureMimeType.ofVideo());
                        }
                    }
                })
                .setTitle("提示:")
                .setMessage("上传失败,请重试")
                .create();
        //去掉标题栏
        failDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 200 passes the result text to the page and closes the activity. 201 hides the
                // progress dialog and 300 shows the failure dialog. 400 appends progress text such
                // as 2/5 to the progress dialog.
                switch (msg.what) {
                    case 200:
                        String result = msg.obj.toString();
                        setData(result, selectType);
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
                        dialog.setMessage("上传中..." + msg.obj.toString());
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188 matches forResult in initPictureSelector; a cancelled pick or any other result
        // closes the activity.
        if (resultCode == RESULT_OK && requestCode == 188) {
            // 图片、视频、音频选择结果回调
            dialog.show();
            final List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            final JSONArray arr = new JSONArray();
            final JSONObject object = new JSONObject();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < images.size(); i++) {
                        String path = images.get(i).getPath();
                        // Paths ending in mp4 go to the video endpoint with the handler passed
                        // along; each video's raw reply is posted as its own 200 message, so the
                        // first one handled closes the activity.
                        if (path.endsWith("mp4")) {
                            String result = UploadUtils.uploadFile("http://api.newsapp.example:9001/activities/videoUpload", path, new File(path), handler);
                            // A null reply counts as failure: hide the progress dialog, show the
                            // retry dialog, and end the worker without a final result.
                            if (result == null) {
                                handler.sendEmptyMessage(201);
                                handler.sendEmptyMessage(300);
                                return;
                            }
                            Message message = Message.obtain();
                            message.what = 200;
                            message.obj = result;
                            handler.sendMessage(message);
                        } else {
                            try {
                                // The compressed copy is uploaded whenever the selector produced
                                // one.
                                String compressPath = images.get(i).getCompressPath();
                                if (compressPath != null && !compressPath.equals("")) {
                                    path = compressPath;
                                }
                                String result = UploadUtils.uploadFile("http://api.newsapp.example:9001/activities/fileUpload", path, new File(path), null);
                                // Progress is posted before the reply is checked, so a failed
                                // third of five still shows 3/5.
                                Message progress = Message.obtain();
                                progress.what = 400;
                                progress.obj = (i + 1) + "/" + images.size();
                                handler.sendMessage(progress);
                                if (result == null) {
                                    handler.sendEmptyMessage(201);
                                    handler.sendEmptyMessage(300);
                                    return;
                                }
                                // Only the first entry of the reply's data array is kept; a reply
                                // without it throws and is handled like a failed upload.
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                String temp = jsonArray.getString(0);
                                arr.put(temp);
                                allUploaded = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(201);
                                handler.sendEmptyMessage(300);
                                allUploaded = false;
                                break;
                            }
                        }
                    }
                    // Images only: success posts {"status":true,"data":[...]}, so three uploads
                    // give a data array of three strings.
                    if (selectType == 1 && allUploaded) {
                        try {
                            object.put("status", true);
                            object.put("data", arr);
                            Message message = Message.obtain();
                            message.what = 200;
                            message.obj = object.toString();
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);
        } else {
            finish();
        }
    }

    /**
     * Turns text into a JavaScript argument: JSON objects, arrays, numbers, booleans and null pass
     * as literals, and any other text is quoted with JSONObject.quote.
     */
    static String toScriptValue(String raw) {
        try {
            Object value = new JSONTokener(raw).nextValue();
            if (value == JSONObject.NULL) {
                return "null";
            }
            if (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean) {
                return value.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONObject.quote(raw);
    }

    /**
     * Builds function(data,selectType); for example, type 0 with an image result gives
     * getImgs({"status":true,"data":[...]},1). Nothing is sent when the entry activity or its web
     * view does not exist.
     */
    private void setData(String data, int selectType) {
        data = toScriptValue(data);
        if (MyPandoraEntryActivity.context != null) {
            if (MyPandoraEntryActivity.context.web != null) {
                if (type == 0) {
                    MyPandoraEntryActivity.context.web.evaluateJavascript("getImgs(" + data + "," + selectType + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else if (type == 1) {
                    MyPandoraEntryActivity.context.web.evaluateJavascript("WZImgBoxs(" + data + "," + selectType + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            }
        }
    }

    /**
     * 初始化相册
     *
     * @param context
     * @param mimeType 类型(图片/音频/视频)
     */
    public void initPictureSelector(Activity context, int mimeType) {
        // Called at start and from the failure dialog. number caps the selection, and the given
        // activity receives the pick in onActivityResult under code 188, the only code that method
        // handles.
        PictureSelector.create(context)
                .openGallery(mimeType)      // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(number)       //最大选择数量
                .theme(R.style.picture_default_style)
                .minSelectNum(1)      // 最小选择数量
                .imageSpanCount(4)    // 每行显示个数
                .selectionMode(2)  // 多选 PictureConfig.MULTIPLE or 单选 PictureConfig.SINGLE
                .previewImage(true)      // 是否可预览图片
                .previewVideo(true)      // 是否可预览视频
                .isCamera(false)   // 是否显示拍照按钮
                .enablePreviewAudio(false)   //是否播放音频
                .compressGrade(3)   // luban压缩档次
                .isZoomAnim(true)   // 图片列表点击 缩放效果
                .setOutputCameraPath(Constant.IMAGE_CACHE)
                .compress(true)   // 是否压缩
                .compressMode(1)
                .glideOverride(160, 160)    // glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(false)  // 是否显示gif格式
                .openClickSound(false)  // 是否开启点击声音
                .compressGrade(4)
                .compressMaxKB(1024)
                .minimumCompressSize(500)   // 小于500kb的图片不压缩
                .videoSecond(120)   //视频时长
                .videoSecond(15)
                .recordVideoSecond(10)  //录制视频时长
                .forResult(188);    //结果回调onActivityResult code
    }
}
