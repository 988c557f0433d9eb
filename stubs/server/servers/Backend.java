/*
 * Stands in for the hotel's backend at https://backend.example: the app's API under /api/v1/ (paths
 * from UrlBuilder), the events search under /fbevents/events, the hotel side under /hotel/ (check a
 * guest in or out, move a request on, answer in the chat, ...), pictures under /images/, brochures
 * under /docs/ and uploaded documents under /uploads/. State lives in memory, from the data file.
 * The hotel side (form parameters, no headers): POST /hotel/checkin (email, room[, guests]),
 * /hotel/checkout (email), /hotel/requests (id, status), /hotel/document (email, status),
 * /hotel/vouchers/redeem (code), /hotel/points (email, points[, reason, amount]), /hotel/chat (room,
 * text), /hotel/chat/typing (room, typing), /hotel/reset; GET /hotel/guests, and GET /hotel/requests,
 * mail (with the codes texted to phones), enquiries, surveys, claims, payments, vouchers or chat,
 * filtered by ?email= or ?room=.
 */
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import servers.Servers.Fail;
import servers.Servers.Req;
import servers.Servers.Res;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static servers.Servers.a;
import static servers.Servers.arr;
import static servers.Servers.d;
import static servers.Servers.find;
import static servers.Servers.i;
import static servers.Servers.obj;
import static servers.Servers.s;

final class Backend {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    static final DateTimeFormatter UI_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter TIME12 = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    static final Map<String, String> NAMES = Map.of("ORDER", "food ordering", "TABLE", "table booking", "SPA", "the spa");
    private static final SecureRandom RANDOM = new SecureRandom();

    Chat chat;
    JsonObject data, org;
    /** What the hotel side can list at GET /hotel/&lt;name&gt;. */
    private final Map<String, JsonArray> lists = new HashMap<>();
    private JsonArray guests, requests, mails, enquiries, surveys, claims, payments, messages, vouchers;
    private Map<String, JsonObject> checkins;
    private Map<String, byte[]> uploads;
    /** API paths that the gateway in front answers with an HTML error page, or holds unanswered (POST /hotel/gateway). */
    private volatile String gatewayDown = "", gatewayStall = "";
    private int nextId;

    synchronized void reset() {
        data = Servers.readData();
        org = data.getAsJsonObject("organisation");
        for (String k : new String[]{"guests", "requests", "mail", "enquiries", "surveys", "claims", "payments", "chat", "vouchers"})
            lists.put(k, new JsonArray());
        guests = lists.get("guests");
        requests = lists.get("requests");
        mails = lists.get("mail");
        enquiries = lists.get("enquiries");
        surveys = lists.get("surveys");
        claims = lists.get("claims");
        payments = lists.get("payments");
        messages = lists.get("chat");
        vouchers = lists.get("vouchers");
        checkins = new HashMap<>();
        uploads = new HashMap<>();
        gatewayDown = gatewayStall = "";
        nextId = 100;
        for (JsonElement e : a(data, "guests")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject g = newGuest(s(seed, "name"), s(seed, "email"), "SIGN_UP");
            g.addProperty("_password", hash(s(seed, "password")));
            if (s(seed, "phone") != null) {
                g.addProperty("phone", s(seed, "phone"));
                g.addProperty("country_code", i(seed, "country_code"));
                g.addProperty("phone_verified", 1);
                join(g);
                earn(g, (long) d(seed, "points"), "Welcome points from the hotel", 0, null);
            }
            if (s(seed, "room") != null) checkIn(s(seed, "email"), s(seed, "room"), Math.max(1, i(seed, "guests")));
        }
    }

