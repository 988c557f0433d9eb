/*
 * Stands in for Google's Places and Time Zone APIs (https://maps.googleapis.com/maps/api/...), the
 * OpenWeatherMap API (http://api.openweathermap.org/data/2.5/...) and the hotel's web portal
 * (https://portal.example/faq|tnc/...), answering from the places, cities and weather in the data.
 */
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import servers.Servers.Fail;
import servers.Servers.Req;
import servers.Servers.Res;

import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static servers.Servers.a;
import static servers.Servers.d;
import static servers.Servers.i;
import static servers.Servers.obj;
import static servers.Servers.s;

final class Places {

    private final Backend backend;

    Places(Backend backend) {
        this.backend = backend;
    }

    Res handle(Req r) {
        synchronized (backend) {
            switch (r.host) {
                case "maps.googleapis.com":
                    if (r.path.equals("/maps/api/place/photo")) return photo(r);
                    return Res.ok(google(r));
                case "api.openweathermap.org":
                    return weather(r);
                case "portal.example":
                    return portal(r);
                default:
                    throw new Fail(404, "Unknown host " + r.host);
            }
        }
    }

    // ---------------------------------------------------------------- Google

    private JsonObject google(Req r) {
        if (r.p("key") == null || r.p("key").isEmpty())
            return obj("status", "REQUEST_DENIED", "error_message", "You must use an API key to authenticate each request.", "results", new JsonArray());
        switch (r.path) {
            case "/maps/api/place/nearbysearch/json": return nearby(r);
            case "/maps/api/place/autocomplete/json": return autocomplete(r);
            case "/maps/api/timezone/json": {
                double[] at = latLng(r.p("location"));
                if (at == null || r.p("timestamp") == null) return obj("status", "INVALID_REQUEST");
                ZoneId zone = ZoneId.of(s(nearestCity(at[0], at[1]), "zone"));
                ZonedDateTime t = java.time.Instant.ofEpochSecond((long) Backend.num(r.p("timestamp"))).atZone(zone);
                int raw = zone.getRules().getStandardOffset(t.toInstant()).getTotalSeconds();
                return obj("dstOffset", t.getOffset().getTotalSeconds() - raw, "rawOffset", raw, "status", "OK", "timeZoneId", zone.getId(),
                        "timeZoneName", zone.getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH));
            }
            default:
                throw new Fail(404, "No such API: " + r.path);
        }
    }

    /** Places of the type within the radius, nearest first, a page at a time. */
    private JsonObject nearby(Req r) {
        String query = r.p("pagetoken") != null && !r.p("pagetoken").isEmpty()
                ? new String(Base64.getUrlDecoder().decode(r.p("pagetoken")), StandardCharsets.UTF_8)
                : r.p("location") + "|" + r.p("radius") + "|" + (r.p("types") != null ? r.p("types") : r.p("type")) + "|0";
        String[] q = query.split("\\|");
        double[] at = latLng(q[0]);
        if (at == null || q.length < 4) return obj("status", "INVALID_REQUEST", "results", new JsonArray());
        // A missing radius becomes 1500 metres here, whereas the real Nearby Search asks for a
        // radius unless results are ranked by distance.
        double radius = Math.min(50000, Backend.num(q[1].equals("null") ? "1500" : q[1]));
        String type = q[2].equals("null") ? null : q[2].toLowerCase(Locale.ROOT);
        // The page size comes from the data, where Google pages nearby results twenty at a time.
        int from = Integer.parseInt(q[3]), page = Math.max(1, i(backend.data, "places_page_size"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : a(backend.data, "places")) {
            JsonObject p = e.getAsJsonObject();
            if ((type == null || a(p, "types").toString().contains("\"" + type + "\""))
                    && Servers.metres(at[0], at[1], d(p, "lat"), d(p, "lng")) <= radius) hits.add(p);
        }
        // Results are always ordered nearest first, while Google ranks them by prominence unless
        // asked to rank by distance.
        hits.sort(Comparator.comparingDouble(p -> Servers.metres(at[0], at[1], d(p, "lat"), d(p, "lng"))));
        JsonArray results = new JsonArray();
        for (int k = from; k < Math.min(hits.size(), from + page); k++) results.add(result(hits.get(k)));
        JsonObject out = obj("html_attributions", new JsonArray(), "results", results, "status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        // The token is just the base64 of "location|radius|type|offset" and works at once, unlike
        // Google's opaque token, which only becomes valid after a short delay.
        if (from + page < hits.size())
            out.addProperty("next_page_token", Base64.getUrlEncoder().withoutPadding().encodeToString(
                    (q[0] + "|" + radius + "|" + q[2] + "|" + (from + page)).getBytes(StandardCharsets.UTF_8)));
        return out;
    }

    private JsonObject result(JsonObject p) {
        JsonArray photos = new JsonArray();
        for (int k = 1; k <= i(p, "photos"); k++)
            photos.add(obj("photo_reference", s(p, "place_id") + "-" + k, "width", 1200, "height", 800, "html_attributions", new JsonArray()));
        JsonObject out = obj("place_id", s(p, "place_id"), "name", s(p, "name"), "vicinity", s(p, "vicinity"), "rating", d(p, "rating"),
                "icon", "https://maps.googleapis.com/maps/api/place/photo?maxwidth=71&photoreference=icon-" + a(p, "types").get(0).getAsString() + "&key=icon",
                "types", a(p, "types"), "geometry", obj("location", obj("lat", d(p, "lat"), "lng", d(p, "lng"))), "photos", photos);
        if (s(p, "open") != null) {
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of(s(nearestCity(d(p, "lat"), d(p, "lng")), "zone")));
            java.time.LocalTime open = Backend.time(s(p, "open")), close = Backend.time(s(p, "close")), t = now.toLocalTime();
            boolean isOpen = close.isAfter(open) ? !t.isBefore(open) && t.isBefore(close) : !t.isBefore(open) || t.isBefore(close);
            out.add("opening_hours", obj("open_now", isOpen));
        }
        return out;
    }

    /** Predictions whose text holds every typed word at the start of one of its words. */
    private JsonObject autocomplete(Req r) {
        String input = r.p("input");
        if (input == null || input.isBlank()) return obj("status", "INVALID_REQUEST", "predictions", new JsonArray());
        boolean regions = r.p("types") != null && r.p("types").matches("\\((regions|cities)\\)");
        double[] at = latLng(r.p("location"));
        double radius = r.p("radius") == null ? Double.MAX_VALUE : Backend.num(r.p("radius"));
        JsonArray predictions = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : a(backend.data, "cities")) all.add(e.getAsJsonObject());
        if (!regions) for (JsonElement e : a(backend.data, "places")) all.add(e.getAsJsonObject());
        for (JsonObject p : all) {
            boolean city = p.has("zone");
            String main = s(p, "name"), second = city ? s(p, "region") + ", " + s(p, "land") : s(p, "vicinity");
            String text = (main + ", " + second).toLowerCase(Locale.ROOT), words = " " + text.replaceAll("[^\\p{L}\\p{N}]+", " ");
            boolean match = true;
            for (String w : input.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty() && !words.contains(" " + w)) match = false;
            if (!match || at != null && !city && Servers.metres(at[0], at[1], d(p, "lat"), d(p, "lng")) > radius) continue;
            if (predictions.size() < 5)
                predictions.add(obj("description", main + ", " + second, "place_id", s(p, "place_id"), "reference", s(p, "place_id"),
                        "structured_formatting", obj("main_text", main, "secondary_text", second),
                        "types", city ? Servers.arr(List.of("locality", "political")) : a(p, "types")));
        }
        return obj("predictions", predictions, "status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
    }

    /** A photo of a place (reference "<place_id>-<n>"), drawn in code at the asked width. */
    private Res photo(Req r) {
        String ref = r.p("photoreference");
        if (r.p("key") == null || r.p("key").isEmpty() || ref == null
                || !ref.startsWith("icon-") && backend.place(ref.replaceFirst("-\\d+$", "")) == null)
            throw new Fail(400, "Invalid photo reference");
        int w = (int) Backend.num(r.p("maxwidth") != null ? r.p("maxwidth") : "400");
        // The real Place Photo service answers with a redirect to the image; here the image itself
        // is the response.
        return Servers.png(ref, w, w * 2 / 3);
    }

    private static double[] latLng(String s) {
        if (s == null || !s.matches("\\s*-?[\\d.Ee-]+\\s*,\\s*-?[\\d.Ee-]+\\s*")) return null;
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private JsonObject nearestCity(double lat, double lng) {
        JsonObject best = null;
        for (JsonElement e : a(backend.data, "cities"))
            if (best == null || Servers.metres(lat, lng, d(e.getAsJsonObject(), "lat"), d(e.getAsJsonObject(), "lng"))
                    < Servers.metres(lat, lng, d(best, "lat"), d(best, "lng"))) best = e.getAsJsonObject();
        return best;
    }

    // ---------------------------------------------------------------- OpenWeatherMap

    private Res weather(Req r) {
        if (r.p("appid") == null || r.p("appid").isEmpty())
            return Res.json(401, obj("cod", 401, "message", "Invalid API key. Please see https://openweathermap.org/faq#error401 for more info."));
        if (r.p("lat") == null || r.p("lon") == null) return Res.json(400, obj("cod", "400", "message", "Nothing to geocode"));
        // Weather comes from the data city nearest the given point, and the reported coord is that
        // city's position rather than the point that was asked for.
        JsonObject city = nearestCity(Backend.num(r.p("lat")), Backend.num(r.p("lon"))), w = city.getAsJsonObject("weather");
        String units = r.p("units") == null ? "standard" : r.p("units");
        ZoneId zone = ZoneId.of(s(city, "zone"));
        ZonedDateTime now = ZonedDateTime.now(zone);
        long sunrise = now.toLocalDate().atTime(Backend.time(s(w, "sunrise"))).atZone(zone).toEpochSecond();
        long sunset = now.toLocalDate().atTime(Backend.time(s(w, "sunset"))).atZone(zone).toEpochSecond();
        JsonObject coord = obj("lat", d(city, "lat"), "lon", d(city, "lng"));
        if (r.path.equals("/data/2.5/weather")) {
            JsonObject out = obj("coord", coord, "weather", condition(w, now, sunrise, sunset), "base", "stations",
                    "main", main(w, now, units), "visibility", 10000, "wind", obj("speed", d(w, "wind"), "deg", 90), "clouds", obj("all", 20),
                    "dt", now.toEpochSecond(), "sys", obj("country", s(city, "country"), "sunrise", sunrise, "sunset", sunset),
                    "timezone", now.getOffset().getTotalSeconds(), "id", i(city, "id"), "name", s(city, "name"), "cod", 200);
            return Res.ok(out);
        }
        if (!r.path.equals("/data/2.5/forecast")) throw new Fail(404, "No such API: " + r.path);
        JsonArray list = new JsonArray();
        ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        t = t.plusHours(3 - t.getHour() % 3);
        DateTimeFormatter text = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (int k = 0; k < 40; k++, t = t.plusHours(3)) {
            ZonedDateTime local = t.withZoneSameInstant(zone);
            long rise = sunrise + 86400L * ChronoUnit.DAYS.between(now.toLocalDate(), local.toLocalDate()), set = rise + (sunset - sunrise);
            // Rain chance, cloud cover, wind direction and visibility are fixed values here, where
            // the real forecast varies them for each step.
            list.add(obj("dt", t.toEpochSecond(), "main", main(w, local, units), "weather", condition(w, local, rise, set),
                    "clouds", obj("all", 20), "wind", obj("speed", d(w, "wind"), "deg", 90), "visibility", 10000, "pop", 0,
                    "sys", obj("pod", t.toEpochSecond() >= rise && t.toEpochSecond() < set ? "d" : "n"), "dt_txt", t.format(text)));
        }
        return Res.ok(obj("cod", "200", "message", 0, "cnt", list.size(), "list", list, "city", obj("id", i(city, "id"), "name", s(city, "name"),
                "coord", coord, "country", s(city, "country"), "population", i(city, "population"), "timezone", now.getOffset().getTotalSeconds(),
                "sunrise", sunrise, "sunset", sunset)));
    }

    /** The day's condition (the data's list, one a day from today) with its icon for day or night. */
    private static JsonArray condition(JsonObject w, ZonedDateTime at, long sunrise, long sunset) {
        JsonArray all = a(w, "conditions");
        int day = (int) Math.floorMod(ChronoUnit.DAYS.between(ZonedDateTime.now(at.getZone()).toLocalDate(), at.toLocalDate()), all.size());
        JsonArray c = all.get(day).getAsJsonArray();
        int id = c.get(0).getAsInt();
        String icon = id >= 800 ? (id == 800 ? "01" : id == 801 ? "02" : id == 802 ? "03" : "04")
                : id >= 700 ? "50" : id >= 600 ? "13" : id >= 500 ? "10" : id >= 300 ? "09" : "11";
        long sec = at.toEpochSecond();
        JsonArray out = new JsonArray();
        out.add(obj("id", id, "main", c.get(1).getAsString(), "description", c.get(2).getAsString(),
                "icon", icon + (sec >= sunrise && sec < sunset ? "d" : "n")));
        return out;
    }

    /** Temperatures swing around the day's mean, warmest at three in the afternoon. */
    private static JsonObject main(JsonObject w, ZonedDateTime at, String units) {
        double hour = at.getHour() + at.getMinute() / 60.0, mean = d(w, "temp"), swing = d(w, "swing");
        double temp = mean + swing * Math.cos(2 * Math.PI * (hour - 15) / 24);
        // Feels-like is always 1.5 degrees above the temperature, rather than derived from wind
        // and humidity as the real service does.
        return obj("temp", unit(temp, units), "feels_like", unit(temp + 1.5, units), "temp_min", unit(mean - swing, units),
                "temp_max", unit(mean + swing, units), "pressure", i(w, "pressure"), "humidity", i(w, "humidity"));
    }

    private static double unit(double celsius, String units) {
        double v = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return Math.round(v * 100) / 100.0;
    }

    // ---------------------------------------------------------------- portal

    private Res portal(Req r) {
        String[] p = r.path.split("/");
        JsonObject org = backend.org;
        if (p.length != 3 || !p[1].matches("faq|tnc") || !(p[2].equals(s(org, "shortcode")) || p[2].equals(s(org, "token"))))
            return Res.html(404, "<html><body><h1>Page not found</h1></body></html>");
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(s(org, "name")).append("</title></head><body><h1>")
                .append(p[1].equals("faq") ? "Frequently asked questions" : "Terms and conditions").append("</h1>");
        for (JsonElement e : a(backend.data, p[1]))
            html.append(e.isJsonObject() ? "<h3>" + s(e.getAsJsonObject(), "q") + "</h3><p>" + s(e.getAsJsonObject(), "a") + "</p>" : "<p>" + e.getAsString() + "</p>");
        return Res.html(200, html.append("</body></html>").toString());
    }
}
