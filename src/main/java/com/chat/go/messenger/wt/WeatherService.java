/*
 * Singleton that fetches through AdTracker.fetchUrl on a throwaway thread and writes the city and
 * the raw answer in one edit, so readers see a matching pair. The call returns at once; nothing
 * waits for the thread or reports the outcome.
 */
package com.chat.go.messenger.wt;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.chat.go.messenger.ads.AdTracker;

/**
 * Fetches the weather of a city and stores the answer (SharedPreferences "WeatherInfo").
 */
public class WeatherService {
    /**
     * Address of the weather of a city, %s standing for the city. The system property
     * "weather.url" points it elsewhere, e.g. at a server on this machine.
     */
    public static String weatherUrl = System.getProperty("weather.url", "http://wttr.in/%s?format=j1");

    private static WeatherService instance = new WeatherService();

    public static WeatherService getInstance() {
        return instance;
    }

    /**
     * Fetches on a new thread; a failed fetch leaves the stored weather as it was.
     */
    public void fetchWeather(final Context context, final String city) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uri.encode percent-escapes the city, e.g. a space becomes %20, before it fills
                // the %s slot.
                String weather = AdTracker.fetchUrl(String.format(weatherUrl, Uri.encode(city)));
                // TextUtils.isEmpty treats both null and an empty answer as a failed fetch.
                if (!TextUtils.isEmpty(weather)) {
                    context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE).edit()
                            .putString("city", city).putString("info", weather).apply();
                }
            }
        }).start();
    }
}