    Res handle(Req r) {
        String p = r.path;
        for (long end = System.currentTimeMillis() + 60000; gateway(gatewayStall, p) && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (gateway(gatewayDown, p)) return Res.html(502, "<html><body><h1>502 Bad Gateway</h1></body></html>");
        if (p.startsWith("/api/v1/")) return Res.ok(expand(api(r, p.substring(8).replaceAll("/+$", ""))));
        if (p.equals("/fbevents/events")) return Res.ok(expand(events(r)));
        if (p.startsWith("/hotel/")) return Res.ok(expand(hotel(r, p.substring(7))));
        String name = p.replaceFirst("^/\\w+/", "").replaceFirst("\\.\\w+$", "");
        if (p.startsWith("/images/"))
            return Servers.png(name, r.p("w") != null ? Integer.parseInt(r.p("w")) : 640, r.p("h") != null ? Integer.parseInt(r.p("h")) : 420);
        if (p.startsWith("/docs/")) return Servers.pdf(s(org, "name"), name.replace('_', ' '), s(org, "address"));
        if (p.startsWith("/uploads/") && uploads.containsKey(p.substring(9)))
            return new Res(200, p.endsWith(".pdf") ? "application/pdf" : "image/" + p.replaceFirst(".*\\.", ""), uploads.get(p.substring(9)));
        throw new Fail(404, "Nothing at " + p);
    }

    private static boolean gateway(String paths, String p) {
        for (String a : paths.split(","))
            if (!a.isBlank() && p.startsWith("/api/v1/" + a.trim())) return true;
        return false;
    }

    // ================================================================ the app's API

    private synchronized JsonElement api(Req r, String path) {
        if (!path.equals("organisation") && !path.equals("profile/verify") && !s(org, "token").equals(r.header("organizationtoken")))
            throw new Fail(401, "Unknown hotel: the organisation token does not match");
        String key = r.method + " " + path.replaceAll("/\\d+$", "/{id}").replaceFirst("^restaurant/filter/.*", "restaurant/filter");
        switch (key) {
            case "GET organisation": {
                JsonObject o = org.deepCopy();
                o.add("tiers", data.get("tiers"));
                return o;
            }
            case "GET sections": {
                boolean in = checkinOf(r) != null;
                JsonArray out = new JsonArray();
                for (JsonElement e : a(data, "sections"))
                    if (in || !e.getAsJsonObject().has("requires_checkin")) out.add(e);
                return out;
            }
            case "POST signup": return signUp(r);
            case "POST login": {
                JsonObject g = find(guests, "email", r.p("email"));
                if (g == null || !g.has("_password") || !hash(r.p("password")).equals(s(g, "_password")))
                    throw new Fail(401, "The email or password is incorrect");
                device(g, r);
                return signedIn(g, "Welcome back, " + s(g, "name"));
            }
            case "POST password/forgot": {
                JsonObject g = find(guests, "email", r.p("email"));
                if (g == null) throw new Fail(404, "No account uses " + r.p("email"));
                if (!g.has("_password")) throw new Fail(400, "This account signs in with " + s(g, "token_provider").toLowerCase() + "; it has no password");
                mail(s(g, "email"), "Reset your password", "/api/v1/password/reset?code=");
                return ok("We have sent a link to reset your password to " + s(g, "email"));
            }
            case "POST otp": {
                JsonObject g = guest(r);
                String phone = r.p("phone"), cc = r.p("country_code");
                if (phone == null || !phone.matches("\\d{10}") || cc == null || !cc.matches("\\d{1,4}"))
                    throw new Fail(400, "Please enter a valid 10 digit phone number");
                for (JsonElement e : guests)
                    if (e != g && phone.equals(s(e.getAsJsonObject(), "phone")) && i(e.getAsJsonObject(), "phone_verified") == 1)
                        throw new Fail(409, "This phone number belongs to another account");
                String otp = String.format("%04d", RANDOM.nextInt(10000));
                g.addProperty("_otp", otp);
                g.addProperty("_otp_phone", cc + "-" + phone);
                g.addProperty("_otp_at", System.currentTimeMillis());
                // The code goes by text to the phone alone, never in the answer.
                mails.add(obj("to", "+" + cc + " " + phone, "text", otp + " is your code for " + s(org, "name"),
                        "time", LocalDateTime.now().format(STAMP)));
                return ok("We have sent a code to +" + cc + " " + phone);
            }
            case "POST phone": {
                JsonObject g = guest(r);
                String phone = r.p("phone"), cc = r.p("country_code");
                if (!(cc + "-" + phone).equals(s(g, "_otp_phone")) || System.currentTimeMillis() - (long) d(g, "_otp_at") > 10 * 60_000)
                    throw new Fail(400, "Please ask for a code for this number first");
                if (!s(g, "_otp").equals(r.p("otp"))) throw new Fail(400, "Wrong code");
                g.addProperty("phone", phone);
                g.addProperty("country_code", Integer.parseInt(cc));
                g.addProperty("phone_verified", 1);
                g.remove("_otp");
                g.remove("_otp_phone");
                boolean joined = !g.has("guest_loyalty") && i(org, "loyalty_enabled") == 1;
                if (joined) join(g);
                JsonObject res = ok(joined ? "Your number is verified. Welcome to " + s(org.getAsJsonObject("loyalty_settings"), "name") : "Your number is verified");
                res.addProperty("joined", joined);
                return res;
            }
            case "GET profile": return user(guest(r));
            case "POST profile": return profile(r, guest(r));
            case "GET profile/verify": {
                JsonObject m = find(mails, "code", r.p("code"));
                JsonObject g = m == null ? null : find(guests, "email", s(m, "to"));
                if (g == null || !s(m, "link").contains("verify")) throw new Fail(404, "This link is no longer valid");
                g.addProperty("email_verified", 1);
                return ok("Thank you, " + s(g, "email") + " is verified");
            }
            case "POST profile/document": return document(r, guest(r));
            case "POST token": {
                device(guest(r), r);
                return ok("Device registered");
            }
            case "POST checkin": {
                JsonObject g = guest(r), c = checkins.get(s(g, "email").toLowerCase());
                if (c == null) throw new Fail(404, "We have no check-in for " + s(g, "email") + "; please see the front desk");
                JsonObject res = ok("You are checked in to room " + s(c, "room"));
                res.add("checkin", Servers.pub(c));
                return res;
            }
            case "GET restaurant/filter": {
                String type = path.substring(path.lastIndexOf('/') + 1);
                JsonArray out = new JsonArray();
                for (JsonElement e : a(data, "restaurants"))
                    if (a(e.getAsJsonObject(), "services").contains(new JsonPrimitive(type))) out.add(e);
                return out;
            }
            case "GET menu/{id}": return restaurant(path.substring(5), null);
            case "POST coupon": return coupon(guest(r), restaurant(r.p("restaurantId"), null), r.p("code"), num(r.p("gross")));
            case "POST order": return order(r, guest(r));
            case "POST table": return table(r, guest(r));
            case "GET room": return data.get("rooms");
            case "GET gym": return data.get("gym");
            case "GET spa": return data.get("spa");
            case "POST spa": return spa(r, guest(r));
            case "GET meeting": return meetingRooms();
            case "POST meeting": return meeting(r, guest(r));
            case "GET convention": return data.get("conventions");
            case "POST convention": return convention(r, guest(r));
            case "GET amenities": checkin(r); return data.get("amenities");
            case "GET house_keeping": checkin(r); return data.get("housekeeping");
            case "POST amenities": return roomService(r, "AMENITIES", "amenities");
            case "POST house_keeping": return roomService(r, "HOUSEKEEPING", "housekeeping");
            case "POST cab": return cab(r, guest(r));
            case "POST requests": return requestHistory(guest(r), r.p("last_sync"));
            case "POST cancel": return cancel(guest(r), r.p("id"));
            case "GET feedbacks": return pendingRatings(optGuest(r));
            case "POST request/feedback": return rate(guest(r), r.json().getAsJsonObject());
            case "GET feedback": return data.get("feedback");
            case "POST feedback": return survey(r, guest(r));
            case "GET destination": return data.get("destination");
            case "GET events": return data.get("event_categories");
            case "GET geocode": {
                JsonObject place = place(r.header("location"));
                if (place == null) throw new Fail(404, "Unknown place");
                return obj("lat", d(place, "lat"), "lng", d(place, "lng"));
            }
            case "GET offers": return offers(optGuest(r));
            case "POST offers": return claimOffer(guest(r), r.json().getAsJsonObject());
            case "GET vouchers": return voucherList(guest(r));
            case "POST vouchers/claim": return claimVoucher(guest(r), r.p("id"), r.p("count"));
            case "GET points_history": return pointsHistory(guest(r));
            case "POST payment/initiate": return initiatePayment(guest(r), r);
            case "POST payment/loyalty": return loyaltyPayment(guest(r), r.json().getAsJsonObject());
            case "POST chat": {
                JsonObject g = guest(r);
                JsonObject in = r.type.contains("json") ? r.json().getAsJsonObject() : obj("text", r.p("text"), "room", r.p("room"));
                String room = "room_" + s(org, "id") + "_" + s(g, "email");
                guestMessage(room, s(g, "name"), s(in, "text"));
                return ok("Message sent");
            }
            default:
                throw new Fail(404, "No such endpoint: " + r.method + " /api/v1/" + path);
        }
    }

    // ---------------------------------------------------------------- guests

    private JsonObject signUp(Req r) {
        String name = r.p("name"), email = r.p("email"), provider = r.p("token_provider");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) throw new Fail(400, "Please enter a valid email");
        if (name == null || name.isEmpty()) throw new Fail(400, "Please enter your name");
        provider = provider == null || provider.isEmpty() ? "SIGN_UP" : provider.toUpperCase(Locale.ROOT);
        JsonObject g = find(guests, "email", email);
        if (!provider.equals("SIGN_UP")) {
            if (r.p("token") == null || r.p("token").isEmpty()) throw new Fail(401, "The " + provider.toLowerCase() + " sign-in gave no token");
            if (g != null) {
                device(g, r);
                return signedIn(g, "Welcome back, " + s(g, "name"));
            }
        } else {
            if (g != null) throw new Fail(409, "An account with " + email + " already exists; please sign in");
            if (r.p("password") == null || r.p("password").length() < 6) throw new Fail(400, "The password needs at least 6 characters");
        }
        JsonObject referrer = null;
        if (r.p("code") != null && !r.p("code").isEmpty()) {
            for (JsonElement e : guests)
                if (r.p("code").equalsIgnoreCase(s(e.getAsJsonObject().getAsJsonObject("guest_loyalty"), "referral_code")))
                    referrer = e.getAsJsonObject();
            if (referrer == null) throw new Fail(400, "The referral code " + r.p("code") + " is not valid");
        }
        g = newGuest(name, email, provider);
        if (provider.equals("SIGN_UP")) g.addProperty("_password", hash(r.p("password")));
        if (r.p("image") != null && !r.p("image").isEmpty()) g.addProperty("image", r.p("image"));
        if (r.p("dob") != null) g.addProperty("dob", r.p("dob"));
        if (referrer != null) g.addProperty("_referred_by", i(referrer, "id"));
        device(g, r);
        return signedIn(g, "Welcome, " + name);
    }

    private JsonObject newGuest(String name, String email, String provider) {
        JsonObject g = obj("id", ++nextId, "name", name, "email", email, "phone", "", "token", token(), "dob", "",
                "anniversary", "", "country_code", 0, "token_provider", provider, "image", "", "email_verified", provider.equals("SIGN_UP") ? 0 : 1,
                "phone_verified", 0);
        g.add("_history", new JsonArray());
        guests.add(g);
        return g;
    }

    private void device(JsonObject g, Req r) {
        if (r.p("fcm_id") != null) g.addProperty("_fcm_id", r.p("fcm_id"));
        if (r.p("unique_id") != null) g.addProperty("_unique_id", r.p("unique_id"));
    }

    private JsonObject signedIn(JsonObject g, String message) {
        JsonObject res = ok(message), u = user(g);
        // Sign-in reads the reply with Gson's default date format, so the tier's expiry stays out here.
        if (u.has("guest_loyalty")) u.getAsJsonObject("guest_loyalty").remove("expiry");
        res.add("guest", u);
        JsonObject c = checkins.get(s(g, "email").toLowerCase());
        if (c != null) res.add("checkin", Servers.pub(c));
        return res;
    }

