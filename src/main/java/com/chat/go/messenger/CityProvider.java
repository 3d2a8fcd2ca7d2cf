/*
 * Singleton caching the city parsed from the JSON stored under "info" in the "LocationInfo"
 * preferences. init reads it at once, and getCity reads again on every call while the cached value
 * is still empty, so a city stored later is picked up.
 */
package com.chat.go.messenger;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the city of the location info that AdTracker.fetchCountry stores; empty until it is stored.
 */
public class CityProvider {
    private static CityProvider instance = new CityProvider();
    private String city = "";

    public static CityProvider getInstance() {
        return instance;
    }

    public void init(Context context) {
        city = readCity(context);
    }

    public String getCity(Context context) {
        if (TextUtils.isEmpty(city)) {
            city = readCity(context);
        }
        return city;
    }

    private String readCity(Context context) {
        String locationInfo = context.getSharedPreferences("LocationInfo", Context.MODE_PRIVATE).getString("info", "");
        if (!TextUtils.isEmpty(locationInfo)) {
            try {
                // optString gives an empty string when the key is missing, which keeps getCity
                // retrying on later calls.
                return new JSONObject(locationInfo).optString("city");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
