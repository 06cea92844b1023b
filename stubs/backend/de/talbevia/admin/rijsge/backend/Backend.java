/*
 * Stand-in for the app's backend server (the "appadmin" server behind server_url), which can't be had here.
 * A small HTTP server (the JDK's com.sun.net.httpserver) on loopback: it serves the app config, each module's
 * content, pages and files from stubs/backend/data/, images as plain solid-colour PNG placeholders, and the
 * /api/v1.0/mobile/appadmin/... endpoints (garbage, chat, form) with their state kept in memory.
 */
package de.talbevia.admin.rijsge.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The backend stand-in. Routes:
 * <ul>
 * <li>{@code /api/v1.0/mobile/appadmin/app/Config.json}: data/config.json, its {@code styles.navigation.style}
 * set from {@link #setNavigationStyle(String)} ("tabs" or "dashboard");</li>
 * <li>{@code /api/v1.0/mobile/appadmin/garbage|chat|form/...}: the endpoints, POST with a JSON body or
 * multipart/form-data (part "json" with the parameters, one part per file); a request lacking what the endpoint
 * needs gets HTTP 400 {"error": "..."};</li>
 * <li>{@code /content/*}, {@code /pages/*}, {@code /files/*}: the files under data/, with {{base}} in .json and
 * .html replaced by the server's own address;</li>
 * <li>{@code /images/*}: a solid-colour PNG (120x120 with {@code ?size=thumbnail}, else 480x270);</li>
 * <li>{@code /uploads/*}: the files sent with chat replies; {@code /remote/ping}: the remote UI's request action.</li>
 * </ul>
 * Started alone with {@link #main(String[])}.
 */
@SuppressWarnings("unchecked")
public class Backend {

    /** Path prefix of the app's API endpoints. */
    static final String API = "/api/v1.0/mobile/appadmin";

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final int port;
    private final Path data = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
    private HttpServer server;
    private String navigationStyle = "tabs";
    private LocalDate today;

    /** Waste types ("variants"), districts with their schedules, and streets, from data/garbage.json. */
    private final JSONObject garbage;
    /** Reminders: district id to the waste type ids reminded of. */
    private final Map<Long, Set<Long>> reminders = new TreeMap<>();
    /** Chat histories by chat id, newest message first, from data/chat.json. */
    private final Map<String, JSONArray> chats = new HashMap<>();
    private final List<JSONObject> formSubmissions = new ArrayList<>();
    private final List<String> remoteRequests = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    public Backend(int port) throws IOException {
        this.port = port;
        this.garbage = (JSONObject) parse(read("garbage.json"));
        chats.putAll((JSONObject) parse(read("chat.json")));
    }

    /** Starts serving on loopback at the port given. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** @param style "tabs" or "dashboard", the navigation style of the served config */
    public void setNavigationStyle(String style) {
        navigationStyle = style;
    }

    /** @param day the day the garbage schedules count from, null for the current day */
    public void setToday(LocalDate day) {
        today = day;
    }

    /** @return the reminders: district id to the waste type ids */
    public synchronized Map<Long, Set<Long>> getReminders() {
        Map<Long, Set<Long>> copy = new TreeMap<>();
        reminders.forEach((district, variants) -> copy.put(district, new TreeSet<>(variants)));
        return copy;
    }

    /** @return the messages of the chat, newest first */
    public synchronized List<JSONObject> getChatMessages(String chatId) {
        return new ArrayList<>(chats.getOrDefault(chatId, new JSONArray()));
    }

    /** @return the form submissions, each {id, attachmentCompression, data, files:{name:{filename, size}}} */
    public synchronized List<JSONObject> getFormSubmissions() {
        return new ArrayList<>(formSubmissions);
    }

    /** @return the bodies of the requests the remote UI's request actions sent to /remote/ping */
    public synchronized List<String> getRemoteRequests() {
        return new ArrayList<>(remoteRequests);
    }

    /**
     * Starts the backend alone, on the port given as the first argument or else the port of the app's
     * {@code server_url} (src/main/res/values/config.xml, 8089 without it); {@code -Dnavigation=dashboard}
     * serves the dashboard config. Run from the project root.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : appPort(Paths.get("src/main/res/values/config.xml"));
        Backend backend = new Backend(port);
        backend.setNavigationStyle(System.getProperty("navigation", "tabs"));
        backend.start();
        System.out.println("Backend stand-in on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + port + " (navigation " + backend.navigationStyle + "); Ctrl-C stops it");
    }

    /** The port of the string resource server_url in the given values file; 8089 when missing. */
    static int appPort(Path valuesXml) {
        try {
            Matcher m = Pattern.compile("name=\"server_url\"[^>]*>[^<]*:(\\d+)").matcher(Files.readString(valuesXml));
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        } catch (IOException e) {
            // no app setting: the default
        }
        return 8089;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().normalize().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://"
                    + (host != null ? host : InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
            if (path.startsWith(API + "/")) {
                body = JSONValue.toJSONString(api(path.substring(API.length()), request(exchange), base))
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/")) {
                String query = exchange.getRequestURI().getRawQuery();
                boolean thumbnail = query != null && query.contains("size=thumbnail");
                type = "image/png";
                body = png(path, thumbnail ? 120 : 480, thumbnail ? 120 : 270);
            } else if (path.startsWith("/uploads/")) {
                body = upload(path);
                type = contentType(path);
            } else if (path.equals("/remote/ping")) {
                synchronized (this) {
                    remoteRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                }
                body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/content/") || path.startsWith("/pages/") || path.startsWith("/files/")) {
                body = file(path, base);
                type = contentType(path);
            } else {
                throw new Failure(404, "not found: " + path);
            }
        } catch (Failure f) {
            status = f.status;
            body = JSONValue.toJSONString(obj("error", f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = JSONValue.toJSONString(obj("error", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file under data/; {{base}} in .json and .html files becomes the server's address. */
    private byte[] file(String path, String base) throws IOException {
        Path file = data.resolve(path.substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            throw new Failure(404, "not found: " + path);
        }
        if (path.endsWith(".json") || path.endsWith(".html")) {
            return read(path.substring(1)).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8);
        }
        return Files.readAllBytes(file);
    }

    private synchronized byte[] upload(String path) {
        byte[] bytes = uploads.get(path);
        if (bytes == null) {
            throw new Failure(404, "not found: " + path);
        }
        return bytes;
    }

    private static String contentType(String path) {
        if (path.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null ? type : "application/octet-stream";
    }

    /** The parameters and files of an API request. */
    private static class Request {
        JSONObject params = new JSONObject();
        Map<String, Part> files = new LinkedHashMap<>();
    }

    /** One file part of a multipart request. */
    private static class Part {
        String filename;
        byte[] bytes;
    }

    /** Reads a JSON body, or a multipart body: part "json" holds the parameters, every other part is a file. */
    private static Request request(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Request request = new Request();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0 && start + delimiter.length + 1 < body.length && body[start + delimiter.length] != '-') {
                int headersStart = start + delimiter.length + 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, delimiter, headersStart);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (name.group(1).equals("json")) {
                        request.params = object(new String(content, StandardCharsets.UTF_8));
                    } else {
                        Part part = new Part();
                        part.filename = filename.find() ? filename.group(1) : name.group(1);
                        part.bytes = content;
                        request.files.put(name.group(1), part);
                    }
                }
                start = next;
            }
        } else if (body.length > 0) {
            request.params = object(new String(body, StandardCharsets.UTF_8));
        }
        return request;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- API ----

    private synchronized Object api(String endpoint, Request request, String base) throws IOException {
        JSONObject p = request.params;
        switch (endpoint) {
            case "/app/Config.json": {
                JSONObject config = (JSONObject) parse(read("config.json").replace("{{base}}", base));
                ((JSONObject) ((JSONObject) config.get("styles")).get("navigation")).put("style", navigationStyle);
                return config;
            }
            case "/garbage/Districts.json": {
                need(p, "id");
                JSONArray districts = new JSONArray();
                for (Object district : list("districts")) {
                    districts.add(ref((JSONObject) district));
                }
                return obj("districts", districts);
            }
            case "/garbage/Streets.json": {
                need(p, "id");
                JSONArray streets = new JSONArray();
                for (Object o : list("streets")) {
                    JSONObject street = (JSONObject) o;
                    streets.add(obj("title", street.get("title"), "district", ref(district(street.get("district")))));
                }
                return obj("streets", streets);
            }
            case "/garbage/DistrictDetail.json": {
                need(p, "id");
                JSONObject district = district(need(p, "district_id"));
                JSONArray days = new JSONArray();
                collections(district, 56).forEach((day, variants) -> {
                    JSONArray entries = new JSONArray();
                    for (Long variant : variants) {
                        entries.add(entry(district, variant(variant)));
                    }
                    days.add(day(day, entries));
                });
                // "collectionDates" is read from a fresh answer, "schedule" from the cached one
                return obj("district", ref(district), "collectionDates", days, "schedule", days,
                        "reminder", remindersOf(district));
            }
            case "/garbage/NextCollectionDates.json": {
                need(p, "id");
                TreeMap<LocalDate, JSONArray> all = new TreeMap<>();
                for (Object o : list("districts")) {
                    JSONObject district = (JSONObject) o;
                    collections(district, 56).forEach((day, variants) -> {
                        for (Long variant : variants) {
                            all.computeIfAbsent(day, d -> new JSONArray()).add(entry(district, variant(variant)));
                        }
                    });
                }
                JSONArray days = new JSONArray();
                all.entrySet().stream().limit(4).forEach(e -> days.add(day(e.getKey(), e.getValue())));
                return obj("collectionDates", days, "variants", list("variants"));
            }
            case "/garbage/AddReminderMultiple.json":
            case "/garbage/RemoveReminderMultiple.json": {
                need(p, "id");
                JSONObject district = district(need(p, "district_id"));
                if (!(need(p, "variant_ids") instanceof JSONArray)) {
                    throw new Failure(400, "variant_ids is not an array");
                }
                Set<Long> set = reminders.computeIfAbsent(number(district.get("id")), d -> new TreeSet<>());
                for (Object id : (JSONArray) p.get("variant_ids")) {
                    Long variant = number(variant(id).get("id"));
                    if (endpoint.startsWith("/garbage/Add")) {
                        set.add(variant);
                    } else {
                        set.remove(variant);
                    }
                }
                return obj("data", obj("reminder", remindersOf(district)));
            }
            case "/garbage/RemoveReminder.json": {
                need(p, "id");
                JSONObject district = district(need(p, "district_id"));
                Long variant = number(variant(need(p, "variant_id")).get("id"));
                reminders.computeIfAbsent(number(district.get("id")), d -> new TreeSet<>()).remove(variant);
                return obj("data", obj("reminder", remindersOf(district)));
            }
            case "/garbage/MyReminders.json": {
                need(p, "id");
                JSONArray districts = new JSONArray();
                reminders.forEach((id, variants) -> {
                    if (!variants.isEmpty()) {
                        JSONArray titles = new JSONArray();
                        for (Long variant : variants) {
                            titles.add(ref(variant(variant)));
                        }
                        JSONObject district = ref(district(id));
                        district.put("reminders", titles);
                        districts.add(district);
                    }
                });
                return obj("districts", districts);
            }
            case "/chat/GetMessages.json": {
                JSONArray messages = chats.getOrDefault(String.valueOf(need(p, "id")), new JSONArray());
                return obj("messages", messages, "data", obj("messages", messages));
            }
            case "/chat/Reply.json": {
                String id = String.valueOf(need(p, "id"));
                Object data = p.get("data");
                String text = data instanceof JSONObject ? (String) ((JSONObject) data).get("message") : null;
                Part media = request.files.get("media");
                if ((text == null || text.isEmpty()) && media == null) {
                    throw new Failure(400, "missing data.message");
                }
                JSONObject message = obj("created_at", obj("date", now(), "timezone", "Europe/Berlin"),
                        "is_reply_from_moderator", false);
                if (text != null && !text.isEmpty()) {
                    message.put("text", text);
                }
                if (media != null) {
                    String src = "/uploads/" + (uploads.size() + 1) + "-" + media.filename;
                    uploads.put(src, media.bytes);
                    message.put("file", obj("src", src));
                }
                chats.computeIfAbsent(id, c -> new JSONArray()).add(0, message);
                return obj("data", obj("message", message));
            }
            case "/form/Submit.json": {
                String id = String.valueOf(need(p, "id"));
                if (!(need(p, "data") instanceof JSONObject)) {
                    throw new Failure(400, "data is not an object");
                }
                JSONObject files = new JSONObject();
                request.files.forEach((name, part) ->
                        files.put(name, obj("filename", part.filename, "size", part.bytes.length)));
                formSubmissions.add(obj("id", id, "attachmentCompression", p.get("attachmentCompression"),
                        "data", p.get("data"), "files", files));
                return obj("data", obj("success", true, "id", id));
            }
            default:
                throw new Failure(404, "unknown endpoint: " + endpoint);
        }
    }

    /** The days within the next given days on which the district's schedules collect, each with its waste type ids. */
    private TreeMap<LocalDate, List<Long>> collections(JSONObject district, int days) {
        LocalDate from = today != null ? today : LocalDate.now();
        TreeMap<LocalDate, List<Long>> dates = new TreeMap<>();
        for (Object o : (JSONArray) district.get("schedules")) {
            JSONObject schedule = (JSONObject) o;
            long every = number(schedule.get("every"));
            LocalDate day = LocalDate.parse((String) schedule.get("first"));
            if (day.isBefore(from)) {
                day = day.plusDays((ChronoUnit.DAYS.between(day, from) + every - 1) / every * every);
            }
            for (; day.isBefore(from.plusDays(days)); day = day.plusDays(every)) {
                dates.computeIfAbsent(day, d -> new ArrayList<>()).add(number(schedule.get("variant")));
            }
        }
        return dates;
    }

    /** One collection day as both garbage parsers read it. */
    private static JSONObject day(LocalDate day, JSONArray entries) {
        return obj("date", obj("date", day + " 00:00:00", "timezone", "Europe/Berlin"), "variant", entries);
    }

    /** One collection of a day: "variant" for the district schedule, "district" and "waste_type" for the overview. */
    private static JSONObject entry(JSONObject district, JSONObject variant) {
        return obj("variant", ref(variant), "district", ref(district), "waste_type", ref(variant));
    }

    private JSONArray remindersOf(JSONObject district) {
        JSONArray list = new JSONArray();
        for (Long variant : reminders.getOrDefault(number(district.get("id")), new TreeSet<>())) {
            list.add(obj("variant", ref(variant(variant))));
        }
        return list;
    }

    private JSONArray list(String key) {
        return (JSONArray) garbage.get(key);
    }

    private JSONObject district(Object id) {
        return find("districts", id, "district_id");
    }

    private JSONObject variant(Object id) {
        return find("variants", id, "variant id");
    }

    private JSONObject find(String key, Object id, String what) {
        for (Object o : list(key)) {
            if (number(((JSONObject) o).get("id")).equals(number(id))) {
                return (JSONObject) o;
            }
        }
        throw new Failure(400, "unknown " + what + ": " + id);
    }

    private static JSONObject ref(JSONObject o) {
        return obj("id", o.get("id"), "title", o.get("title"));
    }

    // ---- helpers ----

    /** An answer other than 200: HTTP status and the error message. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static Object need(JSONObject params, String key) {
        Object value = params.get(key);
        if (value == null || "".equals(value)) {
            throw new Failure(400, "missing " + key);
        }
        return value;
    }

    private static Long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new Failure(400, "not a number: " + value);
        }
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    private String read(String name) throws IOException {
        return Files.readString(data.resolve(name), StandardCharsets.UTF_8);
    }

    private static Object parse(String json) {
        try {
            return new JSONParser().parse(json);
        } catch (ParseException e) {
            throw new Failure(400, "not JSON: " + e);
        }
    }

    private static JSONObject object(String json) {
        Object o = parse(json);
        if (!(o instanceof JSONObject)) {
            throw new Failure(400, "the body is not a JSON object");
        }
        return (JSONObject) o;
    }

    /** A solid-colour PNG of the given size, its colour picked from the name. */
    static byte[] png(String name, int width, int height) throws IOException {
        int[] palette = {0x1565C0, 0x2E7D32, 0xEF6C00, 0x6A1B9A, 0xC62828, 0x00838F, 0x795548, 0x546E7A};
        int rgb = palette[Math.floorMod(name.hashCode(), palette.length)];
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit RGB
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(content.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        d.write(typeBytes);
        d.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        d.writeInt((int) crc.getValue());
    }
}
