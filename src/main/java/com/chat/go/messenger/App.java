/*
 * Starts app-wide services when the process is created: it saves the application context in a
 * static field, initialises the ad tracker and ad manager, schedules the periodic keep-alive job
 * on Lollipop and later, and then asks the city provider for a stored city to fetch weather for.
 * If no city is available yet, one retry runs ten seconds later on the main thread. Weather is
 * fetched only if that retry finds a city.
 */
package com.chat.go.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.chat.go.messenger.ads.AdManager;
import com.chat.go.messenger.ads.AdTracker;
import com.chat.go.messenger.wt.WeatherService;

public class App extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AdTracker.init(appContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KeepAliveJobService.scheduleJob(this.getApplicationContext());
        }
        AdManager.getInstance().init(getApplicationContext());
        CityProvider.getInstance().init(getApplicationContext());
        String text = CityProvider.getInstance().getCity(getApplicationContext());
        if (TextUtils.isEmpty(text)) {
            // no city yet: try once more after 10 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String city = CityProvider.getInstance().getCity(getApplicationContext());
                    if (!TextUtils.isEmpty(city)) {
                        WeatherService.getInstance().fetchWeather(getApplicationContext(), city);
                    }
                }
            }, 1000 * 10);
        } else {
            WeatherService.getInstance().fetchWeather(getApplicationContext(), text);
        }

    }

    public static int keepAliveState = 0;

}
