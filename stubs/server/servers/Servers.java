/*
 * Stands in for the hosts the app calls (the setting in stubs/hosts points them at loopback):
 * https://backend.example (the hotel's API under /api/v1/, /fbevents/events, the hotel side under
 * /hotel/, images, documents and uploads), https://maps.googleapis.com (places, photos, time zones),
 * https://portal.example (FAQ and terms), http://api.openweathermap.org (weather) on the address the hosts file gives them (127.0.0.1), and
 * https://chat-server.example (Socket.IO) on its own address (127.0.0.2). Every reply is worked out from the request
 * and the state, which starts from the sample hotel in stubs/server/hotel.json.
 * Tests: Servers.start() (idempotent; one set of servers a JVM), Servers.reset() (back to the data
 * file), Servers.stop(); Servers.call(...) for the hotel side's calls. main(): the start command.
 * The certificate for the five names is made with keytool at the first start, in the folder of
 * -Djavax.net.ssl.trustStore (else target/stubs-tls), which the JVM then trusts.
 */
package servers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Servers {

    static final String PASS = "changeit";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final String[] NAMES = {"backend.example", "maps.googleapis.com", "api.openweathermap.org",
            "chat-server.example", "portal.example"};

    private static volatile Servers running;

    private final Backend backend = new Backend();
    private final Places places = new Places(backend);
    private ExecutorService pool;
    private HttpsServer https;
    private HttpServer http;
    private Chat chat;

    /** Starts the servers unless they already run in this JVM; waits while another JVM holds the ports. */
    public static synchronized void start() {
        if (running != null) return;
        long deadline = System.currentTimeMillis() + 300_000;
        while (true) {
            Servers servers = new Servers();
            try {
                servers.open();
                running = servers;
                return;
            } catch (BindException e) {
                servers.close();
                // Another class loader of this JVM (a second Robolectric sandbox) may hold them.
                if (ping() == ProcessHandle.current().pid()) return;
                if (System.currentTimeMillis() > deadline) throw new IllegalStateException("Ports 443/80 stay busy", e);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (Exception e) {
                servers.close();
                throw new IllegalStateException("The replacement servers did not start", e);
            }
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        } else if (ping() == ProcessHandle.current().pid()) {
            call("POST", "https://backend.example/hotel/stop", "");
        }
    }

    /** Forgets every guest, request and message: the state is the data file's again. */
    public static synchronized void reset() {
        if (running != null) running.backend.reset();
        else call("POST", "https://backend.example/hotel/reset", "");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Replacement servers up: " + String.join(", ", NAMES));
        Runtime.getRuntime().addShutdownHook(new Thread(Servers::stop));
        while (running != null) Thread.sleep(500);
    }

    private void open() throws Exception {
        SSLContext[] tls = tls();
        backend.reset();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("backend.example"), 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls[0]));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.openweathermap.org"), 80), 64);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        chat = new Chat(backend);
        chat.start();
        backend.chat = chat;
    }

    private void close() {
        if (chat != null) chat.stop();
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex);
            if (req.host.equals("backend.example") && req.path.equals("/hotel/stop")) {
                new Thread(Servers::stop).start();
                res = Res.ok(Backend.ok("Stopping"));
            } else if (req.host.equals("backend.example") && req.path.equals("/hotel/ping")) {
                res = Res.ok(obj("pid", ProcessHandle.current().pid()));
            } else {
                res = req.host.equals("backend.example") ? backend.handle(req) : places.handle(req);
            }
        } catch (Fail f) {
            // A Fail from any host, the map and weather ones included, comes back with its own
            // HTTP code and a body of the form {"status":"error","message":...}. The public Places
            // and Time Zone web services report most request errors differently: with HTTP 200 and
            // a status such as INVALID_REQUEST in the body. Client code that reads only that
            // status field therefore sees other replies here than from those services.
            res = new Res(f.code, "application/json; charset=utf-8", GSON.toJson(Backend.error(f.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            res = new Res(500, "application/json; charset=utf-8", GSON.toJson(Backend.error("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    // ---------------------------------------------------------------- TLS

    static Path trustStore() {
        String t = System.getProperty("javax.net.ssl.trustStore");
        return t != null ? Path.of(t) : Path.of("target", "stubs-tls", "trust.p12");
    }

    /** [server context, client context]; makes the keystores with keytool when they are missing. */
    static synchronized SSLContext[] tls() throws Exception {
        Path trust = trustStore(), dir = trust.toAbsolutePath().getParent(), key = dir.resolve("server.p12");
        if (!Files.exists(key) || !Files.exists(trust)) {
            Files.createDirectories(dir);
            Files.deleteIfExists(key);
            Files.deleteIfExists(trust);
            Path cer = dir.resolve("stubs.cer");
            StringBuilder san = new StringBuilder("SAN=");
            for (String n : NAMES) san.append(san.length() > 4 ? "," : "").append("dns:").append(n);
            // The public hosts present certificates from a public authority, while this key pair
            // is self-signed for all five names at once. It is accepted only where the generated
            // trust store is in force, through -Djavax.net.ssl.trustStore or the default context
            // that tls() sets. A client that uses the JDK's standard trust store refuses the
            // handshake.
            keytool("-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=backend.example", "-ext", san.toString(), "-keystore", key.toString(),
                    "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
            keytool("-exportcert", "-rfc", "-alias", "stubs", "-keystore", key.toString(), "-storepass", PASS, "-file", cer.toString());
            keytool("-importcert", "-noprompt", "-alias", "stubs", "-file", cer.toString(), "-keystore", trust.toString(),
                    "-storetype", "PKCS12", "-storepass", PASS);
        }
        // SunJSSE throughout: Robolectric puts Conscrypt first, whose trust manager fails on SunJSSE sockets.
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(key)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASS.toCharArray());
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);
        // SunJSSE reads its key-exchange groups once, through the providers in force at that moment;
        // Conscrypt, which Robolectric puts first, cannot give it EC parameters. So: without it.
        java.security.Provider top = java.security.Security.getProviders()[0];
        boolean conscrypt = top.getName().equals("Conscrypt");
        if (conscrypt) java.security.Security.removeProvider(top.getName());
        try {
            server.createSSLEngine();
        } finally {
            if (conscrypt) java.security.Security.insertProviderAt(top, 1);
        }
        KeyStore ts = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(trust)) {
            ts.load(in, PASS.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ts);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            // Run without the setting (e.g. main from an IDE): this JVM trusts the servers all the same.
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        }
        return new SSLContext[]{server, client};
    }

    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---------------------------------------------------------------- calls (hotel side, tests)

    /**
     * One HTTP(S) call with this JVM's hosts file and the servers' certificate, e.g. the hotel's
     * answer in a chat: call("POST", "https://backend.example/hotel/chat", "room=...&text=Hello").
     * A body starting with { or [ goes as JSON, any other as a form. Returns the reply's body.
     */
    public static String call(String method, String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (c instanceof HttpsURLConnection) ((HttpsURLConnection) c).setSSLSocketFactory(tls()[1].getSocketFactory());
            c.setRequestMethod(method);
            c.setConnectTimeout(5000);
            c.setReadTimeout(20000);
            if (body != null && !method.equals("GET")) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", body.startsWith("{") || body.startsWith("[")
                        ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=UTF-8");
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(method + " " + url, e);
        }
    }

    /** The pid of the JVM whose servers answer, or -1 when none answers. */
    private static long ping() {
        try {
            return JsonParser.parseString(call("GET", "https://backend.example/hotel/ping", null))
                    .getAsJsonObject().get("pid").getAsLong();
        } catch (Exception e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- requests and replies

    /** A request as read: host without port, path, query and body parameters, JSON body, parts. */
    static final class Req {
        final String method, host, path, type;
        final Headers headers;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileTypes = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = (h == null ? "" : h.replaceFirst(":\\d+$", "")).toLowerCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            String t = headers.getFirst("Content-Type");
            type = t == null ? "" : t.toLowerCase(Locale.ROOT);
            form(ex.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8));
            else if (type.startsWith("multipart/form-data")) multipart(t.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** Splits a multipart body: text parts become parameters, file parts files. */
        private void multipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String head = part.substring(0, end);
                String content = part.substring(end + 4).replaceFirst("\r\n$", "");
                String name = head.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.toLowerCase(Locale.ROOT).contains("filename=")) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    String ct = head.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
                    String fn = head.replaceFirst("(?is).*filename=\"([^\"]*)\".*", "$1");
                    fileTypes.put(name, (ct.equals(head) ? "" : ct.trim()) + ";" + fn);
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        String p(String k) {
            String v = params.get(k);
            return v == null ? null : v.trim();
        }

        String header(String k) {
            String v = headers.getFirst(k);
            return v == null ? "" : v.trim();
        }

        JsonElement json() {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new Fail(400, "The request body is not JSON");
            }
        }
    }

    record Res(int code, String type, byte[] body) {
        static Res ok(JsonElement json) {
            return json(200, json);
        }

        static Res json(int code, JsonElement json) {
            return new Res(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Res html(int code, String html) {
            return new Res(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Ends a request with an HTTP error whose body is {"status":"error","message":...}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- JSON and files

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        return new JsonPrimitive(v.toString());
    }

    /** A copy without the server's own "_" keys. */
    static JsonObject pub(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) out.add(e.getKey(), e.getValue().deepCopy());
        return out;
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(el(i));
        return a;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (Exception x) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) {
        return (int) Math.round(d(o, k));
    }

    static JsonArray a(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject find(JsonArray list, String key, Object value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.toString().equalsIgnoreCase(s(o, key))) return o;
        }
        return null;
    }

    /** The great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A placeholder picture: one solid shape of a colour taken from the name, on a lighter ground. */
    static Res png(String name, int w, int h) {
        w = Math.max(16, Math.min(w, 1600));
        h = Math.max(16, Math.min(h, 1600));
        int hue = Math.abs(name.hashCode()) % 360;
        int fg = java.awt.Color.HSBtoRGB(hue / 360f, 0.55f, 0.75f), bg = java.awt.Color.HSBtoRGB(hue / 360f, 0.18f, 0.97f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int r = Math.min(w, h) / 3;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, (x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2) <= r * r ? fg : bg);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Res(200, "image/png", out.toByteArray());
    }

    /** A one-page PDF carrying the given lines. */
    static Res pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 60 760 Td 22 TL");
        for (String l : lines) text.append(" (").append(l.replaceAll("[()\\\\]", "")).append(") '");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int n = 0; n < objs.length; n++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(n + 1).append(" 0 obj\n").append(objs[n]).append("\nendobj\n");
        }
        int at = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        return new Res(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    static JsonObject readData() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        Path p = Path.of(System.getProperty("stubs.data", hosts != null ? Path.of(hosts).toAbsolutePath().getParent().resolve("server/hotel.json").toString()
                : "stubs/server/hotel.json"));
        try {
            return JsonParser.parseString(Files.readString(p)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("No data file at " + p.toAbsolutePath(), e);
        }
    }
}
