/*
 * Local stand-in server for the app's web services: computes the weather forecast it serves, in the
 * Dark Sky "forecast" JSON shape (US units), from latitude, longitude and time. Nothing is canned:
 * temperature from latitude, season and the sun's daily cycle; clouds, humidity, rain and wind from a
 * deterministic hash of (rounded latitude, longitude, hour); sunrise and sunset from the NOAA
 * solar-declination formulas; moon phase from the synodic month. Not part of the app.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds a Dark Sky-shaped forecast from formulas on latitude, longitude and time alone, so a
 * request with a given time always gets the same answer. point computes one moment, day aggregates
 * hourly points over one local day, and sun caches sunrise and sunset per local day start. All of
 * these share the instance's time zone and coordinate keys.
 */
final class Weather {
    private static final long NEW_MOON = 947182440L;        // 2000-01-06 18:14 UTC
    private static final double SYNODIC = 29.530588853;     // days
    private static final double J2000 = 2451545.0, UNIX_EPOCH_JD = 2440587.5;

    private final double lat, lng;
    private final long latKey, lngKey;
    final TimeZone tz;
    private final Map<Long, double[]> sunCache = new HashMap<Long, double[]>();

    Weather(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        this.latKey = Math.round(lat * 10);
        this.lngKey = Math.round(lng * 10);
        // The time zone comes from the nearest table city, not from the requested location itself
        // as with Dark Sky. A point far from every table city can therefore get a neighbouring
        // zone's offset and day boundaries.
        this.tz = TimeZone.getTimeZone(Cities.nearest(lat, lng).timeZone);
    }

    /** The whole answer; time == null: now with 48 hours and 8 days; else that local day only. */
    static Map<String, Object> forecast(double lat, double lng, Long time) {
        Weather w = new Weather(lat, lng);
        long now = time != null ? time : System.currentTimeMillis() / 1000;
        long today = w.dayStart(now);
        List<Point> hours = new ArrayList<Point>();
        List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
        if (time != null) {
            for (long t = today, end = w.nextDay(today); t < end; t += 3600) hours.add(w.point(t));
            days.add(w.day(today));
        } else {
            long hour = now - Math.floorMod(now + w.tz.getOffset(now * 1000) / 1000, 3600);
            for (int i = 0; i < 48; i++) hours.add(w.point(hour + i * 3600L));
            for (long d = today, i = 0; i < 8; i++, d = w.nextDay(d)) days.add(w.day(d));
        }
        // The answer has no minutely block, alerts or flags object, which Dark Sky responses can
        // include. Values are always in US units, whatever units option the request carries.
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("latitude", lat);
        out.put("longitude", lng);
        out.put("timezone", w.tz.getID());
        out.put("offset", num(w.tz.getOffset(now * 1000) / 3600000.0));
        out.put("currently", w.point(now).toMap());
        List<Map<String, Object>> hourly = new ArrayList<Map<String, Object>>();
        for (Point p : hours) hourly.add(p.toMap());
        out.put("hourly", block(hourly));
        out.put("daily", block(days));
        return out;
    }

    // ---------------------------------------------------------------- one moment

    static final class Point {
        long time;
        String icon, summary, precipType;
        double precipIntensity, precipProbability, tempF, apparentF, dewPointF, humidity, pressure,
                windSpeed, cloudCover, ozone;
        int windBearing, uvIndex;

