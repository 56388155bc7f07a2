/*
 * Local stand-in server for the app's web services: the weather forecast (Dark Sky shape), IP location,
 * address search and reverse geocoding (Google Geocoding shape). It runs on 127.0.0.1:8089 inside the
 * test JVM or the app's start command, and computes every answer from the request (Weather, Cities).
 * Not part of the app.
 *
 *   GET /forecast/{lat},{lng}             forecast now: currently, 48 hours, 8 days
 *   GET /forecast/{lat},{lng},{time}      the local day containing Unix time {time}
 *   GET /ip                               IP location
 *   GET /country                          the IP location's country code, as plain text
 *   GET /geocode/json?latlng={lat},{lng}  nearest table city
 *   GET /geocode/json?address={text}      table cities matching the text (at most 10)
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves JSON shaped like the Dark Sky forecast and Google Geocoding APIs from one local port.
 * Every GET is routed by path in handle, and the answers are computed in Weather and Cities
 * instead of being fetched from a remote service. start binds once per JVM. If another process
 * already holds the port, start returns the base URL without raising an error.
 */
public final class LocalServer {
    public static final int PORT = 8089;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;

    private LocalServer() {}

    /** Starts the server once per JVM; returns the base URL (also when another process holds the port). */
    public static synchronized String start() {
        if (server != null) return BASE_URL;
        final HttpServer[] made = new HttpServer[1];
        final IOException[] failed = new IOException[1];
        // The server's dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
                    s.createContext("/", LocalServer::handle);
                    s.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "stubs-server");
                            t.setDaemon(true);
                            return t;
                        }
                    }));
                    s.start();
                    made[0] = s;
                } catch (IOException e) {
                    failed[0] = e;
                }
            }
        }, "stubs-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (made[0] != null) server = made[0];
        else if (!(failed[0] instanceof BindException)) throw new IllegalStateException("stub server did not start", failed[0]);
        return BASE_URL;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Local stand-in web services at " + start());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(ex.getRequestMethod())) { code = 405; body = error(405, "GET only"); }
            else if (path.startsWith("/forecast/")) {
                // Only the last path segment is read, so the API key segment of Dark Sky's
                // /forecast/{key}/{lat},{lng} is accepted and ignored. Query options such as units
                // and exclude are never looked at.
                body = forecast(path.substring(path.lastIndexOf('/') + 1));
                if (body == null) { code = 400; body = error(400, "The given location is invalid."); }
            } else if (path.equals("/ip") || path.equals("/ip/")) {
                body = ip(ex);
            } else if (path.equals("/country")) {
                body = ip(ex).get("country_code");
            } else if (path.endsWith("/geocode/json")) {
                // Any key parameter is ignored, and every result comes from the city table. An
                // address matches by name prefix or substring. Reverse geocoding returns only the
                // nearest table city, not the street-level address the Google service gives.
                body = geocode(q);
                if (body == null) { code = 400; body = status("INVALID_REQUEST"); }
            } else { code = 404; body = error(404, "Not found."); }
        } catch (RuntimeException e) {
            code = 500;
            body = error(500, String.valueOf(e));
        }
        boolean text = body instanceof String;
        byte[] bytes = (text ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (text ? "text/plain" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** "{lat},{lng}" or "{lat},{lng},{time}"; null when malformed. */
    private static Object forecast(String spec) {
        String[] parts = spec.split(",");
        if (parts.length != 2 && parts.length != 3) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || Double.isNaN(lat + lng)) return null;
            Long time = parts.length == 3 ? Long.valueOf(parts[2].trim()) : null;
            return Weather.forecast(lat, lng, time);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> ip(HttpExchange ex) {
        InetAddress addr = ex.getRemoteAddress().getAddress();
        Cities.City c;
        if (addr.isLoopbackAddress()) c = Cities.ALL[0];
        else c = Cities.ALL[(addr.getHostAddress().hashCode() & 0x7fffffff) % Cities.ALL.length];
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ip", addr.getHostAddress());
        m.put("city", c.name);
        m.put("country", c.countryCode);
        m.put("country_code", c.countryCode);
        m.put("country_name", c.country);
        m.put("latitude", c.lat);
        m.put("longitude", c.lng);
        m.put("timezone", c.timeZone);
        return m;
    }

    /** Reverse geocoding (latlng) or address search (address); null when the request is invalid. */
    private static Object geocode(Map<String, String> q) {
        List<Cities.City> found = new ArrayList<Cities.City>();
        String latlng = q.get("latlng"), address = q.get("address");
        if (latlng != null && !latlng.trim().isEmpty()) {
            String[] p = latlng.split(",");
            if (p.length != 2) return null;
            try {
                found.add(Cities.nearest(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())));
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (address != null && !address.trim().isEmpty()) {
            String f = Cities.fold(address);
            List<Cities.City> contains = new ArrayList<Cities.City>();
            for (Cities.City c : Cities.ALL) {
                String name = Cities.fold(c.name), full = Cities.fold(c.name + ", " + c.country);
                if (name.startsWith(f) || full.startsWith(f)) found.add(c);
                else if (name.contains(f) || full.contains(f)) contains.add(c);
            }
            found.addAll(contains);
            if (found.size() > 10) found = found.subList(0, 10);
        } else {
            return null;
        }
        List<Object> results = new ArrayList<Object>();
        for (Cities.City c : found) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("address_components", Arrays.asList(
                    component(c.name, c.name, "locality"),
                    component(c.region, c.regionCode, "administrative_area_level_1"),
                    component(c.country, c.countryCode, "country")));
            r.put("formatted_address", c.name + ", " + c.country);
            Map<String, Object> loc = new LinkedHashMap<String, Object>();
            loc.put("lat", c.lat);
            loc.put("lng", c.lng);
            r.put("geometry", Collections.singletonMap("location", loc));
            results.add(r);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("results", results);
        m.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return m;
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("long_name", longName);
        m.put("short_name", shortName);
        m.put("types", Arrays.asList(type, "political"));
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // skip a malformed pair
            }
        }
        return m;
    }

    private static Map<String, Object> status(String status) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", status);
        return m;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("error", message);
        return m;
    }
}
