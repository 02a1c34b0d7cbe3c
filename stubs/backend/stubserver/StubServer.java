// Stand-in of the app's backend server (the real one can't be had): a small in-process HTTP server on 127.0.0.1.
// POST /api dispatches on the form field `commandtype` (url-encoded or multipart); GET /files/<name> serves uploads
// and the files under stubs/backend/files/. The command groups (NewsCommands, ...) register their handlers here.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** A command handler: the request's fields in, the reply object out. */
    public interface Command {
        JsonObject run(Request r) throws Exception;
    }

    /** The form fields of one request; a file part's value is the URL it is now served at. */
    public static class Request {
        public final Map<String, String> fields = new HashMap<>();

        public String get(String key) {
            return fields.get(key);
        }

        public int getInt(String key, int def) {
            String v = fields.get(key);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final File DIR = new File("stubs/backend");
    private static StubServer instance;
    private static String address;
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static int uploadCount;
    private static volatile boolean down;
    private final Map<String, Command> commands = new HashMap<>();

    /** Starts the server once (per class loader), registers every command group and points the app at it. */
    public static synchronized void ensureStarted() {
        if (instance != null) {
            return;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            }));
            StubServer s = new StubServer();
            http.createContext("/api", s::api);
            http.createContext("/files/", StubServer::file);
            http.start();
            address = "http://127.0.0.1:" + http.getAddress().getPort();
            System.setProperty("yqtx.server", address);
            NewsCommands.register(s);
            VrecCommands.register(s);
            VideoCommands.register(s);
            MyCommands.register(s);
            PersonalCommands.register(s);
            instance = s;
            reset();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reloads the seed tables and forgets the uploads. */
    public static synchronized void reset() {
        down = false;
        uploads.clear();
        uploadCount = 0;
        Tables.load(new File(DIR, "seed"), address);
    }

    /** While down, every request is dropped unanswered, as when the network fails (tests set it). */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    public static String address() {
        return address;
    }

    /** Adds (or replaces) the handler of a command. */
    public void on(String commandtype, Command handler) {
        commands.put(commandtype, handler);
    }

    /** Keeps a file and returns the URL it is served at. */
    public static synchronized String saveFile(String fileName, byte[] data) {
        String name = (++uploadCount) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, data);
        return address + "/files/" + name;
    }

    /** Forgets an uploaded file, given its URL or name. */
    public static synchronized void deleteFile(String url) {
        uploads.remove(url.substring(url.lastIndexOf('/') + 1));
    }

    /** {"ret":1,"msg":msg} */
    public static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        o.addProperty("msg", msg);
        return o;
    }

    /** {"ret":0,"msg":msg} */
    public static JsonObject fail(String msg) {
        JsonObject o = ok(msg);
        o.addProperty("ret", 0);
        return o;
    }

    /** Adds key = value (a String, number, boolean, JsonElement, List of rows, ...) to the reply and returns it. */
    public static JsonObject put(JsonObject reply, String key, Object value) {
        reply.add(key, GSON.toJsonTree(value));
        return reply;
    }

    private void api(HttpExchange ex) throws IOException {
        if (down) {
            ex.close();
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Request r = new Request();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r.fields);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JsonObject reply;
        int code = 200;
        synchronized (StubServer.class) {
            Command c = commands.get(r.get("commandtype"));
            try {
                reply = c == null ? fail("unknown command") : c.run(r);
            } catch (Exception e) {
                e.printStackTrace();
                reply = fail(e.toString());
                code = 500;
            }
        }
        send(ex, code, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex) throws IOException {
        if (down) {
            ex.close();
            return;
        }
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (StubServer.class) {
            data = uploads.get(name);
        }
        File f = new File(DIR, "files/" + name);
        if (data == null && !name.contains("..") && f.isFile()) {
            data = Files.readAllBytes(f.toPath());
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, data);
        }
    }

    /** Text parts go in as text, file parts are kept and go in as their URL. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> out) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String fileName = headerParam(head, "filename");
            out.put(headerParam(head, "name"), fileName == null ? new String(content, StandardCharsets.UTF_8) : saveFile(fileName, content));
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    /** Runs the backend alone for a manual try. */
    public static void main(String[] args) {
        ensureStarted();
        System.out.println("stub backend at " + address + "/api");
    }
}