        /**
         * Dark Sky data points can also carry visibility and windGust, which are never written
         * here.
         */
        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("time", time);
            m.put("summary", summary);
            m.put("icon", icon);
            m.put("precipIntensity", r(precipIntensity, 4));
            m.put("precipProbability", r(precipProbability, 2));
            if (precipProbability > 0) m.put("precipType", precipType);
            m.put("temperature", r(tempF, 2));
            m.put("apparentTemperature", r(apparentF, 2));
            m.put("dewPoint", r(dewPointF, 2));
            m.put("humidity", r(humidity, 2));
            m.put("pressure", r(pressure, 1));
            m.put("windSpeed", r(windSpeed, 2));
            m.put("windBearing", windBearing);
            m.put("cloudCover", r(cloudCover, 2));
            m.put("uvIndex", uvIndex);
            m.put("ozone", r(ozone, 1));
            return m;
        }
    }

    Point point(long t) {
        Point p = new Point();
        p.time = t;
        double absLat = Math.min(90, Math.abs(lat));
        double cloud = clamp(noise(t, 1, 6) * 1.25 - 0.12);
        double humid = clamp(0.35 + 0.35 * cloud + 0.3 * noise(t, 2, 6) + 0.1 * (1 - absLat / 90) - 0.1);
        // temperature, deg C: yearly mean by latitude, season (peak late July north, late January south),
        // the sun's daily cycle (peak 15:00 solar time, damped by clouds), slow weather fronts
        double doy = (t / 86400.0) % 365.2425;
        double season = Math.cos(2 * Math.PI * (doy - 200) / 365.2425) * (lat >= 0 ? 1 : -1);
        double solarHour = ((t % 86400) / 3600.0 + lng / 15 + 48) % 24;
        double diurnal = Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        long dayStart = dayStart(t);
        double[] sun = sun(dayStart);
        double daylight = clamp((sun[1] - sun[0]) / 43200.0);
        double c = 26 - 0.006 * absLat * absLat + 0.17 * absLat * season
                + (1.5 + 3.5 * (1 - cloud)) * (0.2 + 0.8 * daylight) * diurnal + (noise(t, 3, 36) - 0.5) * 6;
        double prob = clamp((cloud - 0.65) / 0.35 * (0.6 + 0.4 * noise(t, 4, 3)));
        p.precipProbability = Math.round(prob * 100) / 100.0;
        p.precipIntensity = p.precipProbability * p.precipProbability * 0.1;
        p.precipType = c <= 0 ? "snow" : c <= 2 ? "sleet" : "rain";
        p.tempF = c * 9 / 5 + 32;
        p.humidity = Math.max(0.05, Math.round(humid * 100) / 100.0);
        double g = Math.log(p.humidity) + 17.62 * c / (243.12 + c);
        p.dewPointF = 243.12 * g / (17.62 - g) * 9 / 5 + 32;
        p.windSpeed = 1 + 23 * Math.pow(noise(t, 5, 6), 1.6);
        p.windBearing = (int) (noise(t, 6, 12) * 720) % 360;
        p.apparentF = apparent(p.tempF, p.humidity, p.windSpeed);
        p.cloudCover = cloud;
        p.pressure = 1013 + 16 * (0.5 - cloud) + 6 * (noise(t, 7, 24) - 0.5);
        p.ozone = 260 + 60 * noise(t, 8, 24) + 40 * absLat / 90;
        boolean isDay = t >= sun[0] && t < sun[1];
        if (isDay) {
            double frac = (t - sun[0]) / (sun[1] - sun[0]);
            p.uvIndex = (int) Math.round(sun[3] * Math.sin(Math.PI * frac) * (1 - 0.6 * cloud));
        }
        String[] is = icon(p.precipProbability, p.precipIntensity, p.precipType, p.windSpeed, p.humidity, cloud, isDay);
        p.icon = is[0];
        p.summary = is[1];
        return p;
    }

    /** Icon and summary phrase for the conditions. */
    static String[] icon(double prob, double intensity, String type, double wind, double humidity,
                         double cloud, boolean day) {
        if (prob >= 0.5) {
            if ("snow".equals(type)) return new String[] {"snow", "Snow"};
            if ("sleet".equals(type)) return new String[] {"sleet", "Sleet"};
            return new String[] {"rain", intensity < 0.04 ? "Light Rain" : "Rain"};
        }
        if (humidity >= 0.9 && wind < 6) return new String[] {"fog", "Foggy"};
        if (wind >= 20) return new String[] {"wind", "Windy"};
        String dn = day ? "-day" : "-night";
        if (cloud < 0.2) return new String[] {"clear" + dn, "Clear"};
        if (cloud < 0.6) return new String[] {"partly-cloudy" + dn, "Partly Cloudy"};
        if (cloud < 0.85) return new String[] {"partly-cloudy" + dn, "Mostly Cloudy"};
        return new String[] {"cloudy", "Overcast"};
    }

    /** Heat index above 80 F, wind chill at or below 50 F with wind, else the temperature. */
    static double apparent(double f, double rh, double mph) {
        if (f >= 80) {
            double h = rh * 100;
            return -42.379 + 2.04901523 * f + 10.14333127 * h - 0.22475541 * f * h - 0.00683783 * f * f
                    - 0.05481717 * h * h + 0.00122874 * f * f * h + 0.00085282 * f * h * h - 0.00000199 * f * f * h * h;
        }
        if (f <= 50 && mph > 3) {
            double v = Math.pow(mph, 0.16);
            return 35.74 + 0.6215 * f - 35.75 * v + 0.4275 * f * v;
        }
        return f;
    }

    // ---------------------------------------------------------------- one local day

    Map<String, Object> day(long start) {
        long end = nextDay(start);
        double tMin = 1e9, tMax = -1e9, aMin = 1e9, aMax = -1e9, dew = 0, hum = 0, pres = 0, wind = 0,
                cloud = 0, oz = 0, intensity = 0, prob = 0;
        int uv = 0, bearing = 0, n = 0, wet = 0;
        String type = "rain";
        for (long t = start; t < end; t += 3600, n++) {
            Point p = point(t);
            tMin = Math.min(tMin, p.tempF); tMax = Math.max(tMax, p.tempF);
            aMin = Math.min(aMin, p.apparentF); aMax = Math.max(aMax, p.apparentF);
            dew += p.dewPointF; hum += p.humidity; pres += p.pressure; wind += p.windSpeed;
            cloud += p.cloudCover; oz += p.ozone; intensity += p.precipIntensity;
            uv = Math.max(uv, p.uvIndex);
            if (p.precipProbability >= 0.5) wet++;
            if (p.precipProbability > prob) { prob = p.precipProbability; type = p.precipType; }
            if (t - start < 13 * 3600) bearing = p.windBearing;
        }
        double[] sun = sun(start);
        double phase = ((start + 43200 - NEW_MOON) / 86400.0 / SYNODIC) % 1;
        // a wet day: at least 6 hours of likely precipitation
        String[] is = icon(wet >= 6 ? prob : 0, prob * prob * 0.1, type, wind / n, hum / n, cloud / n, true);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("time", start);
        m.put("summary", is[1]);
        m.put("icon", is[0]);
        m.put("sunriseTime", (long) sun[0]);
        m.put("sunsetTime", (long) sun[1]);
        m.put("moonPhase", r(phase < 0 ? phase + 1 : phase, 2));
        m.put("precipIntensity", r(intensity / n, 4));
        m.put("precipProbability", r(prob, 2));
        if (prob > 0) m.put("precipType", type);
        m.put("temperatureMin", r(tMin, 2));
        m.put("temperatureMax", r(tMax, 2));
        m.put("apparentTemperatureMax", r(aMax, 2));
        m.put("apparentTemperatureMin", r(aMin, 2));
        m.put("dewPoint", r(dew / n, 2));
        m.put("humidity", r(hum / n, 2));
        m.put("pressure", r(pres / n, 1));
        m.put("windSpeed", r(wind / n, 2));
        m.put("windBearing", bearing);
        m.put("cloudCover", r(cloud / n, 2));
        m.put("uvIndex", uv);
        m.put("ozone", r(oz / n, 1));
        return m;
    }

    /**
     * Sun for the local day starting at dayStart: {sunrise, sunset, solar noon (Unix s), UV at noon in
     * clear sky}, by the NOAA sunrise equation. Polar day: sunrise = this midnight, sunset = next
     * midnight. Polar night: sunrise = sunset = solar noon.
     */
    double[] sun(long dayStart) {
        double[] cached = sunCache.get(dayStart);
        if (cached != null) return cached;
        long localNoon = dayStart + 43200;
        double solarNoonUtc = 43200 - lng * 240;                     // seconds into the UTC day
        long k = Math.round((localNoon - solarNoonUtc) / 86400.0);
        double jStar = (k * 86400 + solarNoonUtc) / 86400.0 + UNIX_EPOCH_JD - J2000;
        double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
        double cEq = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + cEq + 180 + 102.9372) % 360);
        double jTransit = J2000 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double decl = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.4397)));
        double phi = Math.toRadians(lat);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl))
                / (Math.cos(phi) * Math.cos(decl));
        double transit = Math.round((jTransit - UNIX_EPOCH_JD) * 86400);
        double rise, set;
        if (cosW <= -1) { rise = dayStart; set = nextDay(dayStart); }
        else if (cosW >= 1) { rise = transit; set = transit; }
        else {
            double half = Math.toDegrees(Math.acos(cosW)) / 360 * 86400;
            rise = Math.round(transit - half);
            set = Math.round(transit + half);
        }
        double noonElev = Math.PI / 2 - Math.abs(phi - decl);
        double uvMax = noonElev > 0 ? 12 * Math.pow(Math.sin(noonElev), 2) : 0;
        double[] out = {rise, set, transit, uvMax};
        sunCache.put(dayStart, out);
        return out;
    }

    // ---------------------------------------------------------------- helpers

    long dayStart(long t) {
        Calendar c = Calendar.getInstance(tz);
        c.setTimeInMillis(t * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Start of the next local day (days are 23 to 25 hours long). */
    long nextDay(long dayStart) {
        return dayStart(dayStart + 30 * 3600);
    }

    /** Smooth deterministic value in [0,1): hashes of (lat, lng, knot hour) eased between knots. */
    private double noise(long t, int salt, int knotHours) {
        double x = t / 3600.0 / knotHours;
        long k = (long) Math.floor(x);
        double f = x - k, e = (1 - Math.cos(Math.PI * f)) / 2;
        return hash(k, salt) * (1 - e) + hash(k + 1, salt) * e;
    }

    private double hash(long knot, int salt) {
        long z = latKey * 0x9E3779B97F4A7C15L + lngKey * 0xC2B2AE3D27D4EB4FL + knot * 0x165667B19E3779F9L + salt;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        return (z >>> 11) / (double) (1L << 53);
    }

    /**
     * The block summary is the most frequent point summary, a short phrase. Dark Sky writes a
     * sentence about the whole period there.
     */
    private static Map<String, Object> block(List<Map<String, Object>> data) {
        Map<String, Integer> count = new HashMap<String, Integer>();
        Map<String, Object> top = data.get(0);
        for (Map<String, Object> d : data) {
            String key = (String) d.get("summary");
            int n = count.containsKey(key) ? count.get(key) + 1 : 1;
            count.put(key, n);
            if (n > count.get((String) top.get("summary"))) top = d;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("summary", top.get("summary"));
        m.put("icon", top.get("icon"));
        m.put("data", data);
        return m;
    }

    static double clamp(double x) {
        return Math.max(0, Math.min(1, x));
    }

    static double r(double x, int digits) {
        double s = Math.pow(10, digits);
        return Math.round(x * s) / s;
    }

    /** Whole numbers as integers (offset 1, not 1.0), others as they are (5.5). */
    static Number num(double x) {
        return x == Math.rint(x) ? (Number) (long) x : (Number) x;
    }
}
