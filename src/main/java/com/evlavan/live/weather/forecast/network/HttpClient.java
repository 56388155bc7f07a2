/*
 * Performs a blocking HTTP GET and returns the body as trimmed UTF-8 text; I/O errors and error
 * statuses (400 and above) surface as IOException.
 */
package com.evlavan.live.weather.forecast.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A blocking GET, for callers that already run off the main thread. */
public class HttpClient {

    public String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up with an exception after 15 seconds.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        } finally {
            // Runs after the stream is closed, on success or failure.
            connection.disconnect();
        }
    }
}
