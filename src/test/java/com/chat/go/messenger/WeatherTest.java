/*
 * Checks the weather flow against a local HttpServer that records every request URI and answers
 * location JSON for paths ending in /json and a fixed weather body for anything else. startServer
 * must run before each test. It binds the server and points the http.proxyPort property and
 * WeatherService.weatherUrl at it, and stopServer undoes both. The first test calls
 * AdTracker.fetchCountry, waits until the LocationInfo preferences hold an info entry, then waits
 * for the WeatherInfo entry. The second test asks for a city the server fails and checks that the
 * earlier stored weather survives.
 */
package com.chat.go.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.chat.go.messenger.ads.AdTracker;
import com.chat.go.messenger.wt.WeatherService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server on this machine answers for the location and the weather: the app's plain-HTTP location
 * fetch reaches it as its proxy, the weather fetch at the address WeatherService is pointed at.
 */
public class WeatherTest extends AppTestBase {

    private static final String WEATHER = "{\"weather\":\"sunny\"}";

    private HttpServer server;
    /**
     * The server's handler thread fills this list and the test thread reads it, so a copy-on-write
     * list is used.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Holds the value WeatherService.weatherUrl had before startServer, so that stopServer can put
     * it back and the static change does not outlive the test.
     */
    private String weatherUrl;

    @Before
    public void startServer() throws IOException {
        // Port 0 makes the system pick a free port, which is read back through getAddress(); a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A request sent through a proxy names the full URL, so the location fetch is
                // matched only by its suffix. The weather fetch comes straight here and gives a
                // bare path such as /weather/Berlin, which the tests compare exactly.
                String path = exchange.getRequestURI().toString();
                requests.add(path);
                String body = path.endsWith("/json") ? "{\"country\":\"DE\",\"city\":\"Berlin\"}" : WEATHER;
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // Only the location and Berlin's weather get 200. /weather/Nowhere gets 500 but
                // still carries the weather body, so a fetch that stored a body without checking
                // the status would overwrite the earlier value.
                exchange.sendResponseHeaders(path.contains("Berlin") || path.endsWith("/json") ? 200 : 500, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        weatherUrl = WeatherService.weatherUrl;
        // The city fills the %s, so Berlin's fetch arrives as /weather/Berlin.
        WeatherService.weatherUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/weather/%s";
    }

    @After
    public void stopServer() {
        WeatherService.weatherUrl = weatherUrl;
        // Moves the proxy port off this server before it stops, so that later tests no longer send
        // proxied requests to it.
        System.setProperty("http.proxyPort", "9");
        server.stop(0);
    }

    private SharedPreferences stored(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void await(String name) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, for the info key. On a timeout it returns
        // quietly and the next assertion fails instead.
        for (int i = 0; i < 100 && !stored(name).contains("info"); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void appFetchesTheWeatherOfTheCityOnceTheLocationIsKnown() throws InterruptedException {
        // No location is stored yet, so the city is empty.
        assertEquals("", CityProvider.getInstance().getCity(app));
        AdTracker.fetchCountry(app);
        await("LocationInfo");
        assertEquals("Berlin", CityProvider.getInstance().getCity(app));

        // Ten seconds are allowed to pass before the weather is awaited.
        idleFor(Duration.ofSeconds(10));
        await("WeatherInfo");
        assertEquals(WEATHER, stored("WeatherInfo").getString("info", ""));
        assertTrue(requests.contains("/weather/Berlin"));
    }

    @Test
    public void failedFetchLeavesTheStoredWeather() throws InterruptedException {
        // commit() writes at once, so the earlier value is in place before the fetch starts.
        stored("WeatherInfo").edit().putString("info", "earlier").commit();
        WeatherService.getInstance().fetchWeather(app, "Nowhere");
        // Waits up to about 5 s for the failing request to arrive. The extra 300 ms then gives its
        // 500 answer time to be handled before the stored value is checked.
        for (int i = 0; i < 100 && !requests.contains("/weather/Nowhere"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertTrue(requests.contains("/weather/Nowhere"));
        assertEquals("earlier", stored("WeatherInfo").getString("info", ""));
    }
}
