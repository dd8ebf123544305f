/*
 * Launch activity for the hybrid app. It asks for phone-state, location and storage permissions
 * one at a time, then initOther gathers device details into the static mobileData map, starts a
 * repeating location client and fetches start-up adverts. A main-thread handler passes push data
 * and advert data to the first page's web view as JavaScript calls. startParam and endParam time
 * how long a news item stays open, minus the spans between onPause and onResume, and post the
 * record through postData. postData, startParam and endParam use the static queue, context and
 * mobileData, which are set in onCreate and initOther.
 */
package com.quavator.dongponews;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quavator.dongponews.util.DesUtil;
import com.quavator.dongponews.util.DownloadAdvert;
import com.quavator.dongponews.util.MD5Util;
import com.quavator.dongponews.util.ThreadManager;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 继承自PandoraEntryActivity实现自有启动业务逻辑
 *
 */
public class MyPandoraEntryActivity extends PandoraEntryActivity implements AMapLocationListener {
    /**
     * Device fields filled in initOther and copied into mobileData under the keys df, of, ov,
     * lang, sw and sh; of is always android.
     */
    private String df = "";// 型号
    private String of = "android";  // 平台
    private String ov = "";  // 系统版本
    private String lang = "";  // 语言
    private int screenWidth = 0;    //当前手机宽度
    private int screenHeight = 0;   //当前手机高度
    /**
     * Read from the des_key string resource and stored in mobileData as key, where endParam and
     * onActivityResult use it for DesUtil.encrypt and the token.
     */
    private String key = "";
    private String imei = "";
    /**
     * Set in onCreate to the running instance, so static methods and PictureSelectActivity can
     * reach its web view, resources and queue.
     */
    public static MyPandoraEntryActivity context = null;
    //定位
    private AMapLocationClientOption locationClientOption;
    private AMapLocationClient locationClient;
    /**
     * Record of the news item now open: startParam builds it, endParam completes it, uploads it
     * and sets it back to null.
     */
    private static JSONObject data;
    /**
     * Form fields for endParam's upload, reused across calls; endParam gives postData a copy so a
     * later call cannot change a request already queued.
     */
    private static Map<String, String> param = new HashMap<>();
    /**
     * Not null only between startParam and endParam; onPause and onResume record timestamps only
     * while it is set.
     */
    private static String newsId = null;    //传入进来的新闻id
    /**
     * Last news_id posted from onActivityResult; a repeat of it is skipped once and resets this
     * back to null.
     */
    private String vrNewsId = null;  //VR返回新闻id
    private static Long startTime = 0L;     //开始时间
    private static Long endTime = 0L;       //结束时间
    /**
     * Created in initOther; message 2 carries push data and message 100 carries start-up advert
     * JSON.
     */
    public Handler handler = null;
    /**
     * Static Volley queue, created once in initOther and then used by every instance and by the
     * static postData.
     */
    private static RequestQueue queue;
    private Intent intent = null;
    private static String url = "";         //上传服务器地址
    private String pushData = null;         //推送数据
    public WebView web;
    /**
     * Entry i of onPauseList pairs with entry i of onResumeList, because each pause comes before
     * the resume that follows it; endParam subtracts each pair.
     */
    private static List<Long> onPauseList = null;   //多次进入事件的开始时间
    private static List<Long> onResumeList = null;  //多次进入事件的结束时间
    /**
     * Values keyed by their upload field names. u_cookie holds the device id and key holds the
     * encryption key. lat, lot, country, province and city appear only after onLocationChanged has
     * stored a fix.
     */
    public static Map<String, String> mobileData = new HashMap<>();

