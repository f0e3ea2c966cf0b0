/*
 * A stand-in for the school's portal server, written from the app's calls. One HTTP server answers
 * every host name the app uses, by path; it starts from /portal/seed.json and keeps what the app
 * sends in memory. Alone: java portal.PortalServer (system property portal.port, default 8085).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalServer {

    record Upload(String name, byte[] data) {}

    static class Req {
        final PortalServer s;
        final String path, host;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        Req(PortalServer s, String path, String host) {
            this.s = s;
            this.path = path;
            this.host = host;
        }

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        String seg(int i) {
            return path.split("/")[i];
        }
    }

    final JSONObject db;
    final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer http;

    private PortalServer(int port) throws Exception {
        db = seed();
        JSONArray names = db.getJSONArray("files");
        for (int i = 0; i < names.length(); i++)
            files.put(names.getString(i), resource("/portal/files/" + names.getString(i)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static PortalServer start(int port) throws Exception {
        return new PortalServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PortalServer s = start(Integer.getInteger("portal.port", 8085));
        System.out.println("Portal stand-in on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    /** The five session values login gives this seeded user. */
    public static JSONObject signInData(String username) throws Exception {
        for (JSONObject u : rows(seed().getJSONArray("users")))
            if (u.optString("username").equals(username))
                return session(u);
        throw new IllegalArgumentException("no seeded user " + username);
    }

    private static JSONObject seed() throws Exception {
        return new JSONObject(new String(resource("/portal/seed.json"), StandardCharsets.UTF_8));
    }

    private static byte[] resource(String name) throws Exception {
        try (InputStream in = PortalServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    // ---- HTTP: the path decides ----

    private void exchange(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            Req r = new Req(this, uri.getPath(), ex.getRequestHeaders().getFirst("Host"));
            form(r.p, uri.getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data"))
                multipart(r, body, type.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1"));
            else
                form(r.p, new String(body, StandardCharsets.UTF_8));
            Object out = route(r);
            if (out == null) {
                send(ex, 404, "application/json", o("success", "false", "msg", "Not found").toString().getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof byte[]) {
                String mime = URLConnection.guessContentTypeFromName(r.path);
                send(ex, 200, mime == null ? "application/octet-stream" : mime, (byte[]) out);
            } else {
                send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json", o("success", "false", "msg", e.toString()).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private Object route(Req r) throws Exception {
        switch (r.path) {
            case "/api/login": return login(r);
            case "/api/update_profile": return updateProfile(r);
            case "/api/get_test": return TestsApi.getTest(r);
            case "/api/get_quiz": return TestsApi.getQuiz(r);
            case "/api/save_answer": return TestsApi.saveAnswer(r);
            case "/api/get_test_details": return TestsApi.getTestDetails(r);
            case "/api/get_performence_report": return TestsApi.performanceReport(r);
            case "/api/advance_analysis": return TestsApi.advanceAnalysis(r);
            case "/api/notes/store": return NotesApi.storeNote(r);
            case "/api/assignment/store": return NotesApi.storeAssignment(r);
            case "/api/notes_assignment/Uploadfiles": return NotesApi.uploadFile(r);
            case "/api/getAssignment": return NotesApi.getAssignment(r);
            case "/api/assignment/store_assignment_submission": return NotesApi.storeSubmission(r);
            case "/api/attendance/get_all_class": return AttendanceApi.allClasses(r);
            case "/api/attendance/getStudentList": return AttendanceApi.studentList(r);
            case "/api/attendance/saveattendance": return AttendanceApi.save(r);
            case "/api/attendance/generate_excel": return AttendanceApi.export(r);
            case "/api/get_post": return SocialApi.posts(r);
            case "/api/add_post": return SocialApi.addPost(r);
            case "/api/get_comment": return SocialApi.comments(r);
        }
        if (r.path.startsWith("/api/getAllCourses/")) return allCourses(r);
        if (r.path.startsWith("/api/getFeed/")) return NotesApi.feed(r);
        if (r.path.startsWith("/api/delete_post/")) return SocialApi.deletePost(r);
        if (r.path.startsWith("/api/")) return null;
        return files.get(r.path.substring(r.path.lastIndexOf('/') + 1));
    }

    private static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || body[start] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file == null)
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            else
                r.files.put(name, new Upload(file, data));
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- state: tables of JSON rows ----

    static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    List<JSONObject> rows(String table) {
        return rows(db.optJSONArray(table));
    }

    List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows(table))
            if (row.optString(key).equals(value)) out.add(row);
        return out;
    }

    JSONObject find(String table, String key, String value) {
        List<JSONObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    JSONObject insert(String table, JSONObject row) throws Exception {
        int id = 0;
        for (JSONObject r : rows(table)) id = Math.max(id, r.optInt("id"));
        row.put("id", id + 1);
        db.optJSONArray(table).put(row);
        return row;
    }

    /** Removes the rows that match; true when there were any. */
    boolean removeIf(String table, Predicate<JSONObject> match) throws Exception {
        JSONArray keep = new JSONArray();
        for (JSONObject row : rows(table))
            if (!match.test(row)) keep.put(row);
        boolean removed = keep.length() < db.optJSONArray(table).length();
        db.put(table, keep);
        return removed;
    }

    /** A row matches an optional filter when the filter is empty or equal. */
    static boolean matches(JSONObject row, String key, String filter) {
        return filter.isEmpty() || row.optString(key).equals(filter);
    }

    JSONObject student(String id) {
        for (JSONObject u : where("users", "user_type_primary_id", id))
            if (u.optString("type").equals("Student")) return u;
        return null;
    }

    String studentName(String id) {
        JSONObject u = student(id);
        return u == null ? "" : u.optString("name");
    }

    /** Stores a file under its own name (a number in front when taken) and gives that name. */
    String saveFile(String fileName, byte[] data) {
        String base = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        String name = base;
        for (int n = 2; files.containsKey(name); n++) name = n + "_" + base;
        files.put(name, data);
        return name;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A JSON object from key, value pairs; null values stay as JSON null. */
    static JSONObject o(Object... kv) throws org.json.JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    // ---- accounts and courses ----

    private static JSONObject session(JSONObject u) throws Exception {
        return o("id", u.get("id"), "user_type_primary_id", u.get("user_type_primary_id"), "type", u.get("type"),
                "name", u.get("name"), "user_image", u.get("user_image"));
    }

    private Object login(Req r) throws Exception {
        for (JSONObject u : where("users", "username", r.p("username")))
            if (u.optString("password").equals(r.p("password")))
                return o("success", "true", "data", session(u));
        return o("success", "false", "msg", "Invalid username or password");
    }

    private Object updateProfile(Req r) throws Exception {
        JSONObject u = find("users", "id", r.p("id"));
        if (u == null) return o("success", "false", "msg", "User not found");
        u.put("name", r.p("name"));
        return o("success", "true", "msg", "Profile Updated Successfully");
    }

    /** /api/getAllCourses/{type}/{id}: a teacher's courses, or those of a student's class. */
    private Object allCourses(Req r) throws Exception {
        String id = r.seg(4);
        JSONObject st = student(id);
        List<JSONObject> courses = r.seg(3).equalsIgnoreCase("Teacher") ? where("courses", "teacher_id", id)
                : st == null ? List.of() : where("courses", "class_id", st.optString("class_id"));
        JSONArray out = new JSONArray();
        for (JSONObject c : courses)
            out.put(o("course", c.get("course_name"), "course_id", c.get("id"), "class_id", c.get("class_id")));
        return out;
    }
}
