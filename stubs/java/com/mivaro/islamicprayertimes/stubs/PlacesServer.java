package com.mivaro.islamicprayertimes.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the geocoding and time-zone web services that the app calls, which can't be
 * reached here. It answers both on 127.0.0.1 from the small gazetteer places.csv; the app is
 * pointed at it by the system property prayertimes.server (GlobalFunctions.getStringUrl swaps
 * the URL's scheme and host for it).
 */
public class PlacesServer {

    /**
     * One row of places.csv.
     */
    static class Place {
        String id, name, country, code, zone;
        double lat, lng;

        Place(String id, String[] f) {
            this.id = id;
            name = f[0].trim();
            country = f[1].trim();
            code = f[2].trim();
            lat = Double.parseDouble(f[3].trim());
            lng = Double.parseDouble(f[4].trim());
            zone = f[5].trim();
        }
    }

    private final HttpServer server;
    private final List<Place> places;

    private PlacesServer(HttpServer server, List<Place> places) {
        this.server = server;
        this.places = places;
    }

    /**
     * Starts serving on 127.0.0.1; port 0 takes any free port.
     */
    public static PlacesServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PlacesServer placesServer = new PlacesServer(server, loadPlaces());
        server.createContext("/", placesServer::handle);
        server.start();
        return placesServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Runs the server on the port given (8765 by default) until the process ends.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).baseUrl());
    }

    static List<Place> loadPlaces() throws IOException {
        List<Place> list = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlacesServer.class.getResourceAsStream("/places.csv"), StandardCharsets.UTF_8))) {
            boolean header = true;
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty())
                    continue;
                if (!header)
                    list.add(new Place("place-" + (list.size() + 1), line.split(",")));
                header = false;
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body = null;
        if (path.equals("/maps/api/geocode/json"))
            body = geocode(query);
        else if (path.equals("/api/v2/timezone.php"))
            body = timezone(query);
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * By address: every place whose "name, country" holds the text, any case. By latlng: the
     * nearest place.
     */
    String geocode(Map<String, String> query) {
        List<Place> found = new ArrayList<>();
        String address = query.get("address");
        if (address != null) {
            String text = address.trim().toLowerCase(Locale.ROOT);
            for (Place p : places) {
                if (!text.isEmpty() && (p.name + ", " + p.country).toLowerCase(Locale.ROOT).contains(text))
                    found.add(p);
            }
        } else {
            try {
                String[] latLng = query.get("latlng").split(",");
                found.add(nearest(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]), null));
            } catch (RuntimeException e) {
                // missing or unreadable coordinates: nothing found
            }
        }
        StringBuilder sb = new StringBuilder("{\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[");
        for (int i = 0; i < found.size(); i++) {
            Place p = found.get(i);
            sb.append(i > 0 ? "," : "")
                    .append("{\"place_id\":").append(quote(p.id))
                    .append(",\"formatted_address\":").append(quote(p.name + ", " + p.country))
                    .append(",\"geometry\":{\"location\":{\"lat\":").append(p.lat).append(",\"lng\":").append(p.lng).append("}}")
                    .append(",\"address_components\":[{\"long_name\":").append(quote(p.name))
                    .append(",\"short_name\":").append(quote(p.name)).append(",\"types\":[\"locality\",\"political\"]}")
                    .append(",{\"long_name\":").append(quote(p.country))
                    .append(",\"short_name\":").append(quote(p.code)).append(",\"types\":[\"country\",\"political\"]}]}");
        }
        return sb.append("]}").toString();
    }

    /**
     * The nearest place's zone and its offsets: the one in force on 1 January 1800, then each
     * change up to 2099, oldest first.
     */
    String timezone(Map<String, String> query) {
        Place p;
        try {
            p = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")), query.get("countrycode"));
        } catch (RuntimeException e) {
            return "{\"status\":\"ZERO_RESULTS\"}";
        }
        ZoneRules rules = ZoneId.of(p.zone).getRules();
        LocalDateTime start = LocalDateTime.of(1800, 1, 1, 0, 0);
        StringBuilder sb = new StringBuilder("{\"status\":\"OK\",\"timezoneString\":" + quote(p.zone) + ",\"listtimezone\":[");
        appendOffset(sb, start, rules.getOffset(start.toInstant(ZoneOffset.UTC)));
        for (ZoneOffsetTransition tr = rules.nextTransition(start.toInstant(ZoneOffset.UTC)); tr != null;
             tr = rules.nextTransition(tr.getInstant())) {
            // The later of the two wall-clock readings at the change dates it, so the day that
            // starts under the new offset carries it.
            LocalDateTime day = tr.isGap() ? tr.getDateTimeAfter() : tr.getDateTimeBefore();
            if (day.getYear() > 2099)
                break;
            appendOffset(sb.append(','), day, tr.getOffsetAfter());
        }
        return sb.append("]}").toString();
    }

    /**
     * Appends {"date":yyyyMMdd,"timezone":"hours","millisecond":ms}, e.g. "5.5" and 19800000.
     */
    static void appendOffset(StringBuilder sb, LocalDateTime day, ZoneOffset offset) {
        int seconds = offset.getTotalSeconds();
        sb.append("{\"date\":").append(day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth())
                .append(",\"timezone\":\"").append(seconds / 3600.0)
                .append("\",\"millisecond\":").append(seconds * 1000L).append('}');
    }

    /**
     * The place nearest on the globe, among those of the country code when any has it.
     */
    Place nearest(double lat, double lng, String code) {
        boolean byCode = false;
        for (Place p : places)
            byCode |= p.code.equalsIgnoreCase(code);
        Place best = null;
        double bestCos = -2;
        for (Place p : places) {
            if (byCode && !p.code.equalsIgnoreCase(code))
                continue;
            // cosine of the angle between the two points seen from the earth's centre
            double a = Math.toRadians(lat), b = Math.toRadians(p.lat);
            double cos = Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(Math.toRadians(p.lng - lng));
            if (cos > bestCos) {
                bestCos = cos;
                best = p;
            }
        }
        return best;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
