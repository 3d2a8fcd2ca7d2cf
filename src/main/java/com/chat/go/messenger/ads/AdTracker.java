/*
 * Static helpers that send ad and usage events to the Umeng analytics agent (MobclickAgent), each
 * tagged with a country code under "ct". Ad event names join the ad type and a suffix, for example
 * "adx" plus "_total_load". The country comes from a JSON lookup fetched from a remote IP-info
 * service on a background thread, stored in the "LocationInfo" preferences and cached in
 * countryCode once parsed. Until then events carry a null country. init configures the agent and
 * starts that fetch.
 */
package com.chat.go.messenger.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTracker {
	/**
	 * Set once a non-empty country has been parsed; nothing shown clears it.
	 */
	private static String countryCode;
	public static void trackRequest(Context context, String adType,String key){
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("key", key);
		hashMap.put("ct", getCountry(context));
		MobclickAgent.onEvent(context, (adType+"_total_request"), hashMap);
	}

	public static void trackLoad(Context context, String adType, String key){
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("key", key);
		hashMap.put("ct", getCountry(context));
		MobclickAgent.onEvent(context, (adType+"_total_load"), hashMap);
	}

	/**
	 * For key "K" and code "3" the map holds code → "K_3", ct → country and an extra entry "3" →
	 * country.
	 */
	public static void trackFailed(Context context, String adType, String key, String code){
		String country = getCountry(context);
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("code", (key + "_" + code));
		hashMap.put("ct", country);
		hashMap.put(code, country);
		MobclickAgent.onEvent(context, (adType+"_total_failed"), hashMap);
	}

	public static void trackShow(Context context, String adType, String key){
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("key", key);
		hashMap.put("ct", getCountry(context));
		MobclickAgent.onEvent(context, (adType+"_total_show"), hashMap);
	}

	/**
	 * Sends two events: one named per ad type, and a combined "total_request_show" whose "type"
	 * field carries the ad type.
	 */
	public static void trackRequestShow(Context context, String adType){
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("ct", getCountry(context));
		MobclickAgent.onEvent(context, (adType+"_total_request_show"), hashMap);
		trackRequestShowType(context,adType);
	}

	private static void trackRequestShowType(Context context,String adType){
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("ct", getCountry(context));
		hashMap.put("type",adType);
		MobclickAgent.onEvent(context, ("total_request_show"), hashMap);
	}

	public static void trackClick(Context context, String adType,String key){
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("key", key);
		hashMap.put("ct", getCountry(context));
		MobclickAgent.onEvent(context, (adType+"_total_click"), hashMap);
	}

	public static void trackActivity(Context context, Activity activity){
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("activity", activity.getClass().getSimpleName());
		hashMap.put("ct", getCountry(context));
		MobclickAgent.onEvent(context, "enter_activity_count", hashMap);
	}
	
	public static void trackService(Context context, String flag){
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("flag", ""+flag);
		hashMap.put("ct", getCountry(context));
		MobclickAgent.onEvent(context, "service_action_count", hashMap);
	}

	public static void pageStart(String currentName) {
		MobclickAgent.onPageStart(currentName);
	}

	public static void onResume(Activity currentActivity) {
		MobclickAgent.onResume(currentActivity);
	}

	public static void pageEnd(String currentName) {
		MobclickAgent.onPageEnd(currentName);
	}

	public static void onPause(Activity currentActivity) {
		MobclickAgent.onPause(currentActivity);
	}

	/**
	 * Each call starts a new thread with no check for a fetch already running. Only a non-empty
	 * body is stored; readCountry then parses it, but its result is not kept here, so countryCode
	 * is filled on a later getCountry call.
	 */
	public static void fetchCountry(final Context context){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String locationInfo = fetchUrl("http://ipinfo.io/json");
				if(!TextUtils.isEmpty(locationInfo)){
					SharedPreferences locationSP = context.getSharedPreferences("LocationInfo", Context.MODE_PRIVATE);
					locationSP.edit().putString("info", locationInfo).apply();
					readCountry(context);
				}
			}
		}).start();
	}

	/**
	 * Returns the "country" field, an empty string when the field is absent (optString's default),
	 * or null on a parse error or an empty store; an empty store also starts a fetch.
	 */
	private static String readCountry(Context context){
		SharedPreferences locationSP = context.getSharedPreferences("LocationInfo", Context.MODE_PRIVATE);
		String locationInfo = locationSP.getString("info", "");
		if(!TextUtils.isEmpty(locationInfo)){
			try{
				JSONObject jo = new JSONObject(locationInfo);
				return jo.optString("country");
			}catch (JSONException e){
				e.printStackTrace();
			}
		}else {
			fetchCountry(context);
		}
		return null;
	}

	/**
	 * A cached code is returned at once; otherwise the stored JSON is parsed, and an empty result
	 * starts a fetch and returns null. With an empty store, readCountry has already started one
	 * fetch, so a single call can start two.
	 */
	private static String getCountry(Context context){
		if(TextUtils.isEmpty(countryCode)){
			String country = readCountry(context);
			if(TextUtils.isEmpty(country)){
				fetchCountry(context);
			}else {
				countryCode = country;
				return countryCode;
			}
		}else {
			return countryCode;
		}
		return null;
	}

	/**
	 * Blocking GET with a 5 s connect and 30 s read timeout, so it must run off the main thread,
	 * as fetchCountry does. It returns the body for a 200 response and an empty string for any
	 * other status or any exception.
	 */
	public static String fetchUrl(String serverAddress) {
		String result = "";
		URL url = null;
		HttpURLConnection connection = null;
		InputStream inputStream;
		try {
			url = new URL(serverAddress);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(30 * 1000);
			if (connection.getResponseCode() == 200) {
				inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String line = "";
				StringBuffer buffer = new StringBuffer();
				// readLine strips line breaks, so the lines are joined without separators; that is
				// harmless for the JSON body read here.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				inputStream.close();
				result = buffer.toString();
			}
		} catch (Exception e) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	public static void init(Context context) {
		// Configures the agent for the phone device type, then starts the country fetch so later
		// events can carry "ct".
		UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
		fetchCountry(context);
	}
}
