package backend;

// Stand-in for the app's remote services: the social service behind the manifest
// (manifest.example), the anime service (mirror.videoservice.example and the URLs its config
// hands out) and the IP-geolocation service (ip-api.com). One small in-memory HTTP server on
// 127.0.0.1, seeded from stubs/backend/data/, reached through the JVM's HTTP proxy setting.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class BackendServer implements HttpHandler {

    static final String NAME = "backend:type=BackendServer";
    static BackendServer instance;

    final File dataDir = new File("stubs/backend/data");
    HttpServer server;
    int port;
    JSONObject ipLocations;
    Social social;
    Anime anime;
    Control control;

    /**
     * What tests call, registered once per JVM as a platform MBean: Robolectric gives each
     * sandbox its own class loader, and every loader reaches the one running server through it.
     */
    public interface Control {
        int getPort();

        void setPremium(String email, long expiryMillis, String deviceId) throws Exception;

        void setAppStatus(int appStatus) throws Exception;

        String recorded(String action) throws Exception;

        void setStreamsDown(boolean down);
    }

    /**
     * Starts the server once per JVM on a free port of 127.0.0.1 and points the JVM's HTTP proxy
     * at it. Every later call returns an instance for the same server.
     */
    public static synchronized BackendServer start() {
        try {
            if (instance == null) {
                BackendServer s = new BackendServer();
                MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
                ObjectName name = new ObjectName(NAME);
                if (!beans.isRegistered(name)) {
                    s.open();
                    try {
                        beans.registerMBean(new StandardMBean(s.local(), Control.class), name);
                    } catch (InstanceAlreadyExistsException e) {
                        s.server.stop(0);
                    }
                }
                s.control = JMX.newMBeanProxy(beans, name, Control.class);
                s.port = s.control.getPort();
                instance = s;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port));
        return instance;
    }

    public int getPort() {
        return port;
    }

    /** The address of a path on this server, e.g. url("/anime/img/x.png"). */
    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    // ---- test-only state changes (nothing in the app or in a run calls these) ----

    /** Makes the anime account of this e-mail premium until expiryMillis (epoch ms, app's clock). */
    public void setPremium(String email, long expiryMillis) throws Exception {
        control.setPremium(email, expiryMillis, "");
    }

    /** The same, with the membership bound to deviceId (another device then gets MULTIPLE_LOGIN). */
    public void setPremium(String email, long expiryMillis, String deviceId) throws Exception {
        control.setPremium(email, expiryMillis, deviceId);
    }

    /** Sets the manifest's APP_STATUS (0-4; 3 = normal, the seeded value). */
    public void setAppStatus(int appStatus) throws Exception {
        control.setAppStatus(appStatus);
    }

    /**
     * The requests the anime service only records, by their action: "ACTIVATE_MEMBERSHIP",
     * "EPISODE_ERROR", "ACTIVATE_ACCOUNT" (each the request's DATA plus TIME), oldest first; and
     * "REPORT": the social service's post reports (the request, REPORT_ID and BY).
     */
    public JSONArray recorded(String action) throws Exception {
        return new JSONArray(control.recorded(action));
    }

    /** While down, every stream (episode media) request gets HTTP 503, as when the stream host fails. */
    public void setStreamsDown(boolean down) {
        control.setStreamsDown(down);
    }

    Control local() {
        return new Control() {
            public int getPort() {
                return port;
            }

            public void setPremium(String email, long expiryMillis, String deviceId) {
                anime.setPremium(email, expiryMillis, deviceId);
            }

            public void setAppStatus(int appStatus) throws Exception {
                social.setAppStatus(appStatus);
            }

            public String recorded(String action) throws Exception {
                return action.equals("REPORT") ? social.reports() : anime.recorded(action).toString();
            }

            public void setStreamsDown(boolean down) {
                anime.streamsDown = down;
            }
        };
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start();
        System.out.println("backend listening on 127.0.0.1:" + s.getPort()
                + "  (client: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
        Thread.sleep(Long.MAX_VALUE);
    }

    void open() throws Exception {
        ipLocations = readJson("ip-locations.json");
        // The request line limit of the JDK server is sun.net.httpserver.maxReqHeaderSize
        // (default 389120 bytes); upload chunks make lines of up to about 100 000 characters.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
        port = server.getAddress().getPort();
        social = new Social(this);
        anime = new Anime(this);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        }));
        // The server's dispatcher thread takes the daemon flag of the thread that starts it, so
        // it is started from a daemon thread: the backend never keeps a JVM alive.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() == null ? "127.0.0.1" : uri.getHost();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            JSONObject req = decodeData(query.get("data"));
            String client = ex.getRemoteAddress().getAddress().getHostAddress();
            reply = dispatch(host, uri.getPath(), query, req, client);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    Reply dispatch(String host, String path, Map<String, String> query, JSONObject req, String client) throws Exception {
        if (host.equals("ip-api.com") && path.equals("/json")) {
            return Reply.json(locate(client));
        }
        if (host.equals("manifest.example") && path.equals("/ShareStatus2/ManifestService")) {
            return social.manifest(req);
        }
        if (host.equals("mirror.videoservice.example") && path.equals("/New/AppService")) {
            return anime.config(req);
        }
        if (host.equals("127.0.0.1") || host.equals("localhost")) {
            if (path.startsWith("/social/")) {
                return social.handle(path.substring("/social/".length()), req);
            }
            if (path.startsWith("/anime/")) {
                return anime.handle(path.substring("/anime/".length()), query, req);
            }
        }
        return notFound();
    }

    /** The ip-api.com reply for an address: the longest matching prefix in ip-locations.json. */
    JSONObject locate(String address) throws Exception {
        String best = null;
        Iterator<String> keys = ipLocations.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (address.startsWith(k) && (best == null || k.length() > best.length())) {
                best = k;
            }
        }
        JSONObject loc = new JSONObject(ipLocations.getJSONObject(best).toString());
        loc.put("status", "success");
        loc.put("query", address);
        return loc;
    }

    static Reply notFound() {
        return Reply.error(404, "not found");
    }

    // ---- wire format ----

    static Map<String, String> parseQuery(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            if (!map.containsKey(key)) {
                map.put(key, URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    /** data = URL-encoded Base64 (line breaks allowed) of the UTF-8 JSON text. */
    static JSONObject decodeData(String data) throws Exception {
        if (data == null || data.trim().isEmpty()) {
            return new JSONObject();
        }
        return new JSONObject(new String(Base64.getMimeDecoder().decode(data), "UTF-8"));
    }

    // ---- small helpers shared by the services ----

    JSONObject readJson(String name) throws Exception {
        return new JSONObject(new String(readData(name), "UTF-8"));
    }

    byte[] readData(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }

    static String hex(byte[] bytes, boolean upper) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(upper ? "%02X" : "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    static String digest(String algorithm, byte[] bytes, boolean upper) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(bytes), upper);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String md5(String text) {
        try {
            return digest("MD5", text.getBytes("UTF-8"), false);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A file name ending that fits the bytes: thumbnails are served under .jpg whatever they hold. */
    static String sniff(byte[] bytes, String fallback) {
        if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return ".png";
        }
        if (bytes.length > 1 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8) {
            return ".jpg";
        }
        return fallback;
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (n.endsWith(".ts")) return "video/mp2t";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** One HTTP reply: a JSON object or a file's bytes. */
    static class Reply {
        int code;
        byte[] body;
        String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }

        static Reply json(JSONObject o) throws IOException {
            return json(200, o);
        }

        static Reply json(int code, JSONObject o) throws IOException {
            return new Reply(code, o.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
        }

        static Reply error(int code, String message) {
            String text = "{\"STATUS\":\"FAILURE\",\"ERROR\":" + JSONObject.quote(message) + "}";
            return new Reply(code, text.getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Reply file(byte[] bytes, String name) {
            return new Reply(200, bytes, contentType(name));
        }
    }
}