    /** The guest as the app's User model reads it. */
    private JsonObject user(JsonObject g) {
        JsonObject u = Servers.pub(g);
        JsonObject l = u.getAsJsonObject("guest_loyalty");
        if (l != null) {
            JsonObject tier = tier(i(l, "tier_id")), next = tierNumbered(i(tier, "number") + 1);
            l.addProperty("next_tier_id", next == null ? 0 : i(next, "id"));
            l.addProperty("pointsAfterUpgrade", next == null ? 0 : Math.max(0, (long) d(next, "points_required") - earned(g)));
        }
        return u;
    }

    private JsonObject guest(Req r) {
        JsonObject g = optGuest(r);
        if (g == null) throw new Fail(401, "Please sign in first");
        return g;
    }

    private JsonObject optGuest(Req r) {
        String t = r.header("token");
        return t.isEmpty() ? null : find(guests, "token", t);
    }

    private JsonObject checkinOf(Req r) {
        String t = r.header("usertoken");
        for (JsonObject c : checkins.values()) if (!t.isEmpty() && t.equals(s(c, "token"))) return c;
        return null;
    }

    private JsonObject checkin(Req r) {
        JsonObject c = checkinOf(r);
        if (c == null) throw new Fail(403, "Please check in to use room services");
        return c;
    }

    JsonObject checkIn(String email, String rooms, int people) {
        JsonObject c = obj("room", rooms, "checkin", LocalDateTime.now().format(STAMP), "token", token(), "guests", people,
                "_email", email, "_id", ++nextId);
        checkins.put(email.toLowerCase(), c);
        return c;
    }