    /**
     * @param savedInstanceState
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);     //限制页面旋转
        context = this;

        /**
         * 是否拥有电话权限
         */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            /**
             * 弹出授权
             */
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            /**
             * 弹出授权
             */
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            /**
             * 弹出授权
             */
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            initOther();
        }
    }

    /**
     * 加载首页后的 业务处理
     *
     * @param app
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void onAppStart(IApp app) {
        super.onAppStart(app);
        // Only the first page's web view is kept; the handlers here and in PictureSelectActivity
        // send their JavaScript calls to it.
        web = SDK.obatinFirstPage(app).obtainWebview();
        // pushData is only set in initOther, so a non-empty value also means handler exists; the
        // message runs after 5000 ms with arg1 1, which the handler turns into appPush(data,1).
        if (pushData != null && !pushData.isEmpty()) {
            Message message = Message.obtain();
            message.what = 2;
            message.obj = pushData;
            message.arg1 = 1;
            Log.e("pushData", pushData + "---------------------");
            handler.sendMessageDelayed(message, 5000);
        }
    }

    /**
     * 权限具体执行
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because each request names just one permission. An
        // empty array (interrupted request) or a refusal closes the activity. Otherwise the next
        // missing permission is requested, and initOther runs once none remain.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            initOther();
        }
    }

    /**
     * 获取intent
     */
    @SuppressLint("MissingPermission")
    public void initOther() {
        // The launching intent may carry a pushData extra, which onAppStart later posts to the
        // page.
        intent = getIntent();
        pushData = intent.getStringExtra("pushData");
        Log.e(MyPandoraEntryActivity.class.getSimpleName(), "推送数据 -> " + pushData);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                        // The payload goes through toScriptValue, so JSON objects, arrays, numbers
                        // and booleans reach appPush as literals and other text as a quoted
                        // string; arg1 1 gives appPush(x,1), any other value gives appPush(x,2).
                        if (web != null && msg != null && msg.obj != null) {
                            Log.e("pushData", msg.obj.toString() + "111---------------------");
                            String call;
                            String pushValue = toScriptValue(msg.obj.toString());
                            if (msg.arg1 == 1) {
                                call = "appPush(" + pushValue + ",1)";
                            } else {
                                call = "appPush(" + pushValue + ",2)";
                            }

                            web.evaluateJavascript(call, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    Log.e(MyPandoraEntryActivity.class.getSimpleName(), "推送调用前端方法 -> " + value);
                                }
                            });
                        }
                        break;
                    case 100:
                        // msg.obj is the text built in requestAdvert, such as {"data":[...]},
                        // placed as an object literal in the webStartUpImg call; without a web
                        // view the message is dropped.
                        if (web != null && msg.obj != null && !msg.obj.toString().isEmpty()) {
                            web.evaluateJavascript("webStartUpImg(" + msg.obj.toString() + ")", null);
                        }
                        break;
                }
            }
        };
        // Because queue is static, only the first instance creates it; later instances keep using
        // it.
        if (queue == null){
            queue = Volley.newRequestQueue(context);
        }
        key = getString(R.string.des_key);
        /**
         * 开始定位
         */
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClientOption = new AMapLocationClientOption();
        // Updates repeat every 10 seconds at high accuracy until onLocationChanged has country,
        // province and city and stops the client.
        locationClientOption.setInterval(10 * 1000);
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClientOption.setOnceLocation(false);
        locationClient.setLocationOption(locationClientOption);
        locationClient.setLocationListener(this);
        locationClient.startLocation();

        // Fresh lists discard any pause and resume stamps left by an earlier instance.
        onPauseList = new ArrayList<>();
        onResumeList = new ArrayList<>();
        df = Build.MODEL;// 型号
        ov = Build.VERSION.RELEASE;  // 系统版本
        // For example, language zh with country CN gives zh-CN.
        lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();  // 语言
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Pixel size of the default display, stored as sw and sh.
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is stored as u_cookie; reading it relies on the phone-state permission,
        // the first one requested in onCreate.
        imei = telMgr.getDeviceId();
        mobileData.put("df", df);
        mobileData.put("ov", ov);
        mobileData.put("lang", lang);
        mobileData.put("sw", String.valueOf(screenWidth));
        mobileData.put("sh", String.valueOf(screenHeight));
        mobileData.put("of", of);
        mobileData.put("u_cookie", imei);
        mobileData.put("key", key);

        //首页广告
        requestAdvert();
    }

    /**
     * Turns raw text into a JavaScript argument by reading its first JSON value. null gives null,
     * and objects, arrays, numbers and booleans give their JSON text. Strings and text that fails
     * to parse fall through to JSONObject.quote of the whole raw text. For example 42 gives 42,
     * while hello gives "hello".
     */
    private static String toScriptValue(String raw) {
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
     * 请求广告数据
     */
    public void requestAdvert() {
        // Request body with the app_info_id resource and adsenseId 1; a JSON error here is only
        // printed, leaving the body incomplete.
        JSONObject params = new JSONObject();
        try {
            params.put("appInfoId", context.getString(R.string.app_info_id));
            params.put("adsenseId", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest requestJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "http://api.newsapp.example:9001/advert/selectAdvert",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                // Any errorCode other than the string 0 ends handling with no
                                // message to the page; a missing errorCode throws and is printed
                                // below.
                                if (response.getString("errorCode") == null || !response.getString("errorCode").equals("0")) {
                                    return;
                                }
                                final JSONArray data = response.getJSONArray("data");
                                // Image downloads run on the shared thread pool, off the main
                                // thread where Volley delivers this response.
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONArray adverts = new JSONArray();
                                        // Each item is reshaped to action, residenceTime and
                                        // advertName, then DownloadAdvert.downloadAdvert fetches
                                        // its imgPath. Items that come back null, or lack a field,
                                        // are left out, so the list may be shorter than data or
                                        // empty.
                                        for (int i = 0; i < data.length(); i++) {
                                            try {
                                                JSONObject item = data.getJSONObject(i);
                                                JSONObject advert = new JSONObject();
                                                advert.put("action", item.getString("advertUrl"));
                                                advert.put("residenceTime", item.getInt("residenceTime"));
                                                advert.put("advertName", item.getString("advertName"));
                                                JSONObject downloaded = DownloadAdvert.downloadAdvert(context, advert, item.getString("imgPath"));
                                                if (downloaded != null) {
                                                    adverts.put(downloaded);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The handler gets the list after 7000 ms and calls
                                        // webStartUpImg with {"data":[...]}, even when the list is
                                        // empty.
                                        try {
                                            Message message = Message.obtain();
                                            message.what = 100;
                                            JSONObject startUpData = new JSONObject();
                                            startUpData.put("data", adverts);
                                            message.obj = startUpData.toString();
                                            handler.sendMessageDelayed(message, 7000);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("JsonRequest", error.getMessage(), error);
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                // Headers declare a JSON body and ask for a JSON reply.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json; charset=UTF-8");
                return params;
            }
        };
        queue.add(requestJsonObjectRequest);
    }

    //向传入的地址上传数据
    public static void postData(String url, final Map<String, String> params) {
        // Sends params as a form body with an app_info_id header; both callbacks are empty, so the
        // caller never learns whether the post succeeded.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("app_info_id", context.getString(R.string.app_info_id));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        queue.add(stringRequest);
    }

    //打开新闻数
    public static void startParam(String start) {
        // Starts timing a news item. It parses the page's JSON, keeps news_id and submit_url in
        // static fields, then adds the device fields from mobileData and ft, the start time in
        // milliseconds. Malformed JSON or a missing key is caught and only printed.
        try {
            startTime = new Date().getTime();
            data = new JSONObject(start);
            newsId = data.getString("news_id");
            url = data.getString("submit_url");
            data.put("df", mobileData.get("df"));
            data.put("ov", mobileData.get("ov"));
            data.put("lang", mobileData.get("lang"));
            data.put("sw", mobileData.get("sw"));
            data.put("sh", mobileData.get("sh"));
            data.put("of", mobileData.get("of"));
            data.put("u_cookie", mobileData.get("u_cookie"));
            data.put("ft", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //关闭新闻数
    public static void endParam(String end) {
        // The record is posted only when end equals the open news_id and data exists; in every
        // case the open item and both lists are cleared afterwards, so an unmatched end still
        // closes the current item.
        endTime = new Date().getTime();
        if (newsId != null && end != null && newsId.equals(end)) {
            if (data != null) {
                try {
                    Long sleepTime = 0L;
                    if (onPauseList != null && onPauseList.size() > 0) {
                        Log.e("MyPandoraEntryActivity", "onPauseList.size():" + onPauseList.size());
                        Log.e("MyPandoraEntryActivity", "onResumeList.size():" + onResumeList.size());
                        // Time away is the sum of resume minus pause over each pair; with start
                        // 1000, pause 3000, resume 5000 and end 9000, duration is 9000 - 1000 -
                        // 2000 = 6000 ms, and lt is 9000.
                        for (int i = 0; i < onPauseList.size(); i++) {
                            sleepTime += onResumeList.get(i) - onPauseList.get(i);
                        }
                    }
                    data.put("duration", endTime - startTime - sleepTime);
                    data.put("lt", endTime);
                    try {
                        // Location fields are added only when onLocationChanged has stored a
                        // non-empty value.
                        if (mobileData.get("lat") != null && !mobileData.get("lat").equals("")) {
                            data.put("lat", mobileData.get("lat"));
                        }
                        if (mobileData.get("lot") != null && !mobileData.get("lot").equals("")) {
                            data.put("lot", mobileData.get("lot"));
                        }
                        if (mobileData.get("country") != null && !mobileData.get("country").equals("")) {
                            data.put("country", mobileData.get("country"));
                        }
                        if (mobileData.get("province") != null && !mobileData.get("province").equals("")) {
                            data.put("province", mobileData.get("province"));
                        }
                        if (mobileData.get("city") != null && !mobileData.get("city").equals("")) {
                            data.put("city", mobileData.get("city"));
                        }
                    } catch (Exception e) {

                    }
                    Log.e("data", data.toString());
                    param.put("time", String.valueOf(endTime));
                    // json_data is the DesUtil.encrypt output of the record under the stored key;
                    // token is MD5Util.string2MD5 of that output followed by the end time and the
                    // key.
                    param.put("json_data", DesUtil.encrypt(data.toString(), mobileData.get("key")));
                    String token = MD5Util.string2MD5
                            (DesUtil.encrypt(data.toString(), mobileData.get("key")) + endTime + mobileData.get("key"));
                    param.put("token", token);
                    // A blank submit_url skips the upload; param is copied because it is static
                    // and rewritten on the next call.
                    if (url != null && !url.equals("")) {
                        postData(url, new HashMap<>(param));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        data = null;
        newsId = null;
        onResumeList.clear();
        onPauseList.clear();
    }

    //页面再次进入时
    @Override
    public void onResume() {
        super.onResume();
        // Stamps are taken only while a news item is open, keeping the two lists aligned for
        // endParam.
        if (newsId != null) {
            onResumeList.add(new Date().getTime());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (newsId != null) {
            onPauseList.add(new Date().getTime());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationClient stays null when initOther never ran, for example when a refused
        // permission closed the activity.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with result code 150 is handled; the data extra is a JSON record
        // holding news_id and submit_url.
        if ((requestCode == 200 && resultCode == 150) && data != null) {
            if (data.getStringExtra("data") != null) {
                try {
                    Map<String, String> param = new HashMap<>();
                    JSONObject dataTemp = new JSONObject(data.getStringExtra("data"));
                    String vrNewsId = dataTemp.getString("news_id");
                    // A news_id equal to the last one posted is skipped and the stored id cleared,
                    // so for ids A, A, A the first and third are posted and the second is not.
                    if (this.vrNewsId != null && this.vrNewsId.equals(vrNewsId)) {
                        this.vrNewsId = null;
                        return;
                    }
                    this.vrNewsId = vrNewsId;
                    String url = dataTemp.getString("submit_url");
                    try {
                        if (mobileData.get("lat") != null && !mobileData.get("lat").equals("")) {
                            dataTemp.put("lat", mobileData.get("lat"));
                        }
                        if (mobileData.get("lot") != null && !mobileData.get("lot").equals("")) {
                            dataTemp.put("lot", mobileData.get("lot"));
                        }
                        if (mobileData.get("country") != null && !mobileData.get("country").equals("")) {
                            dataTemp.put("country", mobileData.get("country"));
                        }
                        if (mobileData.get("province") != null && !mobileData.get("province").equals("")) {
                            dataTemp.put("province", mobileData.get("province"));
                        }
                        if (mobileData.get("city") != null && !mobileData.get("city").equals("")) {
                            dataTemp.put("city", mobileData.get("city"));
                        }
                    } catch (Exception e) {

                    }
                    // The current time is used for both the time field and the token, which is
                    // built the same way as in endParam; no duration or device fields are added
                    // here.
                    String time = String.valueOf(new Date().getTime());
                    param.put("time", time);
                    param.put("json_data", DesUtil.encrypt(dataTemp.toString(), mobileData.get("key")));
                    String token = MD5Util.string2MD5
                            (DesUtil.encrypt(dataTemp.toString(), mobileData.get("key")) + time + mobileData.get("key"));
                    param.put("token", token);
                    postData(url, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        try {
            if (aMapLocation != null) {
                // Error code 0 means a usable fix; other codes are only logged. A fix whose
                // latitude or longitude is exactly 0 is not stored.
                if (aMapLocation.getErrorCode() == 0) {
                    if (aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0) {
                        mobileData.put("lat", String.valueOf(aMapLocation.getLatitude()));
                        mobileData.put("lot", String.valueOf(aMapLocation.getLongitude()));
                        // Country, province and city are stored in that nested order, each only if
                        // the previous one was present; once all three are non-empty the client is
                        // stopped and destroyed, so later updates end and mobileData keeps this
                        // fix.
                        if (aMapLocation.getCountry() != null && !aMapLocation.getCountry().isEmpty()) {
                            mobileData.put("country", aMapLocation.getCountry());
                            if (aMapLocation.getProvince() != null && !aMapLocation.getProvince().isEmpty()) {
                                mobileData.put("province", aMapLocation.getProvince());
                                if (aMapLocation.getCity() != null && !aMapLocation.getCity().isEmpty()) {
                                    mobileData.put("city", aMapLocation.getCity());
                                    locationClient.stopLocation();
                                    locationClient.onDestroy();
                                    Log.e("地图", "定位服务销毁");
                                }
                            }
                        }
                    }
                    Log.e("地图", "定位" + aMapLocation.getLatitude() + "--" + aMapLocation.getLongitude());
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("地图错误", "定位失败, 错误码:" + aMapLocation.getErrorCode() + ", 错误信息:"
                            + aMapLocation.getErrorInfo());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
