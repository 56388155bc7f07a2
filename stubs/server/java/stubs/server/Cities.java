/*
 * Local stand-in server for the app's web services (weather forecast, IP location, address search,
 * reverse geocoding): the small table of world cities it answers places and time zones from.
 * Not part of the app; used by the tests and the app's start command only.
 */
package stubs.server;

import java.text.Normalizer;
import java.util.Locale;

final class Cities {
    static final class City {
        final String name, region, regionCode, country, countryCode, timeZone;
        final double lat, lng;

        City(String name, String region, String regionCode, String country, String countryCode,
             double lat, double lng, String timeZone) {
            this.name = name; this.region = region; this.regionCode = regionCode; this.country = country;
            this.countryCode = countryCode; this.lat = lat; this.lng = lng; this.timeZone = timeZone;
        }
    }

    private static City c(String name, String region, String regionCode, String country, String cc,
                          double lat, double lng, String tz) {
        return new City(name, region, regionCode, country, cc, lat, lng, tz);
    }

    private static final String US = "United States", CA = "Canada", GB = "United Kingdom", FR = "France",
            DE = "Germany", IN = "India", VN = "Vietnam", JP = "Japan", AU = "Australia", BR = "Brazil";

    /** The first row is the answer for a loopback client of /ip. */
    static final City[] ALL = {
        c("New York", "New York", "NY", US, "US", 40.7128, -74.0060, "America/New_York"),
        c("Los Angeles", "California", "CA", US, "US", 34.0522, -118.2437, "America/Los_Angeles"),
        c("Chicago", "Illinois", "IL", US, "US", 41.8781, -87.6298, "America/Chicago"),
        c("Houston", "Texas", "TX", US, "US", 29.7604, -95.3698, "America/Chicago"),
        c("Miami", "Florida", "FL", US, "US", 25.7617, -80.1918, "America/New_York"),
        c("Seattle", "Washington", "WA", US, "US", 47.6062, -122.3321, "America/Los_Angeles"),
        c("Denver", "Colorado", "CO", US, "US", 39.7392, -104.9903, "America/Denver"),
        c("San Francisco", "California", "CA", US, "US", 37.7749, -122.4194, "America/Los_Angeles"),
        c("Boston", "Massachusetts", "MA", US, "US", 42.3601, -71.0589, "America/New_York"),
        c("Washington", "District of Columbia", "DC", US, "US", 38.9072, -77.0369, "America/New_York"),
        c("Anchorage", "Alaska", "AK", US, "US", 61.2181, -149.9003, "America/Anchorage"),
        c("Honolulu", "Hawaii", "HI", US, "US", 21.3069, -157.8583, "Pacific/Honolulu"),
        c("Toronto", "Ontario", "ON", CA, "CA", 43.6532, -79.3832, "America/Toronto"),
        c("Montréal", "Québec", "QC", CA, "CA", 45.5017, -73.5673, "America/Toronto"),
        c("Vancouver", "British Columbia", "BC", CA, "CA", 49.2827, -123.1207, "America/Vancouver"),
        c("Calgary", "Alberta", "AB", CA, "CA", 51.0447, -114.0719, "America/Edmonton"),
        c("Iqaluit", "Nunavut", "NU", CA, "CA", 63.7467, -68.5170, "America/Iqaluit"),
        c("Mexico City", "Ciudad de México", "CDMX", "Mexico", "MX", 19.4326, -99.1332, "America/Mexico_City"),
        c("London", "England", "ENG", GB, "GB", 51.5074, -0.1278, "Europe/London"),
        c("Manchester", "England", "ENG", GB, "GB", 53.4808, -2.2426, "Europe/London"),
        c("Edinburgh", "Scotland", "SCT", GB, "GB", 55.9533, -3.1883, "Europe/London"),
        c("Belfast", "Northern Ireland", "NIR", GB, "GB", 54.5973, -5.9301, "Europe/London"),
        c("Dublin", "Leinster", "L", "Ireland", "IE", 53.3498, -6.2603, "Europe/Dublin"),
        c("Paris", "Île-de-France", "IDF", FR, "FR", 48.8566, 2.3522, "Europe/Paris"),
        c("Lyon", "Auvergne-Rhône-Alpes", "ARA", FR, "FR", 45.7640, 4.8357, "Europe/Paris"),
        c("Marseille", "Provence-Alpes-Côte d'Azur", "PAC", FR, "FR", 43.2965, 5.3698, "Europe/Paris"),
        c("Toulouse", "Occitanie", "OCC", FR, "FR", 43.6047, 1.4442, "Europe/Paris"),
        c("Nice", "Provence-Alpes-Côte d'Azur", "PAC", FR, "FR", 43.7102, 7.2620, "Europe/Paris"),
        c("Berlin", "Berlin", "BE", DE, "DE", 52.5200, 13.4050, "Europe/Berlin"),
        c("Munich", "Bavaria", "BY", DE, "DE", 48.1351, 11.5820, "Europe/Berlin"),
        c("Hamburg", "Hamburg", "HH", DE, "DE", 53.5511, 9.9937, "Europe/Berlin"),
        c("Frankfurt", "Hesse", "HE", DE, "DE", 50.1109, 8.6821, "Europe/Berlin"),
        c("Madrid", "Community of Madrid", "MD", "Spain", "ES", 40.4168, -3.7038, "Europe/Madrid"),
        c("Barcelona", "Catalonia", "CT", "Spain", "ES", 41.3851, 2.1734, "Europe/Madrid"),
        c("Rome", "Lazio", "LAZ", "Italy", "IT", 41.9028, 12.4964, "Europe/Rome"),
        c("Milan", "Lombardy", "LOM", "Italy", "IT", 45.4642, 9.1900, "Europe/Rome"),
        c("Amsterdam", "North Holland", "NH", "Netherlands", "NL", 52.3676, 4.9041, "Europe/Amsterdam"),
        c("Stockholm", "Stockholm County", "AB", "Sweden", "SE", 59.3293, 18.0686, "Europe/Stockholm"),
        c("Oslo", "Oslo", "03", "Norway", "NO", 59.9139, 10.7522, "Europe/Oslo"),
        c("Tromsø", "Troms", "55", "Norway", "NO", 69.6492, 18.9553, "Europe/Oslo"),
        c("Longyearbyen", "Svalbard", "SJ", "Svalbard and Jan Mayen", "SJ", 78.2232, 15.6267, "Arctic/Longyearbyen"),
        c("Helsinki", "Uusimaa", "18", "Finland", "FI", 60.1699, 24.9384, "Europe/Helsinki"),
        c("Reykjavík", "Capital Region", "1", "Iceland", "IS", 64.1466, -21.9426, "Atlantic/Reykjavik"),
        c("Moscow", "Moscow", "MOW", "Russia", "RU", 55.7558, 37.6173, "Europe/Moscow"),
        c("Murmansk", "Murmansk Oblast", "MUR", "Russia", "RU", 68.9585, 33.0827, "Europe/Moscow"),
        c("Istanbul", "Istanbul", "34", "Turkey", "TR", 41.0082, 28.9784, "Europe/Istanbul"),
        c("Cairo", "Cairo Governorate", "C", "Egypt", "EG", 30.0444, 31.2357, "Africa/Cairo"),
        c("Lagos", "Lagos", "LA", "Nigeria", "NG", 6.5244, 3.3792, "Africa/Lagos"),
        c("Nairobi", "Nairobi County", "30", "Kenya", "KE", -1.2921, 36.8219, "Africa/Nairobi"),
        c("Johannesburg", "Gauteng", "GP", "South Africa", "ZA", -26.2041, 28.0473, "Africa/Johannesburg"),
        c("Cape Town", "Western Cape", "WC", "South Africa", "ZA", -33.9249, 18.4241, "Africa/Johannesburg"),
        c("Dubai", "Dubai", "DU", "United Arab Emirates", "AE", 25.2048, 55.2708, "Asia/Dubai"),
        c("Mumbai", "Maharashtra", "MH", IN, "IN", 19.0760, 72.8777, "Asia/Kolkata"),
        c("New Delhi", "Delhi", "DL", IN, "IN", 28.6139, 77.2090, "Asia/Kolkata"),
        c("Bengaluru", "Karnataka", "KA", IN, "IN", 12.9716, 77.5946, "Asia/Kolkata"),
        c("Chennai", "Tamil Nadu", "TN", IN, "IN", 13.0827, 80.2707, "Asia/Kolkata"),
        c("Kolkata", "West Bengal", "WB", IN, "IN", 22.5726, 88.3639, "Asia/Kolkata"),
        c("Kathmandu", "Bagmati", "P3", "Nepal", "NP", 27.7172, 85.3240, "Asia/Kathmandu"),
        c("Hanoi", "Hanoi", "HN", VN, "VN", 21.0285, 105.8542, "Asia/Ho_Chi_Minh"),
        c("Ho Chi Minh City", "Ho Chi Minh City", "SG", VN, "VN", 10.8231, 106.6297, "Asia/Ho_Chi_Minh"),
        c("Da Nang", "Da Nang", "DN", VN, "VN", 16.0544, 108.2022, "Asia/Ho_Chi_Minh"),
        c("Huế", "Thừa Thiên Huế", "TTH", VN, "VN", 16.4637, 107.5909, "Asia/Ho_Chi_Minh"),
        c("Hai Phong", "Hai Phong", "HP", VN, "VN", 20.8449, 106.6881, "Asia/Ho_Chi_Minh"),
        c("Bangkok", "Bangkok", "10", "Thailand", "TH", 13.7563, 100.5018, "Asia/Bangkok"),
        c("Singapore", "Singapore", "SG", "Singapore", "SG", 1.3521, 103.8198, "Asia/Singapore"),
        c("Jakarta", "Jakarta", "JK", "Indonesia", "ID", -6.2088, 106.8456, "Asia/Jakarta"),
        c("Manila", "Metro Manila", "NCR", "Philippines", "PH", 14.5995, 120.9842, "Asia/Manila"),
        c("Hong Kong", "Hong Kong", "HK", "Hong Kong", "HK", 22.3193, 114.1694, "Asia/Hong_Kong"),
        c("Beijing", "Beijing", "BJ", "China", "CN", 39.9042, 116.4074, "Asia/Shanghai"),
        c("Shanghai", "Shanghai", "SH", "China", "CN", 31.2304, 121.4737, "Asia/Shanghai"),
        c("Seoul", "Seoul", "11", "South Korea", "KR", 37.5665, 126.9780, "Asia/Seoul"),
        c("Tokyo", "Tokyo", "13", JP, "JP", 35.6762, 139.6503, "Asia/Tokyo"),
        c("Osaka", "Osaka", "27", JP, "JP", 34.6937, 135.5023, "Asia/Tokyo"),
        c("Sapporo", "Hokkaido", "01", JP, "JP", 43.0618, 141.3545, "Asia/Tokyo"),
        c("Fukuoka", "Fukuoka", "40", JP, "JP", 33.5904, 130.4017, "Asia/Tokyo"),
        c("Sydney", "New South Wales", "NSW", AU, "AU", -33.8688, 151.2093, "Australia/Sydney"),
        c("Melbourne", "Victoria", "VIC", AU, "AU", -37.8136, 144.9631, "Australia/Melbourne"),
        c("Brisbane", "Queensland", "QLD", AU, "AU", -27.4698, 153.0251, "Australia/Brisbane"),
        c("Perth", "Western Australia", "WA", AU, "AU", -31.9505, 115.8605, "Australia/Perth"),
        c("Adelaide", "South Australia", "SA", AU, "AU", -34.9285, 138.6007, "Australia/Adelaide"),
        c("Darwin", "Northern Territory", "NT", AU, "AU", -12.4634, 130.8456, "Australia/Darwin"),
        c("Hobart", "Tasmania", "TAS", AU, "AU", -42.8821, 147.3272, "Australia/Hobart"),
        c("Auckland", "Auckland", "AUK", "New Zealand", "NZ", -36.8485, 174.7633, "Pacific/Auckland"),
        c("Wellington", "Wellington", "WGN", "New Zealand", "NZ", -41.2865, 174.7762, "Pacific/Auckland"),
        c("São Paulo", "São Paulo", "SP", BR, "BR", -23.5505, -46.6333, "America/Sao_Paulo"),
        c("Rio de Janeiro", "Rio de Janeiro", "RJ", BR, "BR", -22.9068, -43.1729, "America/Sao_Paulo"),
        c("Brasília", "Federal District", "DF", BR, "BR", -15.7975, -47.8919, "America/Sao_Paulo"),
        c("Manaus", "Amazonas", "AM", BR, "BR", -3.1190, -60.0217, "America/Manaus"),
        c("Buenos Aires", "Buenos Aires", "CABA", "Argentina", "AR", -34.6037, -58.3816, "America/Argentina/Buenos_Aires"),
        c("Ushuaia", "Tierra del Fuego", "V", "Argentina", "AR", -54.8019, -68.3030, "America/Argentina/Ushuaia"),
        c("Santiago", "Santiago Metropolitan", "RM", "Chile", "CL", -33.4489, -70.6693, "America/Santiago"),
        c("Lima", "Lima", "LIM", "Peru", "PE", -12.0464, -77.0428, "America/Lima"),
        c("Bogotá", "Bogotá", "DC", "Colombia", "CO", 4.7110, -74.0721, "America/Bogota"),
        c("McMurdo Station", "Ross Dependency", "RD", "Antarctica", "AQ", -77.8419, 166.6863, "Antarctica/McMurdo"),
    };

    private Cities() {}

    /** The table city nearest to the point (great-circle distance). */
    static City nearest(double lat, double lng) {
        // Any point, even one far from every row such as mid-ocean, is answered with one of the
        // cities in this table, where a real reverse-geocoding service would name the place at the
        // point itself.
        City best = ALL[0];
        double bestD = Double.MAX_VALUE;
        for (City c : ALL) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(c.lat);
            double dp = p2 - p1, dl = Math.toRadians(c.lng - lng);
            double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                    + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            if (h < bestD) { bestD = h; best = c; }
        }
        return best;
    }

    /** Lower case without accents, for case- and accent-insensitive matching. */
    static String fold(String s) {
        String t = Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        t = t.toLowerCase(Locale.ROOT);
        return t.replace('ø', 'o').replace('đ', 'd').replace('ł', 'l').replace("æ", "ae").replace("ß", "ss");
    }
}