    private JsonObject profile(Req r, JsonObject g) {
        String email = r.p("email");
        for (String k : new String[]{"name", "dob", "anniversary"}) if (r.p(k) != null) g.addProperty(k, r.p(k));
        if (email != null && !email.equalsIgnoreCase(s(g, "email"))) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) throw new Fail(400, "Please enter a valid email");
            if (find(guests, "email", email) != null) throw new Fail(409, email + " belongs to another account");
            JsonObject c = checkins.remove(s(g, "email").toLowerCase());
            if (c != null) {
                c.addProperty("_email", email);
                checkins.put(email.toLowerCase(), c);
            }
            g.addProperty("email", email);
            g.addProperty("email_verified", 0);
        }
        if (email != null && i(g, "email_verified") == 0) {
            mail(s(g, "email"), "Verify your email", "/api/v1/profile/verify?code=");
            return ok("We have sent a verification link to " + s(g, "email"));
        }
        return ok("Your profile is saved");
    }

    private JsonObject document(Req r, JsonObject g) {
        byte[] file = r.files.get("document");
        if (file == null || file.length == 0) throw new Fail(400, "Please choose a document to upload");
        String t = r.fileTypes.get("document").toLowerCase(Locale.ROOT);
        String ext = t.endsWith(".pdf") || t.startsWith("application/pdf") ? "pdf"
                : t.matches("(?s).*(\\.png|image/png).*") ? "png" : t.matches("(?s).*(\\.jpe?g|image/jpe?g|\\.webp|image/).*") ? "jpg" : null;
        if (ext == null) throw new Fail(415, "Only pictures and PDF files can be uploaded");
        String name = "id-" + s(g, "id") + "-" + (++nextId) + "." + ext;
        uploads.put(name, file);
        JsonObject id = obj("url", "/uploads/" + name, "status", "PENDING", "format", ext.equals("pdf") ? "pdf" : "image",
                "type", r.p("type") == null ? "ID" : r.p("type"));
        g.add("photo_id", id);
        JsonObject res = ok("Your document is uploaded; the hotel will verify it shortly");
        res.add("photo_id", id);
        return res;
    }

    private void mail(String to, String subject, String link) {
        String code = token();
        mails.add(obj("to", to, "subject", subject, "code", code, "link", "https://backend.example" + link + code,
                "time", LocalDateTime.now().format(STAMP)));
    }

    // ---------------------------------------------------------------- loyalty

    private JsonObject tier(int id) {
        return find(a(data, "tiers"), "id", id);
    }

    private JsonObject tierNumbered(int number) {
        return find(a(data, "tiers"), "number", number);
    }

    /** Makes the guest a member at the first tier, with the sign-up points and the referrer's. */
    private void join(JsonObject g) {
        JsonObject first = tierNumbered(1), settings = org.getAsJsonObject("loyalty_settings");
        g.add("guest_loyalty", obj("points", 0, "referral_code", s(g, "name").replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT)
                + (1000 + RANDOM.nextInt(9000)), "spends", 0, "tier_id", i(first, "id")));
        history(g, "JOINED", 0, null, null, i(first, "id"));
        earn(g, (long) d(settings, "signup_points"), "Points for joining " + s(settings, "name"), 0, null);
        JsonObject referrer = g.has("_referred_by") ? find(guests, "id", i(g, "_referred_by")) : null;
        if (referrer != null && referrer.has("guest_loyalty"))
            earn(referrer, (long) d(settings, "referral_points"), "Points for referring " + s(g, "name"), 0, null);
    }

    private void history(JsonObject g, String type, long points, String reason, String requestType, int tierId) {
        String now = LocalDateTime.now().format(STAMP);
        g.getAsJsonArray("_history").add(obj("id", ++nextId, "type", type, "updated_at", now, "bill_date", now, "reason", reason,
                "amount", 0, "points", points, "request_type_name", requestType, "tier_id", tierId));
    }

    private long earned(JsonObject g) {
        long sum = 0;
        for (JsonElement e : g.getAsJsonArray("_history"))
            if (s(e.getAsJsonObject(), "type").equals("ADD")) sum += (long) d(e.getAsJsonObject(), "points");
        return sum;
    }

    /** Adds points (with the bill when there is one) and moves the guest up the tiers they now reach. */
    private void earn(JsonObject g, long points, String reason, double amount, String requestType) {
        JsonObject l = g.getAsJsonObject("guest_loyalty");
        if (l == null || points <= 0) return;
        l.addProperty("points", (long) d(l, "points") + points);
        history(g, "ADD", points, reason, requestType, i(l, "tier_id"));
        JsonObject last = g.getAsJsonArray("_history").get(g.getAsJsonArray("_history").size() - 1).getAsJsonObject();
        last.addProperty("amount", amount);
        for (JsonElement e : a(data, "tiers")) {
            JsonObject t = e.getAsJsonObject();
            if (i(t, "number") > i(tier(i(l, "tier_id")), "number") && earned(g) >= d(t, "points_required")) {
                l.addProperty("tier_id", i(t, "id"));
                history(g, "UPGRADE", 0, null, null, i(t, "id"));
            }
        }
    }

    private JsonObject pointsHistory(JsonObject g) {
        JsonArray h = new JsonArray();
        JsonArray all = g.getAsJsonArray("_history");
        long used = 0;
        for (int k = all.size() - 1; k >= 0; k--) {
            JsonObject e = all.get(k).getAsJsonObject();
            h.add(e);
            if (s(e, "type").matches("REDEEM|REMOVE")) used += (long) d(e, "points");
        }
        JsonObject l = user(g).getAsJsonObject("guest_loyalty");
        return obj("history", h, "currentPoints", l == null ? 0 : (long) d(l, "points"), "totalPoints", earned(g),
                "usedPoints", used, "pointsAfterUpgrade", l == null ? 0 : (long) d(l, "pointsAfterUpgrade"));
    }

    private JsonObject voucherList(JsonObject g) {
        JsonArray available = new JsonArray(), mine = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonElement e : a(data, "vouchers")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            LocalDate end = today.plusDays(i(v, "ends_in_days"));
            if (end.isBefore(today)) continue;
            v.remove("ends_in_days");
            v.addProperty("expiry", end.atTime(23, 59, 59).format(STAMP));
            v.addProperty("is_active", 1);
            available.add(v);
        }
        for (JsonElement e : vouchers) {
            JsonObject v = e.getAsJsonObject();
            if (i(v, "_guest") != i(g, "id")) continue;
            if (s(v, "status").equals("CLAIMED") && LocalDateTime.parse(s(v, "expiry"), STAMP).isBefore(LocalDateTime.now()))
                v.addProperty("status", "EXPIRED");
            mine.add(Servers.pub(v));
        }
        return obj("vouchers", available, "guest_vouchers", mine);
    }

    private JsonObject claimVoucher(JsonObject g, String id, String countText) {
        JsonObject v = find(a(data, "vouchers"), "id", id), l = g.getAsJsonObject("guest_loyalty");
        int count = (int) num(countText);
        if (v == null || i(v, "ends_in_days") < 0) throw new Fail(404, "This voucher is no longer offered");
        if (l == null) throw new Fail(403, "Please verify your phone number to join the program first");
        if (count < 1) throw new Fail(400, "Please choose how many vouchers to claim");
        if (!"ALL".equals(s(v, "availability")) && !("," + s(v, "tiers") + ",").contains("," + s(l, "tier_id") + ","))
            throw new Fail(403, "This voucher is not offered at your tier");
        int had = 0;
        for (JsonElement e : vouchers)
            if (i(e.getAsJsonObject(), "_guest") == i(g, "id") && i(e.getAsJsonObject(), "id") / 1000 == i(v, "id")) had++;
        if (i(v, "max_claimable") > 0 && had + count > i(v, "max_claimable"))
            throw new Fail(400, "You can claim at most " + i(v, "max_claimable") + " of these vouchers");
        long cost = (long) d(v, "points") * count, points = (long) d(l, "points");
        if (cost > points) throw new Fail(400, "You need " + cost + " points; you have " + points);
        l.addProperty("points", points - cost);
        l.addProperty("spends", (long) d(l, "spends") + cost);
        JsonArray made = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (int k = 0; k < count; k++) {
            JsonObject mine = v.deepCopy();
            mine.remove("ends_in_days");
            mine.addProperty("id", i(v, "id") * 1000 + had + k + 1);
            mine.addProperty("code", token().substring(0, 10).toUpperCase(Locale.ROOT));
            mine.addProperty("status", "CLAIMED");
            mine.addProperty("purchased_on", now.format(STAMP));
            mine.addProperty("expiry", now.plusDays(i(v, "validity")).format(STAMP));
            mine.addProperty("is_active", 1);
            mine.addProperty("request_type_name", "REDEEM");
            mine.addProperty("_guest", i(g, "id"));
            vouchers.add(mine);
            made.add(Servers.pub(mine));
        }
        history(g, "REDEEM", cost, count + " x " + s(v, "name"), null, i(l, "tier_id"));
        g.getAsJsonArray("_history").get(g.getAsJsonArray("_history").size() - 1).getAsJsonObject().addProperty("loyalty_voucher_id", s(v, "id"));
        JsonObject res = ok(count + " x " + s(v, "name") + " claimed; " + (points - cost) + " points left");
        res.add("vouchers", made);
        return res;
    }

    private JsonObject initiatePayment(JsonObject g, Req r) {
        if (!"LOYALTY".equals(r.p("type"))) throw new Fail(400, "Unknown payment type " + r.p("type"));
        JsonObject t = tier((int) num(r.p("tier_id"))), l = g.getAsJsonObject("guest_loyalty"), pay = data.getAsJsonObject("payment");
        if (i(org, "membership_enabled") != 1 || t == null || d(t, "price") <= 0) throw new Fail(400, "This tier cannot be bought");
        if (l == null) throw new Fail(403, "Please verify your phone number to join the program first");
        if (i(tier(i(l, "tier_id")), "number") >= i(t, "number")) throw new Fail(400, "You are already a " + s(tier(i(l, "tier_id")), "name") + " member");
        if (Math.abs(num(r.p("amount")) - d(t, "price")) > 0.005) throw new Fail(400, "The price of " + s(t, "name") + " is " + d(t, "price"));
        int id = ++nextId;
        TreeMap<String, String> p = new TreeMap<>();
        p.put("MID", s(pay, "mid"));
        p.put("ORDER_ID", "LOY" + id);
        p.put("CUST_ID", "GUEST" + s(g, "id"));
        p.put("INDUSTRY_TYPE_ID", s(pay, "industry"));
        p.put("CHANNEL_ID", s(pay, "channel"));
        p.put("TXN_AMOUNT", String.format(Locale.ROOT, "%.2f", d(t, "price")));
        p.put("WEBSITE", s(pay, "website"));
        p.put("CALLBACK_URL", "https://backend.example/api/v1/payment/callback?ORDER_ID=LOY" + id);
        p.put("EMAIL", s(g, "email"));
        p.put("MOBILE_NO", s(g, "phone"));
        p.put("CHECKSUMHASH", hash(s(pay, "key") + "|" + String.join("|", p.values())));
        JsonObject res = Servers.GSON.toJsonTree(p).getAsJsonObject();
        res.addProperty("request_id", id);
        payments.add(obj("request_id", id, "order", "LOY" + id, "tier_id", i(t, "id"), "amount", d(t, "price"), "_guest", i(g, "id"), "status", "INITIATED"));
        return res;
    }

    private JsonObject loyaltyPayment(JsonObject g, JsonObject in) {
        JsonObject p = find(payments, "request_id", s(in, "request_id"));
        if (p == null || i(p, "_guest") != i(g, "id")) throw new Fail(404, "Unknown payment");
        if (!s(p, "status").equals("INITIATED")) throw new Fail(409, "This payment is already settled");
        if (!"TXN_SUCCESS".equals(s(in, "STATUS")) || !s(p, "order").equals(s(in, "ORDERID"))
                || Math.abs(num(s(in, "TXNAMOUNT")) - d(p, "amount")) > 0.005) {
            p.addProperty("status", "FAILED");
            throw new Fail(402, "The payment did not go through");
        }
        p.addProperty("status", "PAID");
        p.addProperty("txn", s(in, "TXNID"));
        JsonObject l = g.getAsJsonObject("guest_loyalty");
        l.addProperty("tier_id", i(p, "tier_id"));
        l.addProperty("expiry", LocalDateTime.now().plusYears(1).format(STAMP));
        history(g, "UPGRADE", 0, null, null, i(p, "tier_id"));
        return ok("Congratulations! You are now a " + s(tier(i(p, "tier_id")), "name") + " member");
    }

    // ---------------------------------------------------------------- dining

    private JsonObject restaurant(String id, String service) {
        JsonObject rest = find(a(data, "restaurants"), "id", id);
        if (rest == null || service != null && !a(rest, "services").contains(new JsonPrimitive(service)))
            throw new Fail(404, "Unknown restaurant " + id);
        return rest;
    }

    /** Finds a variant in the menu: [product, variant]. */
    private JsonObject[] variant(JsonObject rest, int id) {
        for (JsonElement c : a(rest, "categories"))
            for (JsonElement p : a(c.getAsJsonObject(), "products"))
                for (JsonElement v : a(p.getAsJsonObject(), "variants"))
                    if (i(v.getAsJsonObject(), "id") == id) return new JsonObject[]{p.getAsJsonObject(), v.getAsJsonObject()};
        throw new Fail(404, "Item " + id + " is not on the menu of " + s(rest, "name"));
    }

    private JsonObject coupon(JsonObject g, JsonObject rest, String code, double gross) {
        JsonObject c = find(a(data, "coupons"), "code", code);
        if (c == null) return error("The coupon " + code + " is not valid");
        if (i(c, "expires_in_days") < 0) return error("The coupon " + code + " has expired");
        if (a(c, "restaurants").size() > 0 && !a(c, "restaurants").contains(new JsonPrimitive(i(rest, "id"))))
            return error("The coupon " + code + " does not apply at " + s(rest, "name"));
        if (gross < d(c, "min_order"))
            return error(String.format(Locale.ROOT, "Add items worth %.2f more to use %s", d(c, "min_order") - gross, code));
        int used = 0;
        for (JsonElement e : requests) {
            JsonObject q = e.getAsJsonObject();
            if (i(q, "_guest") == i(g, "id") && code.equalsIgnoreCase(s(q.getAsJsonObject("details"), "coupon"))
                    && !s(q, "status").endsWith("CANCELLED")) used++;
        }
        if (i(c, "max_uses") > 0 && used >= i(c, "max_uses")) return error("You have already used the coupon " + code);
        double off = "percentage".equals(s(c, "type")) ? gross * d(c, "value") / 100 : Math.min(d(c, "value"), gross);
        JsonObject res = ok(String.format(Locale.ROOT, "Coupon applied: you save %.2f", off));
        res.add("discount", obj("id", i(c, "id"), "name", s(c, "name"), "discount", String.format(Locale.ROOT, "%.2f", off),
                "type", s(c, "type"), "value", i(c, "value"), "claimed", used > 0 ? 1 : 0, "level", s(c, "level")));
        return res;
    }

    private JsonObject order(Req r, JsonObject g) {
        JsonObject in = r.json().getAsJsonObject();
        JsonObject rest = restaurant(s(in, "restaurantId"), "order");
        if (a(in, "products").size() == 0) throw new Fail(400, "Your cart is empty");
        double net = 0, tax = 0;
        JsonArray items = new JsonArray();
        for (JsonElement e : a(in, "products")) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject[] pv = variant(rest, i(sent, "id"));
            int qty = i(sent, "qty");
            if (qty < 1) throw new Fail(400, "Please choose a quantity for " + s(pv[0], "name"));
            net += d(pv[1], "price") * qty;
            tax += (d(pv[1], "mrp") - d(pv[1], "price")) * qty;
            items.add(obj("id", i(pv[1], "id"), "name", s(pv[0], "name"), "item", s(pv[0], "name"), "variant",
                    a(pv[0], "variants").size() == 1 ? "Default" : s(pv[1], "name"), "qty", qty, "price", d(pv[1], "price"),
                    "mrp", d(pv[1], "mrp"), "tax", d(pv[1], "tax"), "isVeg", pv[0].get("isVeg")));
        }
        if (Math.abs(net - d(in, "net")) > 0.01) throw new Fail(409, "The menu prices have changed; please refresh the menu");
        JsonObject details = obj("restaurant", s(rest, "name"), "order_details", items, "net", round2(net), "tax", round2(tax),
                "comment", s(in, "comment"), "payment_mode", "CASH", "packaging", 0, "delivery", 0, "discount", 0, "rounding", 0);
        String room = null;
        if (i(in, "room_no") > 0) {
            JsonObject c = checkins.get(s(g, "email").toLowerCase());
            room = s(in, "room_no");
            if (c == null || !List.of(s(c, "room").split("\\s*,\\s*")).contains(room)) throw new Fail(403, "Room " + room + " is not yours");
            details.addProperty("gross", round2(net + tax));
        } else {
            JsonObject loc = in.getAsJsonObject("location");
            if (loc == null || !loc.has("lat") || s(loc, "location") == null) throw new Fail(400, "Please enter your delivery address");
            double km = Servers.metres(d(loc, "lat"), d(loc, "lng"), d(org, "latitude"), d(org, "longitude")) / 1000;
            if (km > d(rest, "distance")) throw new Fail(400, String.format(Locale.ROOT,
                    "Sorry, %s delivers within %d km; this address is %.1f km away", s(rest, "name"), i(rest, "distance"), km));
            String code = s(in, "coupon");
            double discount = 0;
            if (code != null && !code.isEmpty()) {
                JsonObject check = coupon(g, rest, code, round2(net + tax + d(rest, "packaging")));
                if (!"success".equals(s(check, "status"))) throw new Fail(400, s(check, "message"));
                discount = d(in, "discount");
                JsonObject c = check.getAsJsonObject("discount");
                if (discount > d(c, "discount") + 0.01) throw new Fail(409, "The discount does not match the coupon " + code);
                if ("product".equals(s(c, "level"))) {
                    // As the cart: each line gets its share of the coupon and is taxed at its rate on the rest.
                    discount = 0;
                    tax = 0;
                    for (JsonElement e : items) {
                        double line = d(e.getAsJsonObject(), "price") * i(e.getAsJsonObject(), "qty");
                        double off = Math.min("percentage".equals(s(c, "type")) ? line * d(c, "value") / 100 : d(c, "value") * (line * 100 / net) / 100, line);
                        discount += off;
                        tax += (line - off) * d(e.getAsJsonObject(), "tax") / 100;
                    }
                    details.addProperty("tax", round2(tax));
                }
                details.addProperty("coupon", code);
            }
            double gross = Math.round(net + tax + d(rest, "packaging") - discount);
            double delivery = d(rest, "min_order") > 0 && gross < d(rest, "min_order") ? d(rest, "delivery") : 0;
            details.addProperty("packaging", d(rest, "packaging"));
            details.addProperty("discount", round2(discount));
            details.addProperty("rounding", round2(gross - (round2(net) + round2(tax) + d(rest, "packaging") - round2(discount))));
            details.addProperty("delivery", delivery);
            details.addProperty("gross", gross + delivery);
            details.addProperty("delivery_address", (s(loc, "house") == null ? "" : s(loc, "house") + ", ") + s(loc, "location"));
        }
        JsonObject q = request(g, "ORDER", room, null);
        q.add("details", details);
        return ok("Your order #" + s(q, "id") + " is placed with " + s(rest, "name"));
    }

    private JsonObject table(Req r, JsonObject g) {
        JsonObject in = r.json().getAsJsonObject(), rest = restaurant(s(in, "restaurantId"), "table");
        LocalDateTime at = future(s(in, "date"), s(in, "time"));
        LocalTime open = time(s(rest, "open")), close = time(s(rest, "close"));
        if (at.toLocalTime().isBefore(open) || at.toLocalTime().isAfter(close))
            throw new Fail(400, s(rest, "name") + " takes bookings from " + s(rest, "open") + " to " + s(rest, "close"));
        int people = i(in, "alacarte");
        JsonArray buffets = new JsonArray();
        String day = at.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH);
        for (JsonElement e : a(in, "buffets")) {
            JsonObject sent = e.getAsJsonObject();
            if (i(sent, "people") <= 0) continue;
            JsonObject b = find(a(rest, "buffets"), "id", i(sent, "id"));
            if (b == null) throw new Fail(404, "Unknown buffet " + s(sent, "id"));
            if (!s(b, "days").contains(day) || at.toLocalTime().isBefore(time(s(b, "start_time"))) || at.toLocalTime().isAfter(time(s(b, "end_time"))))
                throw new Fail(400, s(b, "name") + " is not served on " + day + " at " + at.format(TIME12));
            JsonObject booked = b.deepCopy();
            booked.addProperty("people", i(sent, "people"));
            buffets.add(booked);
            people += i(sent, "people");
        }
        if (people < 1) throw new Fail(400, "Please add at least one guest");
        JsonObject q = request(g, "TABLE", null, null);
        q.add("details", obj("restaurant", s(rest, "name"), "booked_at", at.format(MINUTE), "alacarte", i(in, "alacarte"), "buffets", buffets));
        return ok("Your table for " + people + " at " + s(rest, "name") + " is booked for " + at.format(UI_DATE) + ", " + at.format(TIME12));
    }

    // ---------------------------------------------------------------- bookings and requests

    private JsonObject spa(Req r, JsonObject g) {
        JsonObject in = r.json().getAsJsonObject();
        JsonObject pack = find(a(data.getAsJsonObject("spa"), "packages"), "id", s(in, "packageId"));
        if (pack == null) throw new Fail(404, "Unknown spa package");
        int people = i(in, "people");
        if (people < 1 || people > 10) throw new Fail(400, "A spa booking is for 1 to 10 people");
        LocalDateTime at = future(s(in, "date"), s(in, "time"));
        JsonObject q = request(g, "SPA", null, null), details = pack.deepCopy();
        details.addProperty("booked_at", at.format(MINUTE));
        details.addProperty("people", people);
        q.add("spa_details", details);
        q.add("details", obj("gross", d(pack, "price") * people, "booked_at", at.format(MINUTE)));
        return ok(s(pack, "name") + " is booked for " + people + " on " + at.format(UI_DATE) + " at " + at.format(TIME12));
    }

    private JsonArray meetingRooms() {
        JsonArray out = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonElement e : a(data, "meeting_rooms")) {
            JsonObject room = e.getAsJsonObject().deepCopy();
            JsonArray bookings = new JsonArray();
            for (JsonElement b : a(room, "booked")) {
                LocalDateTime start = today.plusDays(i(b.getAsJsonObject(), "day")).atTime(time(s(b.getAsJsonObject(), "start")));
                bookings.add(obj("startTime", start.format(MINUTE), "endTime", start.plusHours(i(b.getAsJsonObject(), "hours")).format(MINUTE)));
            }
            room.remove("booked");
            for (JsonElement q : requests) {
                JsonObject req = q.getAsJsonObject();
                if (!s(req, "request_type_name").equals("CONFERENCE") || s(req, "status").endsWith("CANCELLED") || i(req, "_room") != i(room, "id"))
                    continue;
                for (JsonElement t : a(req, "conference_details")) {
                    JsonObject slot = t.getAsJsonObject();
                    bookings.add(obj("startTime", LocalDateTime.parse(s(slot, "startTime"), STAMP).format(MINUTE),
                            "endTime", LocalDateTime.parse(s(slot, "endTime"), STAMP).format(MINUTE)));
                }
            }
            room.add("bookings", bookings);
            out.add(room);
        }
        return out;
    }

    /** Slots come as the WeekView events the app selected: a meeting room id and start/end texts. */
    private JsonObject meeting(Req r, JsonObject g) {
        JsonElement body = r.json();
        JsonArray slots = body.isJsonArray() ? body.getAsJsonArray() : arr(List.of(body));
        if (slots.size() == 0) throw new Fail(400, "Please select the slots to book");
        Map<Integer, JsonArray> byRoom = new TreeMap<>();
        JsonArray taken = meetingRooms();
        for (JsonElement e : slots) {
            JsonObject slot = e.getAsJsonObject();
            int roomId = 0;
            String start = null, end = null;
            for (Map.Entry<String, JsonElement> f : slot.entrySet()) {
                String k = f.getKey().toLowerCase(Locale.ROOT);
                if (!f.getValue().isJsonPrimitive()) continue;
                if (k.contains("room") && k.endsWith("id")) roomId = f.getValue().getAsInt();
                else if (k.contains("start")) start = f.getValue().getAsString();
                else if (k.contains("end")) end = f.getValue().getAsString();
            }
            JsonObject room = find(taken, "id", roomId);
            if (room == null || start == null || end == null) throw new Fail(400, "Each slot needs a meeting room and its start and end");
            LocalDateTime from = LocalDateTime.parse(start.trim().substring(0, 16), MINUTE), to = LocalDateTime.parse(end.trim().substring(0, 16), MINUTE);
            if (!to.isAfter(from) || from.isBefore(LocalDateTime.now().minusMinutes(10))) throw new Fail(400, "Slots must be in the future");
            for (JsonElement b : a(room, "bookings")) {
                LocalDateTime bs = LocalDateTime.parse(s(b.getAsJsonObject(), "startTime"), MINUTE), be = LocalDateTime.parse(s(b.getAsJsonObject(), "endTime"), MINUTE);
                if (from.isBefore(be) && bs.isBefore(to))
                    throw new Fail(409, s(room, "name") + " is already booked at " + from.format(MINUTE));
            }
            byRoom.computeIfAbsent(roomId, k -> new JsonArray()).add(obj("startTime", from.format(STAMP), "endTime", to.format(STAMP)));
        }
        StringBuilder names = new StringBuilder();
        for (Map.Entry<Integer, JsonArray> e : byRoom.entrySet()) {
            JsonObject room = find(taken, "id", e.getKey());
            JsonObject q = request(g, "CONFERENCE", null, s(room, "name"));
            q.addProperty("_room", e.getKey());
            q.add("conference_details", e.getValue());
            q.add("details", obj("booked_at", s(e.getValue().get(0).getAsJsonObject(), "startTime").substring(0, 16)));
            names.append(names.length() > 0 ? ", " : "").append(s(room, "name"));
        }
        return ok(slots.size() + (slots.size() == 1 ? " slot" : " slots") + " booked in " + names);
    }

    private JsonObject convention(Req r, JsonObject g) {
        JsonObject in = r.json().getAsJsonObject(), c = find(a(data, "conventions"), "id", s(in, "id"));
        if (c == null) throw new Fail(404, "Unknown venue");
        if (s(in, "event") == null || s(in, "event").isBlank()) throw new Fail(400, "Please tell us the occasion");
        int people = (int) num(s(in, "guests"));
        if (people < 1) throw new Fail(400, "Please tell us how many guests");
        if (people > i(c, "capacity")) throw new Fail(400, s(c, "name") + " holds up to " + i(c, "capacity") + " guests");
        LocalDate day = date(s(in, "date"));
        if (day.isBefore(LocalDate.now())) throw new Fail(400, "Please pick a date from today on");
        enquiries.add(obj("id", ++nextId, "venue", s(c, "name"), "event", s(in, "event"), "date", day.toString(), "guests", people,
                "comments", s(in, "comments"), "email", s(g, "email"), "name", s(g, "name")));
        return ok("Thank you! Our events team will contact you about " + s(in, "event") + " at " + s(c, "name"));
    }

    private JsonObject roomService(Req r, String type, String listKey) {
        JsonObject c = checkin(r), g = find(guests, "email", s(c, "_email"));
        if (g == null) throw new Fail(401, "Please sign in first");
        JsonObject in = r.json().getAsJsonObject();
        String room = s(in, "room_no");
        if (room == null || !List.of(s(c, "room").split("\\s*,\\s*")).contains(room)) throw new Fail(403, "Room " + room + " is not yours");
        JsonArray items = new JsonArray();
        for (JsonElement e : a(in, "roomServices")) {
            JsonObject sent = e.getAsJsonObject(), known = find(a(data, listKey), "id", i(sent, "id"));
            if (known == null) throw new Fail(404, "Unknown service " + s(sent, "id"));
            JsonObject item = obj("id", i(known, "id"), "name", s(known, "name"), "has_items", i(known, "has_items"));
            if (type.equals("HOUSEKEEPING")) {
                String when = s(sent, "serviceTime") == null ? "" : s(sent, "serviceTime").trim();
                if (!when.equalsIgnoreCase("now")) time(when);
                item.addProperty("serviceTime", when.isEmpty() ? "NOW" : when);
            } else if (i(known, "has_items") == 1) {
                JsonArray sub = new JsonArray();
                for (JsonElement x : a(sent, "items")) {
                    JsonObject si = x.getAsJsonObject(), k = find(a(known, "items"), "id", i(si, "id"));
                    if (k == null) throw new Fail(404, "Unknown item " + s(si, "id"));
                    if (i(si, "quantity") > 0) sub.add(obj("id", i(k, "id"), "name", s(k, "name"), "quantity", i(si, "quantity")));
                }
                if (sub.size() == 0) continue;
                item.add("items", sub);
            } else {
                if (i(sent, "quantity") < 1) continue;
                item.addProperty("quantity", i(sent, "quantity"));
            }
            items.add(item);
        }
        if (items.size() == 0) throw new Fail(400, "Please choose what you need");
        JsonObject q = request(g, type, room, null);
        q.add("details", obj("service_items", items, "comment", s(in, "comment")));
        return ok("Your request #" + s(q, "id") + " for room " + room + " is on its way");
    }

    private JsonObject cab(Req r, JsonObject g) {
        JsonObject in = r.json().getAsJsonObject();
        if (s(in, "place") == null || d(in, "latitude") == 0 && d(in, "longitude") == 0) throw new Fail(400, "Please pick a destination");
        int people = i(in, "people");
        if (people < 1 || people > 7) throw new Fail(400, "A cab takes 1 to 7 people");
        LocalDateTime at = future(s(in, "pickUpDate"), s(in, "pickUpTime"));
        double km = Servers.metres(d(in, "latitude"), d(in, "longitude"), d(org, "latitude"), d(org, "longitude")) / 1000;
        JsonObject q = request(g, "CAB", null, null), details = in.deepCopy();
        details.addProperty("pickUpDate", at.toLocalDate().toString());
        details.addProperty("pickUpTime", at.format(MINUTE));
        q.add("cab_details", details);
        q.add("details", obj("booked_at", at.format(MINUTE)));
        return ok(String.format(Locale.ROOT, "Your cab to %s (%.1f km) is booked for %s, %s", s(in, "place"), km, at.format(UI_DATE), at.format(TIME12)));
    }

    private JsonObject request(JsonObject g, String type, String room, String roomName) {
        String now = LocalDateTime.now().format(STAMP);
        JsonObject q = obj("id", ++nextId, "request_type_name", type, "status", "REQUESTED", "roomNum", room, "roomName", roomName,
                "created_at", now, "_guest", i(g, "id"), "_updated", now, "email", s(g, "email"));
        requests.add(q);
        return q;
    }

    private JsonArray requestHistory(JsonObject g, String lastSync) {
        JsonArray out = new JsonArray();
        for (int k = requests.size() - 1; k >= 0; k--) {
            JsonObject q = requests.get(k).getAsJsonObject();
            if (i(q, "_guest") == i(g, "id") && (lastSync == null || lastSync.isEmpty() || s(q, "_updated").compareTo(lastSync) >= 0))
                out.add(Servers.pub(q));
        }
        return out;
    }

    private JsonObject cancel(JsonObject g, String id) {
        JsonObject q = find(requests, "id", id);
        if (q == null || i(q, "_guest") != i(g, "id")) throw new Fail(404, "Unknown request " + id);
        if (!s(q, "status").matches("REQUESTED|CONFIRMED")) throw new Fail(409, "This request is " + s(q, "status").toLowerCase().replace('_', ' ') + " and can no longer be cancelled");
        status(q, "USER_CANCELLED");
        return ok("Your request #" + id + " is cancelled");
    }

    void status(JsonObject q, String status) {
        q.addProperty("status", status);
        q.addProperty("_updated", LocalDateTime.now().format(STAMP));
        if (status.matches("COMPLETED|DELIVERED") && NAMES.containsKey(s(q, "request_type_name"))) {
            JsonObject g = find(guests, "id", i(q, "_guest")), l = g.getAsJsonObject("guest_loyalty"), det = q.getAsJsonObject("details");
            double amount = d(det, "gross");
            for (JsonElement b : a(det, "buffets")) amount += d(b.getAsJsonObject(), "price") * i(b.getAsJsonObject(), "people");
            if (l != null)
                earn(g, (long) Math.floor(amount * d(tier(i(l, "tier_id")), "points_per_rupee")), null, amount, NAMES.get(s(q, "request_type_name")));
        }
    }

    private JsonArray pendingRatings(JsonObject g) {
        JsonArray out = new JsonArray();
        if (g == null) return out;
        for (JsonElement e : requests) {
            JsonObject q = e.getAsJsonObject();
            if (i(q, "_guest") == i(g, "id") && s(q, "status").matches("COMPLETED|DELIVERED") && !q.has("rating")
                    && s(q, "request_type_name").matches("CAB|TABLE|ORDER|SPA|CONFERENCE"))
                out.add(obj("id", i(q, "id"), "type", s(q, "request_type_name")));
        }
        for (JsonElement e : a(g, "_stays")) if (!e.getAsJsonObject().has("rating")) out.add(obj("id", i(e.getAsJsonObject(), "_id"), "type", "FEEDBACK"));
        return out;
    }

    private JsonObject rate(JsonObject g, JsonObject in) {
        JsonObject target = in.has("stay_feedback") && in.get("stay_feedback").getAsBoolean()
                ? find(a(g, "_stays"), "_id", s(in, "id")) : find(requests, "id", s(in, "id"));
        if (target == null || target.has("_guest") && i(target, "_guest") != i(g, "id")) throw new Fail(404, "Nothing to rate with id " + s(in, "id"));
        if (i(in, "rating") < 1 || i(in, "rating") > 5) throw new Fail(400, "Please rate from 1 to 5");
        target.addProperty("rating", i(in, "rating"));
        target.addProperty("comment", s(in, "text"));
        return ok("Thank you for rating us " + i(in, "rating") + " out of 5");
    }

    private JsonObject survey(Req r, JsonObject g) {
        JsonElement body = r.json();
        JsonArray answers = body.isJsonArray() ? body.getAsJsonArray() : arr(List.of(body));
        int n = 0;
        for (JsonElement e : answers) {
            JsonObject ans = e.getAsJsonObject(), question = null;
            for (JsonElement h : a(data, "feedback")) if (question == null) question = find(a(h.getAsJsonObject(), "questions"), "id", i(ans, "id"));
            if (question == null) throw new Fail(404, "Unknown question " + s(ans, "id"));
            if (i(ans, "rating") < 0 || i(ans, "rating") > 5) throw new Fail(400, "Ratings go from 1 to 5");
            surveys.add(obj("email", s(g, "email"), "question", s(question, "question"), "rating", i(ans, "rating"), "text", s(ans, "text")));
            n++;
        }
        if (n == 0) throw new Fail(400, "Please answer at least one question");
        return ok("Thank you for your " + n + (n == 1 ? " answer" : " answers") + ", " + s(g, "name"));
    }

    private JsonArray offers(JsonObject g) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a(data, "offers")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (i(o, "ends_in_days") < 0) continue;
            o.addProperty("end", LocalDate.now().plusDays(i(o, "ends_in_days")).format(UI_DATE));
            o.remove("ends_in_days");
            o.addProperty("claimed", g != null && claimOf(g, i(o, "id")) != null);
            out.add(o);
        }
        return out;
    }

    private JsonObject claimOf(JsonObject g, int offer) {
        for (JsonElement e : claims)
            if (i(e.getAsJsonObject(), "offer") == offer && i(e.getAsJsonObject(), "guest") == i(g, "id")) return e.getAsJsonObject();
        return null;
    }

    private JsonObject claimOffer(JsonObject g, JsonObject in) {
        JsonObject o = find(a(data, "offers"), "id", s(in, "id"));
        if (o == null || i(o, "ends_in_days") < 0) throw new Fail(404, "This offer has ended");
        if ("info".equals(s(o, "type"))) throw new Fail(400, "This offer needs no claim");
        if (claimOf(g, i(o, "id")) != null) throw new Fail(409, "You have already claimed this offer");
        int taken = 0;
        for (JsonElement e : claims) if (i(e.getAsJsonObject(), "offer") == i(o, "id")) taken++;
        if (i(o, "max") > 0 && taken >= i(o, "max")) throw new Fail(410, "Sorry, this offer is fully claimed");
        JsonObject answers = new JsonObject();
        for (JsonElement f : a(o, "fields")) {
            JsonObject field = f.getAsJsonObject(), sent = find(a(in, "fields"), "id", i(field, "id"));
            String value = sent == null ? "" : s(sent, "value");
            if (field.get("isMandatory").getAsBoolean() && (value == null || value.isBlank())) throw new Fail(400, "Please fill in " + s(field, "field"));
            answers.addProperty(s(field, "field"), value);
        }
        claims.add(obj("offer", i(o, "id"), "name", s(o, "name"), "guest", i(g, "id"), "email", s(g, "email"), "answers", answers,
                "time", LocalDateTime.now().format(STAMP)));
        return ok("Thank you, " + s(g, "name") + "! We have your request for " + s(o, "name"));
    }

    // ---------------------------------------------------------------- events search

    private JsonObject events(Req r) {
        if (r.p("accessToken") == null || r.p("accessToken").isEmpty()) throw new Fail(401, "Please give an access token");
        String query = r.p("query") == null ? "" : r.p("query");
        double lat = num(r.p("lat")), lng = num(r.p("lng")), distance = r.p("distance") == null ? 5000 : num(r.p("distance"));
        List<JsonObject> found = new ArrayList<>();
        DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        for (JsonElement e : a(data, "events")) {
            JsonObject ev = e.getAsJsonObject(), loc = ev.getAsJsonObject("venue").getAsJsonObject("location");
            double m = Servers.metres(lat, lng, d(loc, "latitude"), d(loc, "longitude"));
            if (!query.equalsIgnoreCase(s(ev, "category")) || m > distance) continue;
            LocalDateTime start = LocalDate.now().plusDays(i(ev, "in_days")).atTime(time(s(ev, "start")));
            JsonObject out = ev.deepCopy();
            out.remove("in_days");
            out.remove("start");
            out.remove("hours");
            out.addProperty("startTime", start.atZone(java.time.ZoneId.systemDefault()).format(iso));
            out.addProperty("endTime", start.plusMinutes((long) (d(ev, "hours") * 60)).atZone(java.time.ZoneId.systemDefault()).format(iso));
            out.addProperty("distance", String.valueOf(Math.round(m)));
            out.addProperty("timeFromNow", ChronoUnit.SECONDS.between(LocalDateTime.now(), start));
            found.add(out);
        }
        String sort = r.p("sort") == null ? "venue" : r.p("sort");
        found.sort((x, y) -> switch (sort) {
            case "distance" -> Double.compare(d(x, "distance"), d(y, "distance"));
            case "time" -> Double.compare(d(x, "timeFromNow"), d(y, "timeFromNow"));
            default -> s(x.getAsJsonObject("venue"), "name").compareToIgnoreCase(s(y.getAsJsonObject("venue"), "name"));
        });
        return obj("events", arr(found), "metadata", obj("events", found.size()));
    }

    // ================================================================ the hotel side

    private synchronized JsonElement hotel(Req r, String path) {
        switch (r.method + " " + path) {
            case "POST reset": reset(); return ok("State reset");
            case "POST gateway": {
                // down=a,b: API paths starting with a or b get a 502 page; stall=...: held for up to a minute; "" clears
                if (r.p("down") != null) gatewayDown = r.p("down");
                if (r.p("stall") != null) gatewayStall = r.p("stall");
                return ok("Gateway set");
            }
            case "POST checkin": {
                if (r.p("email") == null || r.p("room") == null) throw new Fail(400, "email and room, please");
                JsonObject c = checkIn(r.p("email"), r.p("room"), r.p("guests") == null ? 1 : (int) num(r.p("guests")));
                return obj("status", "success", "checkin", Servers.pub(c));
            }
            case "POST checkout": {
                JsonObject c = checkins.remove(String.valueOf(r.p("email")).toLowerCase());
                JsonObject g = find(guests, "email", r.p("email"));
                if (c == null) throw new Fail(404, "No check-in for " + r.p("email"));
                if (g != null) {
                    if (!g.has("_stays")) g.add("_stays", new JsonArray());
                    g.getAsJsonArray("_stays").add(obj("_id", i(c, "_id"), "room", s(c, "room")));
                }
                return ok("Checked out");
            }
            case "POST requests": {
                JsonObject q = find(requests, "id", r.p("id"));
                if (q == null) throw new Fail(404, "Unknown request " + r.p("id"));
                if (!String.valueOf(r.p("status")).matches("REQUESTED|CONFIRMED|DISPATCHED|DELIVERED|COMPLETED|ADMIN_CANCELLED"))
                    throw new Fail(400, "Unknown status " + r.p("status"));
                status(q, r.p("status"));
                return Servers.pub(q);
            }
            case "POST document": {
                JsonObject g = find(guests, "email", r.p("email"));
                if (g == null || !g.has("photo_id")) throw new Fail(404, "No document from " + r.p("email"));
                g.getAsJsonObject("photo_id").addProperty("status", r.p("status"));
                return user(g);
            }
            case "POST vouchers/redeem": {
                JsonObject v = find(vouchers, "code", r.p("code"));
                if (v == null || !s(v, "status").equals("CLAIMED")) throw new Fail(404, "No valid voucher " + r.p("code"));
                v.addProperty("status", "USED");
                v.addProperty("redeemed_on", LocalDateTime.now().format(STAMP));
                return Servers.pub(v);
            }
            case "POST points": {
                JsonObject g = find(guests, "email", r.p("email"));
                if (g == null || !g.has("guest_loyalty")) throw new Fail(404, "No member " + r.p("email"));
                earn(g, (long) num(r.p("points")), r.p("reason"), num(r.p("amount")), null);
                return user(g);
            }
            case "POST chat": {
                if (r.p("room") == null || r.p("text") == null || r.p("text").isBlank()) throw new Fail(400, "room and text, please");
                JsonObject m = obj("room", r.p("room"), "text", r.p("text"), "from", "hotel", "username", s(org, "name"),
                        "time", LocalDateTime.now().format(STAMP), "delivered", false);
                messages.add(m);
                if (chat != null) chat.deliver(r.p("room"));
                return m;
            }
            case "POST chat/typing": {
                if (chat != null) chat.typing(r.p("room"), s(org, "name"), !"false".equals(r.p("typing")));
                return ok("Sent");
            }
            case "GET guests": {
                JsonArray out = new JsonArray();
                for (JsonElement g : guests) out.add(user(g.getAsJsonObject()));
                return out;
            }
            default: {
                // GET requests, mail, enquiries, surveys, claims, payments, vouchers, chat; filtered by ?email= or ?room=
                if (!r.method.equals("GET") || !lists.containsKey(path)) throw new Fail(404, "No such hotel call: " + r.method + " /hotel/" + path);
                JsonArray out = new JsonArray();
                for (JsonElement e : lists.get(path)) {
                    JsonObject o = e.getAsJsonObject();
                    if ((r.p("email") == null || r.p("email").equalsIgnoreCase(s(o, "to")) || r.p("email").equalsIgnoreCase(s(o, "email")))
                            && (r.p("room") == null || r.p("room").equals(s(o, "room")))) out.add(o);
                }
                return out;
            }
        }
    }

    // ---------------------------------------------------------------- chat state (used by Chat)

    synchronized void guestMessage(String room, String username, String text) {
        if (text == null || text.isBlank()) throw new Fail(400, "An empty message");
        messages.add(obj("room", room, "text", text, "from", "guest", "username", username, "time", LocalDateTime.now().format(STAMP), "delivered", true));
    }

    /** The hotel's messages for the room not yet delivered; marks them delivered. */
    synchronized List<JsonObject> undelivered(String room) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (room.equals(s(m, "room")) && !m.get("delivered").getAsBoolean()) {
                m.addProperty("delivered", true);
                out.add(m);
            }
        }
        return out;
    }

    boolean knownRoom(String room) {
        return room != null && room.startsWith("room_" + s(org, "id") + "_");
    }

    // ---------------------------------------------------------------- small helpers

    JsonObject place(String placeId) {
        JsonObject p = find(a(data, "places"), "place_id", placeId);
        return p != null ? p : find(a(data, "cities"), "place_id", placeId);
    }

    static JsonObject ok(String message) {
        return obj("status", "success", "message", message);
    }

    static JsonObject error(String message) {
        return obj("status", "error", "message", message);
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Not a number: " + s);
        }
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static LocalDate date(String s) {
        if (s != null) for (String f : new String[]{"d MMM yyyy", "d MMMM yyyy", "yyyy-MM-dd", "d/M/yyyy", "MMM d, yyyy"}) {
            try {
                return LocalDate.parse(s.trim(), new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(f).toFormatter(Locale.ENGLISH));
            } catch (Exception ignored) {
            }
        }
        throw new Fail(400, "Please pick a valid date (" + s + ")");
    }

    /** Reads "07:30 PM", "7:30 pm", "19:30" or "19:30:00". */
    static LocalTime time(String s) {
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})(?::\\d{2})?\\s*([AaPp])?").matcher(s == null ? "" : s);
        if (!m.find()) throw new Fail(400, "Please pick a valid time (" + s + ")");
        int h = Integer.parseInt(m.group(1));
        if (m.group(3) != null) h = h % 12 + (m.group(3).equalsIgnoreCase("p") ? 12 : 0);
        return LocalTime.of(h % 24, Integer.parseInt(m.group(2)));
    }

    /** The date and time, which must not lie more than ten minutes in the past. */
    static LocalDateTime future(String date, String time) {
        LocalDateTime at = LocalDateTime.of(date(date), time(time));
        if (at.isBefore(LocalDateTime.now().minusMinutes(10))) throw new Fail(400, "Please pick a time in the future");
        return at;
    }

    /** Turns the data's site paths ("/images/x.png") into the full URLs the app loads. */
    static JsonElement expand(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(expand(x));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) out.add(x.getKey(), expand(x.getValue()));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("/(images|docs|uploads)/.*"))
            return new JsonPrimitive("https://backend.example" + e.getAsString());
        return e;
    }
}
