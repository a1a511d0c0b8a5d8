// Stands for the app's own server (the *.service.example hosts of app/core/AppConfig and the image
// hosts of app/core/IntroHelper and app/ui/IntroScreen), which cannot be had here. It listens on
// port 443 (HTTPS, key pair made at build time in target/server/keystore.p12) of the loopback
// address that -Djdk.net.hosts.file (target/server/hosts)
// gives the app's host names, so the app reaches it by name. It keeps what
// the app sends and answers from that and from its data files in stubs/server/data/.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /** Where the data files are, relative to the project directory (the working directory). */
    public static final String DATA_DIR = "stubs/server/data";
    public static final String KEYSTORE = "target/server/keystore.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    /** Every host name of the app maps to one loopback address in the hosts file; this one's. */
    private static final String BIND_HOST = "td1.service.example";

    /** The auth code's name, as a form field or a header (AppUtils.addDeviceInfoParams). */
    public static final String AUTH_CODE_KEY = "Authorization4SS";
    /** The store server's key header (AppUtils.sendWithAuthKey). */
    public static final String STORE_KEY_HEADER = "AuthorizationKey";

    /** Another class loader's running copy of this server leaves its stop hook here. */
    private static final String STOP_HOOK = "server.StandInServer.stop";

    private static HttpsServer https;
    private static ExecutorService executor;
    private static final Runnable stopHook = StandInServer::stop;

    // data files
    private static JsonObject menu;
    private static JsonArray clubs;
    private static JsonObject stores;
    private static JsonObject appVersions;
    private static JsonObject phoneRules;
    private static Set<String> appHashes;
    private static Set<String> images;
    /** Data file contents a test gives for the next start, by file name. */
    private static final Map<String, String> nextData = new LinkedHashMap<>();

    // kept state
    private static final Object lock = new Object();
    private static final List<Map<String, String>> requests = new ArrayList<>();
    private static final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> friends = new LinkedHashMap<>();
    private static final List<Upload> uploads = new ArrayList<>();
    private static final List<JsonObject> reports = new ArrayList<>();
    private static final List<Map<String, String>> activities = new ArrayList<>();
    private static final List<Map<String, String>> clubVisits = new ArrayList<>();
    private static final List<String> imageFetches = new ArrayList<>();
    /** Orders activities and club visits. */
    private static long seq;

    /** One uploaded file with the form fields that came with it. */
    public static class Upload {
        public final Map<String, String> fields;
        public final String fieldName;
        public final String fileName;
        public final byte[] data;

        Upload(Map<String, String> fields, FormParser.FilePart part) {
            this.fields = fields;
            this.fieldName = part.fieldName;
            this.fileName = part.fileName;
            this.data = part.data;
        }
    }

    /** Starts the listener with fresh state and the data files loaded; does nothing if running. */
    public static synchronized void start() {
        if (https != null) return;
        Object other = System.getProperties().get(STOP_HOOK);
        if (other instanceof Runnable && other != stopHook) {
            ((Runnable) other).run();
        }
        try {
            loadData();
            nextData.clear();
            clearState();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                ks.load(in, KEYSTORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, KEYSTORE_PASSWORD);
            // The first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters
            // SunJSSE's server side cannot start with.
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            // The address the hosts file (-Djdk.net.hosts.file) gives the app's host names.
            InetAddress address = InetAddress.getByName(BIND_HOST);
            https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StandInServer::handle);
            https.setExecutor(executor);
            https.start();
            System.getProperties().put(STOP_HOOK, stopHook);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    /** Stops the listener; does nothing if not running. The kept state stays readable. */
    public static synchronized void stop() {
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
        https = null;
        executor = null;
        System.getProperties().remove(STOP_HOOK, stopHook);
    }

    public static synchronized boolean isRunning() {
        return https != null;
    }

    // --- kept state, as copies -------------------------------------------------------------

    /** The fields of every request to native.html (form or multipart), in the order received. */
    public static List<Map<String, String>> requests() {
        synchronized (lock) { return new ArrayList<>(requests); }
    }

    /** reg_device fields by device_key (a device that registers again replaces its entry). */
    public static Map<String, Map<String, String>> registrations() {
        synchronized (lock) { return new LinkedHashMap<>(registrations); }
    }

    /** friend_add: the friends of a user idx, phone to name. */
    public static Map<String, String> friends(String userIdx) {
        synchronized (lock) {
            Map<String, String> f = friends.get(userIdx);
            return f == null ? Collections.emptyMap() : new LinkedHashMap<>(f);
        }
    }

    /** The image files fetched, as URLs. */
    public static List<String> imageFetches() {
        synchronized (lock) { return new ArrayList<>(imageFetches); }
    }

    public static List<Upload> uploads() {
        synchronized (lock) { return new ArrayList<>(uploads); }
    }

    /** The error reports received (each a report object of the posted array). */
    public static List<JsonObject> reports() {
        synchronized (lock) { return new ArrayList<>(reports); }
    }

    /** save_user_activity: user_idx, time and seq (the order among activities and visits). */
    public static List<Map<String, String>> activities() {
        synchronized (lock) { return new ArrayList<>(activities); }
    }

    /** app_welcome_club: useridx, clubidx, date, joined ("true" when welcomed) and seq. */
    public static List<Map<String, String>> clubVisits() {
        synchronized (lock) { return new ArrayList<>(clubVisits); }
    }

    // --- data files --------------------------------------------------------------------------

    /** For a test: the next start reads this content in place of the data file name. */
    public static synchronized void replaceDataForNextStart(String name, String content) {
        nextData.put(name, content);
    }

    private static void loadData() throws IOException {
        menu = read("menu.json").getAsJsonObject();
        clubs = read("clubs.json").getAsJsonArray();
        stores = read("stores.json").getAsJsonObject();
        appVersions = read("app_versions.json").getAsJsonObject();
        phoneRules = read("phone_rules.json").getAsJsonObject();
        appHashes = new LinkedHashSet<>();
        for (JsonElement e : read("app_hashes.json").getAsJsonArray()) {
            appHashes.add(e.getAsString().toUpperCase());
        }
        // The image files the data names: intro sets on image.cdn.example, ads on images.example.
        images = new LinkedHashSet<>();
        for (JsonElement e : menu.getAsJsonArray("loading_image")) {
            for (String k : new String[] {"logo_image", "text_image", "background_image"}) {
                JsonElement p = e.getAsJsonObject().get(k);
                if (p != null && !p.getAsString().isEmpty()) images.add(p.getAsString());
            }
        }
        for (JsonElement e : JsonParser.parseString(menu.get("advList").getAsString()).getAsJsonArray()) {
            images.add(e.getAsJsonObject().get("ads_file").getAsString());
        }
    }

    private static JsonElement read(String name) throws IOException {
        if (nextData.containsKey(name)) return JsonParser.parseString(nextData.get(name));
        Path p = Paths.get(DATA_DIR, name);
        return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
    }

    private static void clearState() {
        synchronized (lock) {
            requests.clear();
            registrations.clear();
            friends.clear();
            uploads.clear();
            reports.clear();
            activities.clear();
            clubVisits.clear();
            imageFetches.clear();
            seq = 0;
        }
    }

    // --- requests ----------------------------------------------------------------------------

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] reply;
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = FormParser.readAll(ex.getRequestBody());
            if (path.equals("/ss/personal3/native.html") && method.equals("POST")) {
                reply = json(nativeApi(ex.getRequestHeaders(), body));
            } else if (path.equals("/sscorestore/internal/native/store") && method.equals("GET")) {
                reply = json(storeInfo(ex.getRequestHeaders()));
            } else if (path.equals("/ss/tablet/report.html") && method.equals("POST")) {
                reply = json(report(body));
            } else if (method.equals("GET") && images.contains(path.substring(1))) {
                type = "image/png";
                String host = ex.getRequestHeaders().getFirst("Host");
                synchronized (lock) { imageFetches.add("https://" + host + path); }
                reply = png(path);
            } else {
                status = 404;
                type = "text/plain";
                reply = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain";
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, reply.length);
            out.write(reply);
        } finally {
            ex.close();
        }
    }

    private static JsonObject nativeApi(Headers headers, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<>();
        List<FormParser.FilePart> files = new ArrayList<>();
        String boundary = FormParser.boundaryOf(headers.getFirst("Content-Type"));
        if (boundary != null) {
            FormParser.parseMultipart(body, boundary, fields, files);
        } else {
            fields.putAll(FormParser.parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        // The common fields may come as headers too.
        for (String key : new String[] {AUTH_CODE_KEY, "Locale", "Country"}) {
            if (!fields.containsKey(key) && headers.getFirst(key) != null) {
                fields.put(key, headers.getFirst(key));
            }
        }
        synchronized (lock) { requests.add(new LinkedHashMap<>(fields)); }

        String api = fields.get("api");
        if ("menu_info4".equals(api)) return menuInfo(fields);
        if ("app_version".equals(api)) return ok(appVersions.get("android"));
        if (!"badge_count40".equals(api) && !"reg_device".equals(api) && !"friend_add".equals(api)
                && !"save_user_activity".equals(api) && !"app_welcome_club".equals(api)
                && !"upload".equals(api)) {
            return fail("UNKNOWN_API", "unknown api: " + api);
        }
        // These come from a signed-in user: the auth code must be there (it is not decoded).
        String auth = fields.get(AUTH_CODE_KEY);
        if (auth == null || auth.isEmpty()) return fail("AUTH", "no auth code");
        switch (api) {
            case "badge_count40": return badgeCount(fields);
            case "reg_device": return registerDevice(fields);
            case "friend_add": return friendAdd(fields);
            case "save_user_activity": return userActivity(fields);
            case "app_welcome_club": return welcomeClub(fields);
            default: return upload(fields, files);
        }
    }

    /** Menu settings; an app whose signature hash is not accepted gets only "modify": true. */
    private static JsonObject menuInfo(Map<String, String> fields) {
        JsonObject data = new JsonObject();
        String hash = fields.get("app_hash");
        if (hash == null || !appHashes.contains(hash.toUpperCase())) {
            data.addProperty("modify", true);
            return ok(data);
        }
        data = menu.deepCopy();
        data.addProperty("modify", false);
        data.add("update", appVersions.get("android").deepCopy());
        data.add("phone", phoneRules.deepCopy());
        data.add("clubs", clubs.deepCopy());
        return ok(data);
    }

    /** Welcome greetings the user was given since the user's last saved activity. */
    private static JsonObject badgeCount(Map<String, String> fields) {
        String user = fields.get("user_idx");
        int badge = 0;
        synchronized (lock) {
            long lastActivity = 0;
            for (Map<String, String> a : activities) {
                if (a.get("user_idx").equals(user)) lastActivity = Long.parseLong(a.get("seq"));
            }
            for (Map<String, String> v : clubVisits) {
                if (v.get("useridx").equals(user) && "true".equals(v.get("joined"))
                        && Long.parseLong(v.get("seq")) > lastActivity) badge++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("badge", String.valueOf(badge));
        return ok(data);
    }

    private static JsonObject registerDevice(Map<String, String> fields) {
        Map<String, String> reg = new LinkedHashMap<>();
        for (String k : new String[] {"user_idx", "device_key", "type", "reg_id", "model", "os_ver", "app_ver"}) {
            reg.put(k, fields.get(k));
        }
        synchronized (lock) { registrations.put(fields.get("device_key"), reg); }
        return ok(null);
    }

    /** Adds the contacts (a JSON list of {name, phone}) to the user's friends. */
    private static JsonObject friendAdd(Map<String, String> fields) {
        String user = fields.get("idx");
        String list = fields.get("friend_list");
        if (user == null || list == null) return fail("NO_DATA", "no friend list");
        JsonArray contacts;
        try {
            contacts = JsonParser.parseString(list).getAsJsonArray();
        } catch (Exception e) {
            return fail("BAD_DATA", "friend list is not a JSON list");
        }
        int added = 0;
        int total;
        synchronized (lock) {
            Map<String, String> mine = friends.computeIfAbsent(user, k -> new LinkedHashMap<>());
            for (JsonElement e : contacts) {
                JsonObject c = e.getAsJsonObject();
                if (!c.has("phone")) continue;
                String phone = c.get("phone").getAsString();
                if (!mine.containsKey(phone)) added++;
                mine.put(phone, c.has("name") ? c.get("name").getAsString() : "");
            }
            total = mine.size();
        }
        JsonObject data = new JsonObject();
        data.addProperty("last_pb_sync_date", now());
        data.addProperty("added", added);
        data.addProperty("friend_count", total);
        return ok(data);
    }

    private static JsonObject userActivity(Map<String, String> fields) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("user_idx", fields.get("user_idx"));
        a.put("time", now());
        synchronized (lock) {
            a.put("seq", String.valueOf(++seq));
            activities.add(a);
        }
        return ok(null);
    }

    /** A user's first visit of a known club on a day is welcomed (data true); others are not. */
    private static JsonObject welcomeClub(Map<String, String> fields) {
        String user = fields.get("useridx");
        String club = fields.get("clubidx");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        boolean known = false;
        for (JsonElement e : clubs) {
            if (e.getAsJsonObject().get("idx").getAsString().equals(club)) known = true;
        }
        boolean joined;
        synchronized (lock) {
            joined = known;
            for (Map<String, String> v : clubVisits) {
                if (v.get("useridx").equals(user) && v.get("clubidx").equals(club)
                        && v.get("date").equals(today) && "true".equals(v.get("joined"))) {
                    joined = false;
                }
            }
            Map<String, String> visit = new LinkedHashMap<>();
            visit.put("useridx", user);
            visit.put("clubidx", club);
            visit.put("date", today);
            visit.put("joined", String.valueOf(joined));
            visit.put("seq", String.valueOf(++seq));
            clubVisits.add(visit);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", true);
        reply.addProperty("data", joined);
        return reply;
    }

    private static JsonObject upload(Map<String, String> fields, List<FormParser.FilePart> files) {
        if (files.isEmpty()) return fail("NO_FILE", "no file");
        JsonArray list = new JsonArray();
        synchronized (lock) {
            for (FormParser.FilePart part : files) {
                uploads.add(new Upload(new LinkedHashMap<>(fields), part));
                JsonObject f = new JsonObject();
                f.addProperty("name", part.fileName);
                f.addProperty("size", part.data.length);
                list.add(f);
            }
        }
        JsonObject data = new JsonObject();
        data.add("files", list);
        if (fields.containsKey("tw")) data.addProperty("tw", fields.get("tw"));
        if (fields.containsKey("th")) data.addProperty("th", fields.get("th"));
        return ok(data);
    }

    private static JsonObject storeInfo(Headers headers) {
        String key = headers.getFirst(STORE_KEY_HEADER);
        if (key == null || key.isEmpty()) return fail("AUTH", "no authorization key");
        return ok(stores.deepCopy());
    }

    /** A JSON list of error reports; every one is kept. */
    private static JsonObject report(byte[] body) {
        JsonObject reply = new JsonObject();
        try {
            JsonArray list = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
            synchronized (lock) {
                for (JsonElement e : list) reports.add(e.getAsJsonObject());
            }
            reply.addProperty("resultCode", 0);
        } catch (Exception e) {
            reply.addProperty("resultCode", 1);
        }
        return reply;
    }

    // --- replies -----------------------------------------------------------------------------

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", true);
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject f = new JsonObject();
        f.addProperty("code", code);
        f.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", false);
        reply.add("fail", f);
        return reply;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] json(JsonObject reply) {
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An 8x8 PNG of one colour taken from the path, so each file differs. */
    static byte[] png(String path) throws IOException {
        int rgb = path.hashCode();
        int w = 8, h = 8;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
