/*
 * Plays a panoramic video and reports how long it was watched. initOther reads the jsonData extra,
 * keeps the video path, news id and report address, adds device fields to the report and starts
 * continuous AMap location, whose callback writes location fields into the static mobileData map.
 * onCreate then passes the path to inits, which sets up the touch-driven player. onPause and
 * onResume log times so that onDestroy can subtract paused spans, add location, encrypt the report
 * with DES, sign it with MD5 and post it through the shared Volley queue. Report state lives in
 * static fields, which onDestroy resets.
 */
package com.quavator.dongponews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.martin.ads.vrlib.PanoViewWrapper;
import com.martin.ads.vrlib.constant.PanoMode;
import com.martin.ads.vrlib.ui.Pano360ConfigBundle;
import com.martin.ads.vrlib.utils.StatusHelper;
import com.quavator.dongponews.util.DesUtil;
import com.quavator.dongponews.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VrVideoActivity extends FragmentActivity implements AMapLocationListener {
	private GLSurfaceView glSurfaceView;
	private PanoViewWrapper panoViewWrapper;
	private StatusHelper statusHelper;

	/**
	 * Created by the first instance that finds it null and shared by all later ones; postData
	 * depends on it being set.
	 */
	private static RequestQueue queue;

	private static JSONObject data;
	/**
	 * Form fields for the report, filled in onDestroy and copied by postData when it builds a
	 * request.
	 */
	private static Map<String, String> param = new HashMap<>();
	private static String newsId = null;
	private static Long startTime = 0L, endTime = 0L;

	private static String url = "";
	/**
	 * Pause and resume times in milliseconds, matched by index in onDestroy: pause i is followed
	 * by resume i.
	 */
	private static List<Long> onPauseList = null;
	private static List<Long> onResumeList = null;
	/**
	 * Device and location values shared across instances; the location keys keep their last
	 * successful fix until overwritten.
	 */
	public static Map<String, String> mobileData = new HashMap<>();
	private String df = "", of = "android", ov = "";
	private String lang = "";
	private int screenWidth = 0, screenHeight = 0;
	private String key = "";
	private String imei = "";
	private String appName = "hq_rmt";
	private String vrPath = "";

	/**
	 * Skips the onResume that follows onCreate, so onResumeList records only returns from a pause
	 * and stays aligned with onPauseList.
	 */
	private Boolean isFirstResume = true;

	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationClientOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vr_video);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		glSurfaceView = findViewById(R.id.surface_view);
		initOther();
		// Must come after initOther, which sets vrPath from the intent JSON; before that call it
		// is empty.
		inits(vrPath);
	}

	/**
	 * The annotation silences lint's missing-permission check for getDeviceId below.
	 */
	@SuppressLint("MissingPermission")
	public void initOther() {
		if (queue == null) queue = Volley.newRequestQueue(this);
		key = getString(R.string.des_key);
		df = Build.MODEL;
		ov = Build.VERSION.RELEASE;
		// Language and country joined by a hyphen, e.g. zh and CN give zh-CN.
		lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		mobileData.put("df", df);
		mobileData.put("ov", ov);
		mobileData.put("lang", lang);
		mobileData.put("sw", String.valueOf(screenWidth));
		mobileData.put("sh", String.valueOf(screenHeight));
		mobileData.put("of", of);
		mobileData.put("u_cookie", imei);
		mobileData.put("appname", appName);
		// The key from R.string.des_key is stored with the device values and read back in
		// onDestroy to encrypt and sign the report.
		mobileData.put("key", key);
        Intent intent = getIntent();
        String jsonStr = intent.getStringExtra("jsonData");
		try {
			// The start time is recorded before parsing, so it is set even when the JSON is
			// invalid; it becomes the ft field of the report.
			startTime = new Date().getTime();
			Log.e(VrVideoActivity.class.getSimpleName(), "打开新闻时间：" + timeStamp2Date(startTime + ""));
			data = new JSONObject(jsonStr);
            // If news_url or news_id is missing, JSONException stops the parsing and newsId stays
            // null, so no pauses are logged and onDestroy sends nothing.
            vrPath = data.getString("news_url");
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
			data.put("appname", mobileData.get("appname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		locationClient = new AMapLocationClient(getApplicationContext());
		locationClientOption = new AMapLocationClientOption();
		// Location is refreshed every 30 seconds (30 * 1000 ms) with high accuracy and keeps
		// running until onDestroy stops it.
		locationClientOption.setInterval(30 * 1000);
		locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClientOption.setOnceLocation(false);
		locationClient.setLocationOption(locationClientOption);
		locationClient.setLocationListener(this);
		locationClient.startLocation();

		onPauseList = new ArrayList<>();
		onResumeList = new ArrayList<>();
	}

	public static void postData(String url) {
		// Copies param at call time, so later changes to the static map do not alter this request;
		// Volley sends the copy as form fields.
		final Map<String, String> params = new HashMap<>(param);
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("提交成功", response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		queue.add(postRequest);
	}


	/**
	 * 将时间戳转为字符串
	 */
	public static String timeStamp2Date(String millis) {
		// Uses the device's default time zone and locale; a millis string that is not a number
		// makes Long.valueOf throw NumberFormatException.
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(Long.valueOf(millis)));
	}

	@Override
	protected void onPause() {
		super.onPause();
		panoViewWrapper.onPause();
		if (newsId != null) {
			// The pause just before destruction is recorded too, so onPauseList can hold one more
			// entry than onResumeList; the loop in onDestroy walks only onResumeList.
			onPauseList.add(new Date().getTime());
			Log.e(VrVideoActivity.class.getSimpleName(), "黑屏时间：" + timeStamp2Date(new Date().getTime() + ""));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		panoViewWrapper.onResume();
		if (newsId != null && !isFirstResume) {
			onResumeList.add(new Date().getTime());
			Log.e(VrVideoActivity.class.getSimpleName(), "亮屏时间：" + timeStamp2Date(new Date().getTime() + ""));
		}
		isFirstResume = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		panoViewWrapper.releaseResources();
		locationClient.stopLocation();
		locationClient.onDestroy();
		endTime = new Date().getTime();
		Log.e(VrVideoActivity.class.getSimpleName(), "关掉新闻时间：" + timeStamp2Date(endTime + ""));
		if (newsId != null && data != null) {
			try {
				// Example: open at 0, pause at 10000, resume at 25000, close at 40000 gives
				// sleepTime 15000 and a duration of 40000 - 0 - 15000 = 25000 ms.
				Long sleepTime = 0L;
				if (onResumeList != null || onResumeList.size() > 0) {
					Log.e(VrVideoActivity.class.getSimpleName(), "onPauseList.size():" + onPauseList.size());
					Log.e(VrVideoActivity.class.getSimpleName(), "onResumeList.size():" + onResumeList.size());
					for (int i = 0; i < onResumeList.size(); i++) {
						sleepTime += onResumeList.get(i) - onPauseList.get(i);
					}
				}
				Log.e(VrVideoActivity.class.getSimpleName(), "黑屏了：" + sleepTime);
				Log.e(VrVideoActivity.class.getSimpleName(), "看了新闻：" + (endTime - startTime - sleepTime));
				data.put("duration", (endTime - startTime - sleepTime));
				data.put("lt", endTime);
				// Location fields are added only when onLocationChanged has stored a non-empty
				// value.
				try {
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
				param.put("time", String.valueOf(endTime));
				// json_data is the DES-encrypted report; the token is the MD5 of that same
				// ciphertext, then endTime, then the key, joined as text.
				param.put("json_data", DesUtil.encrypt(data.toString(), mobileData.get("key")));
				String token = MD5Util.string2MD5(DesUtil.encrypt(data.toString(), mobileData.get("key")) + endTime + mobileData.get("key"));
				param.put("token", token);

				// A null or empty submit address skips the post, although the report has still
				// been built.
				if (url != null && !url.equals("")) {
					postData(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Static report state is reset so a later instance does not reuse this news item.
		data = null;
		newsId = null;
		onResumeList.clear();
		onPauseList.clear();
	}

	private void inits(String path) {
		// Plane mode is off and hotspots are removed; the path is empty when the JSON lacked
		// news_url.
		Pano360ConfigBundle bundle = Pano360ConfigBundle.newInstance()
				.setFilePath(path)
				.setRemoveHotspot(true)
				.setPlaneModeEnabled(false);
		if (bundle == null) {
			bundle = Pano360ConfigBundle.newInstance();
		}
		glSurfaceView = findViewById(R.id.surface_view);
		panoViewWrapper = PanoViewWrapper.with(this)
				.setConfig(bundle)
				.setGlSurfaceView(glSurfaceView)
				.init();
		statusHelper = panoViewWrapper.getStatusHelper();
		// Interaction is by touch and display is single-screen; the listener below forwards every
		// touch event to the wrapper and returns its result.
		statusHelper.setPanoInteractiveMode(PanoMode.TOUCH);
		statusHelper.setPanoDisPlayMode(PanoMode.SINGLE_SCREEN);

		glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return panoViewWrapper.handleTouchEvent(event);
			}
		});
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		try {
			if (location != null) {
				// Only error code 0 counts as a fix; for other codes the previous values stay in
				// mobileData and the error is logged.
				if (location.getErrorCode() == 0) {
					mobileData.put("lat", String.valueOf(location.getLatitude()));
					mobileData.put("lot", String.valueOf(location.getLongitude()));
					mobileData.put("country", location.getCountry());
					mobileData.put("province", location.getProvince());
					mobileData.put("city", location.getCity());
				} else {
					Log.e("地图错误", "定位失败, 错误码:" + location.getErrorCode() + ", 错误信息:" + location.getErrorInfo());
				}
			}
		} catch (Exception e) {
		}
	}
}
