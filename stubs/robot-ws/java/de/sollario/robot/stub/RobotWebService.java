/*
 * Stand-in for the hosting provider's web service (https://robot-ws.your-server.de/) and its status
 * Atom feed (https://status.hetzner.com/en.atom), for the tests and the start command. One HTTPS
 * server on 127.0.0.1:443 serves both hosts from an in-memory state seeded from data.json.
 */
package de.sollario.robot.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RobotWebService {

    /** The seed account of stubs/robot-ws/data.json. */
    public static final String USERNAME = "#ws+demo";
    public static final String PASSWORD = "demo-Passw0rd";

    private static final String FEED_HOST = "status.hetzner.com";
    private static final String DATA = "stubs/robot-ws/data.json";
    private static final String KEYSTORE = "stubs/robot-ws/keystore.p12";
    private static final char[] KEYSTORE_PASSWORD = "robot-ws".toCharArray();
    /**
     * System property holding the running server's reload action. Robolectric may load this class
     * in more than one class loader, so the JVM-wide properties mark the one running instance.
     */
    private static final String RUNNING = "robot.ws.reload";

    private static final String[] RULE_FIELDS = {"ip_version", "name", "dst_ip", "src_ip", "dst_port"
            , "src_port", "protocol", "tcp_flags", "action"};
    private static final Pattern RULE_KEY = Pattern.compile("rules\\[input\\]\\[(\\d+)\\]\\[([a-z_]+)\\]");
    private static final String[] BOOT_TYPES = {"rescue", "linux", "vnc", "windows", "plesk", "cpanel"};

    private static JSONObject state;

    private RobotWebService() { }

    /**
     * Starts the server once per JVM and loads the seed state. Later calls do nothing.
     */
    public static synchronized void start() {
        if (System.getProperties().get(RUNNING) != null) {
            return;
        }
        try {
            load();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keyStore.load(in, KEYSTORE_PASSWORD);
            }
            // The JDK's own provider, whatever providers a test runtime puts first.
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keyStore, KEYSTORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(keyManagers.getKeyManagers(), null, null);

            final HttpsServer server = HttpsServer.create(new InetSocketAddress(
                    InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", RobotWebService::handle);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "robot-ws");
                thread.setDaemon(true);
                return thread;
            }));
            // A new thread inherits the daemon flag, so the dispatcher is started from a daemon thread.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.getProperties().put(RUNNING, (Runnable) RobotWebService::reload);
        } catch (Exception e) {
            throw new IllegalStateException("robot-ws stand-in could not start", e);
        }
    }

    /**
     * Reloads the seed state of the running server, so each test starts from it.
     */
    public static synchronized void reset() {
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        } else {
            reload();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("robot-ws stand-in listening on https://127.0.0.1:443 as "
                + "robot-ws.your-server.de and " + FEED_HOST);
        Thread.currentThread().join();
    }

    private static void reload() {
        synchronized (RobotWebService.class) {
            try {
                load();
            } catch (Exception e) {
                throw new IllegalStateException("robot-ws seed state could not be read", e);
            }
        }
    }

    private static void load() throws IOException, JSONException {
        String path = System.getProperty("robot.ws.data", DATA);
        state = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /*
     * HTTP
     */

    private static final class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Request {
        final String method;
        final String[] path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        /** Set when a route matched the path but not the method. */
        boolean pathMatched;

        Request(String method, String[] path) {
            this.method = method;
            this.path = path;
        }

        boolean is(String method, int length) {
            if (path.length != length) {
                return false;
            }
            pathMatched = true;
            return this.method.equals(method);
        }

        String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String required(String name) {
            String value = get(name);
            if (value == null || value.isEmpty()) {
                throw invalid(name);
            }
            return value;
        }

        /** Values sent as name or as repeated name[]. */
        List<String> list(String name) {
            List<String> values = new ArrayList<>();
            if (params.containsKey(name)) {
                values.addAll(params.get(name));
            }
            if (params.containsKey(name + "[]")) {
                values.addAll(params.get(name + "[]"));
            }
            return values;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Request request = parse(exchange);
            synchronized (RobotWebService.class) {
                if (FEED_HOST.equals(host)) {
                    reply = feed(request);
                } else {
                    checkAuthorization(exchange.getRequestHeaders().getFirst("Authorization"));
                    reply = api(request);
                }
            }
        } catch (ApiError e) {
            reply = error(e.status, e.code, e.getMessage());
            if (e.status == 401) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Webservice\"");
            }
        } catch (Exception e) {
            reply = error(500, "INTERNAL_ERROR", String.valueOf(e));
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        List<String> segments = new ArrayList<>();
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            if (!segment.isEmpty()) {
                segments.add(URLDecoder.decode(segment, "UTF-8"));
            }
        }
        Request request = new Request(exchange.getRequestMethod().toUpperCase(Locale.ROOT)
                , segments.toArray(new String[0]));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), request.params);
        return request;
    }

    private static void parseForm(String text, Map<String, List<String>> into)
            throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static void checkAuthorization(String header) throws JSONException {
        JSONObject account = state.getJSONObject("account");
        String expected = account.getString("username") + ":" + account.getString("password");
        String given = null;
        if (header != null && header.startsWith("Basic ")) {
            try {
                given = new String(Base64.getDecoder().decode(header.substring(6).trim())
                        , StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                given = null;
            }
        }
        if (!expected.equals(given)) {
            throw new ApiError(401, "UNAUTHORIZED", "Unauthorized");
        }
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", value.toString());
    }

    private static Reply ok(Object value) {
        return json(200, value);
    }

    private static Reply empty() {
        return new Reply(200, null, null);
    }

    private static Reply error(int status, String code, String message) {
        try {
            JSONObject error = new JSONObject();
            error.put("status", status);
            error.put("code", code);
            error.put("message", message);
            return json(status, new JSONObject().put("error", error));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ApiError notFound(String code, String message) {
        return new ApiError(404, code, message);
    }

    private static ApiError invalid(String field) {
        return new ApiError(400, "INVALID_INPUT", "Invalid input: " + field);
    }

    private static ApiError conflict(String code, String message) {
        return new ApiError(409, code, message);
    }

    private static JSONObject wrap(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    private static Object nullable(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    /*
     * Web service
     */

    private static Reply api(Request r) throws JSONException {
        String[] p = r.path;
        Reply reply = null;
        switch (p.length == 0 ? "" : p[0]) {
            case "check":
                // The client signs in when this body is exactly "true".
                if (r.is("GET", 1)) reply = ok("true");
                break;
            case "server":
                reply = serverRoute(r);
                break;
            case "storagebox":
                reply = storageboxRoute(r);
                break;
            case "traffic":
                if (r.is("POST", 1)) reply = ok(wrap("traffic", traffic(r)));
                break;
            case "reset":
                reply = resetRoute(r);
                break;
            case "wol":
                if (r.is("POST", 2)) reply = ok(wrap("wol", wol(p[1])));
                break;
            case "vserver":
                if (p.length == 3 && "command".equals(p[2]) && r.is("POST", 3)) reply = ok(wrap("vserver", vserverCommand(p[1], r)));
                break;
            case "boot":
                reply = bootRoute(r);
                break;
            case "ip":
                reply = ipRoute(r);
                break;
            case "subnet":
                reply = subnetRoute(r);
                break;
            case "rdns":
                reply = rdnsRoute(r);
                break;
            case "failover":
                reply = failoverRoute(r);
                break;
            case "firewall":
                reply = firewallRoute(r);
                break;
            default:
                break;
        }
        if (reply == null) {
            throw r.pathMatched ? new ApiError(405, "METHOD_NOT_ALLOWED", "Method not allowed")
                    : notFound("NOT_FOUND", "Not found");
        }
        return reply;
    }

    private static JSONArray items(String key) throws JSONException {
        return state.getJSONArray(key);
    }

    private static JSONObject copy(JSONObject from, JSONObject out, String... keys) throws JSONException {
        for (String key : keys) {
            out.put(key, from.get(key));
        }
        return out;
    }

    private static JSONObject found(JSONObject item, String code, String message) {
        if (item == null) {
            throw notFound(code, message);
        }
        return item;
    }

    private static JSONObject find(String key, String field, String value) throws JSONException {
        JSONArray array = items(key);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (value.equals(item.optString(field))) {
                return item;
            }
        }
        return null;
    }

    private static JSONArray listOf(String wrapper, List<JSONObject> values) throws JSONException {
        // The web service answers an empty list with an error.
        if (values.isEmpty()) {
            throw notFound("NOT_FOUND", "No " + wrapper + " found");
        }
        JSONArray array = new JSONArray();
        for (JSONObject value : values) {
            array.put(wrap(wrapper, value));
        }
        return array;
    }

    private static boolean flag(String name, String value) {
        if ("true".equals(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equals(value) || "0".equals(value)) {
            return false;
        }
        throw invalid(name);
    }

    private static int number(String name, String value) {
        try {
            int number = Integer.parseInt(value);
            if (number >= 0) {
                return number;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw invalid(name);
    }

    /*
     * Server, reset, wake-on-LAN, vServer
     */

    private static JSONObject server(String ip) throws JSONException {
        return found(find("servers", "server_ip", ip), "SERVER_NOT_FOUND", "Server with IP " + ip + " not found");
    }

    private static boolean isVserver(JSONObject server) throws JSONException {
        return server.getString("dc").toLowerCase(Locale.ROOT).startsWith("v");
    }

    private static int serverNumber(String serverIp) throws JSONException {
        return server(serverIp).getInt("server_number");
    }

    private static JSONObject serverSummary(JSONObject server) throws JSONException {
        return copy(server, new JSONObject(), "server_ip", "server_number", "server_name", "product", "dc",
                "traffic", "status", "cancelled", "paid_until");
    }

    private static JSONObject serverDetailed(JSONObject server) throws JSONException {
        JSONObject out = serverSummary(server);
        String serverIp = server.getString("server_ip");
        JSONArray ips = new JSONArray();
        for (JSONObject ip : byServer("ips", serverIp)) {
            ips.put(ip.getString("ip"));
        }
        JSONArray subnets = new JSONArray();
        for (JSONObject subnet : byServer("subnets", serverIp)) {
            subnets.put(copy(subnet, new JSONObject(), "ip", "mask"));
        }
        out.put("ip", ips);
        out.put("subnet", subnets);
        out.put("reset", server.getJSONArray("reset").length() > 0);
        JSONObject boot = server.getJSONObject("boot");
        for (String type : new String[] {"rescue", "vnc", "windows", "plesk", "cpanel"}) {
            out.put(type, !boot.isNull(type));
        }
        out.put("wol", server.getBoolean("wol"));
        return out;
    }

    private static Reply serverRoute(Request r) throws JSONException {
        String[] p = r.path;
        if (r.is("GET", 1)) {
            List<JSONObject> servers = new ArrayList<>();
            JSONArray items = items("servers");
            for (int i = 0; i < items.length(); i++) {
                servers.add(serverSummary(items.getJSONObject(i)));
            }
            return ok(listOf("server", servers));
        }
        if (r.is("GET", 2)) {
            return ok(wrap("server", serverDetailed(server(p[1]))));
        }
        if (r.is("POST", 2)) {
            JSONObject server = server(p[1]);
            String name = r.get("server_name");
            if (name == null) {
                throw invalid("server_name");
            }
            server.put("server_name", name);
            return ok(wrap("server", serverDetailed(server)));
        }
        return null;
    }

    private static JSONObject resetJson(JSONObject server, Object type) throws JSONException {
        return new JSONObject()
                .put("server_ip", server.get("server_ip"))
                .put("server_number", server.get("server_number"))
                .put("type", type)
                .put("operating_status", server.get("operating_status"));
    }

    private static Reply resetRoute(Request r) throws JSONException {
        if (r.is("GET", 2)) {
            JSONObject server = server(r.path[1]);
            return ok(wrap("reset", resetJson(server, server.getJSONArray("reset"))));
        }
        if (r.is("POST", 2)) {
            JSONObject server = server(r.path[1]);
            String type = r.required("type");
            JSONArray types = server.getJSONArray("reset");
            boolean known = false;
            for (int i = 0; i < types.length(); i++) {
                known |= type.equals(types.getString(i));
            }
            if (!known) {
                throw invalid("type");
            }
            // The server boots, which uses up an activated rescue system or installation.
            JSONObject boot = server.getJSONObject("boot");
            for (String bootType : BOOT_TYPES) {
                if (!boot.isNull(bootType)) {
                    deactivate(boot.getJSONObject(bootType));
                }
            }
            return ok(wrap("reset", resetJson(server, type)));
        }
        return null;
    }

    private static JSONObject wol(String ip) throws JSONException {
        JSONObject server = server(ip);
        if (!server.getBoolean("wol")) {
            throw notFound("WOL_NOT_AVAILABLE", "Wake on LAN is not available for this server");
        }
        return new JSONObject()
                .put("server_ip", server.get("server_ip"))
                .put("server_number", server.get("server_number"));
    }

    private static JSONObject vserverCommand(String ip, Request r) throws JSONException {
        JSONObject server = server(ip);
        if (!isVserver(server)) {
            throw notFound("SERVER_NOT_FOUND", "No vServer with IP " + ip);
        }
        String type = r.required("type");
        switch (type) {
            case "start":
                server.put("operating_status", "running");
                break;
            case "stop":
            case "shutdown":
                server.put("operating_status", "shut off");
                break;
            default:
                throw invalid("type");
        }
        return new JSONObject()
                .put("server_ip", server.get("server_ip"))
                .put("server_number", server.get("server_number"))
                .put("command", type)
                .put("operating_status", server.get("operating_status"));
    }

    /*
     * Storage box
     */

    private static JSONObject storagebox(String id) throws JSONException {
        return found(find("storageboxes", "id", id), "NOT_FOUND", "Storage box " + id + " not found");
    }

    private static JSONObject storageboxSummary(JSONObject box) throws JSONException {
        return copy(box, new JSONObject(), "id", "login", "name", "product", "cancelled", "paid_until");
    }

    private static JSONObject storageboxDetailed(JSONObject box) throws JSONException {
        JSONObject out = storageboxSummary(box);
        int snapshots = 0;
        JSONArray list = box.getJSONArray("snapshots");
        for (int i = 0; i < list.length(); i++) {
            snapshots += list.getJSONObject(i).getInt("size");
        }
        out.put("disk_quota", box.getInt("disk_quota"));
        out.put("disk_usage", box.getInt("disk_usage_data") + snapshots);
        out.put("disk_usage_data", box.getInt("disk_usage_data"));
        out.put("disk_usage_snapshots", snapshots);
        return copy(box, out, "webdav", "samba", "zfs", "server");
    }

    private static JSONObject snapshotJson(JSONObject snapshot) throws JSONException {
        return new JSONObject()
                .put("name", snapshot.get("name"))
                .put("timestamp", snapshot.get("timestamp"))
                .put("size", snapshot.get("size"));
    }

    private static int snapshotIndex(JSONObject box, String name) throws JSONException {
        JSONArray list = box.getJSONArray("snapshots");
        for (int i = 0; i < list.length(); i++) {
            if (name.equals(list.getJSONObject(i).getString("name"))) {
                return i;
            }
        }
        throw notFound("NOT_FOUND", "Snapshot " + name + " not found");
    }

    private static Reply storageboxRoute(Request r) throws JSONException {
        String[] p = r.path;
        if (r.is("GET", 1)) {
            List<JSONObject> boxes = new ArrayList<>();
            JSONArray items = items("storageboxes");
            for (int i = 0; i < items.length(); i++) {
                boxes.add(storageboxSummary(items.getJSONObject(i)));
            }
            return ok(listOf("storagebox", boxes));
        }
        if (r.is("GET", 2)) {
            return ok(wrap("storagebox", storageboxDetailed(storagebox(p[1]))));
        }
        if (p.length < 3 || !"snapshot".equals(p[2])) {
            return null;
        }
        if (r.is("GET", 3)) {
            JSONObject box = storagebox(p[1]);
            JSONArray out = new JSONArray();
            JSONArray list = box.getJSONArray("snapshots");
            for (int i = 0; i < list.length(); i++) {
                out.put(wrap("snapshot", snapshotJson(list.getJSONObject(i))));
            }
            return ok(out);
        }
        if (r.is("POST", 3)) {
            JSONObject box = storagebox(p[1]);
            JSONArray list = box.getJSONArray("snapshots");
            if (list.length() >= box.getInt("snapshot_limit")) {
                throw conflict("SNAPSHOT_LIMIT_EXCEEDED", "Snapshot limit exceeded");
            }
            long time = System.currentTimeMillis() / 1000 * 1000;
            String name = utc("yyyy-MM-dd'T'HH-mm-ss", time);
            while (find(list, name)) {
                time += 1000;
                name = utc("yyyy-MM-dd'T'HH-mm-ss", time);
            }
            JSONObject snapshot = new JSONObject()
                    .put("name", name)
                    .put("timestamp", utc("yyyy-MM-dd'T'HH:mm:ssZ", time))
                    .put("size", 0)
                    .put("data", box.getInt("disk_usage_data"));
            list.put(snapshot);
            return json(201, wrap("snapshot", snapshotJson(snapshot)));
        }
        if (r.is("POST", 4)) {
            JSONObject box = storagebox(p[1]);
            JSONObject snapshot = box.getJSONArray("snapshots").getJSONObject(snapshotIndex(box, p[3]));
            if (!"true".equals(r.get("revert"))) {
                throw invalid("revert");
            }
            box.put("disk_usage_data", snapshot.getInt("data"));
            return empty();
        }
        if (r.is("DELETE", 4)) {
            JSONObject box = storagebox(p[1]);
            box.getJSONArray("snapshots").remove(snapshotIndex(box, p[3]));
            return empty();
        }
        return null;
    }

    private static boolean find(JSONArray snapshots, String name) throws JSONException {
        for (int i = 0; i < snapshots.length(); i++) {
            if (name.equals(snapshots.getJSONObject(i).getString("name"))) {
                return true;
            }
        }
        return false;
    }

    private static String utc(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /*
     * Traffic
     */

    private static JSONObject traffic(Request r) throws JSONException {
        String type = r.required("type");
        List<String> addresses = r.list("ip");
        if (addresses.isEmpty()) {
            addresses = r.list("subnet");
        }
        if (addresses.isEmpty()) {
            throw invalid("ip");
        }
        String from = r.required("from");
        String to = r.required("to");
        String singleValues = r.get("single_values");
        boolean single = singleValues != null && flag("single_values", singleValues);

        LocalDateTime start;
        LocalDateTime end;
        String fromOut;
        String toOut;
        try {
            switch (type) {
                case "day": {
                    int[] f = numbers(from, 4);
                    int[] t = numbers(to, 4);
                    start = date(f).atStartOfDay().plusHours(hour(f[3]));
                    end = date(t).atStartOfDay().plusHours(hour(t[3]));
                    fromOut = date(f) + String.format(Locale.ROOT, "T%02d", f[3]);
                    toOut = date(t) + String.format(Locale.ROOT, "T%02d", t[3]);
                    break;
                }
                case "month": {
                    start = date(numbers(from, 3)).atStartOfDay();
                    end = date(numbers(to, 3)).plusDays(1).atStartOfDay();
                    fromOut = date(numbers(from, 3)).toString();
                    toOut = date(numbers(to, 3)).toString();
                    break;
                }
                case "year": {
                    int[] f = numbers(from, 2);
                    int[] t = numbers(to, 2);
                    start = YearMonth.of(f[0], f[1]).atDay(1).atStartOfDay();
                    end = YearMonth.of(t[0], t[1]).plusMonths(1).atDay(1).atStartOfDay();
                    fromOut = YearMonth.of(f[0], f[1]).toString();
                    toOut = YearMonth.of(t[0], t[1]).toString();
                    break;
                }
                default:
                    throw invalid("type");
            }
        } catch (RuntimeException e) {
            if (e instanceof ApiError) {
                throw e;
            }
            throw invalid("from/to");
        }
        if (!end.isAfter(start)) {
            throw invalid("from/to");
        }

        JSONObject data = new JSONObject();
        for (String address : addresses) {
            if (find("ips", "ip", address) == null && find("subnets", "ip", address) == null) {
                throw notFound("NOT_FOUND", "IP " + address + " not found");
            }
            JSONObject base = state.getJSONObject("traffic").optJSONObject(address);
            double baseIn = base == null ? 0 : base.getDouble("in");
            double baseOut = base == null ? 0 : base.getDouble("out");
            // Per key: hour of the day, day of the month or month of the year.
            Map<Integer, double[]> sums = new TreeMap<>();
            for (LocalDateTime hour = start; hour.isBefore(end); hour = hour.plusHours(1)) {
                int key = "day".equals(type) ? hour.getHour()
                        : "month".equals(type) ? hour.getDayOfMonth() : hour.getMonthValue();
                double[] sum = sums.computeIfAbsent(key, k -> new double[2]);
                sum[0] += hourly(address, "in", hour, baseIn);
                sum[1] += hourly(address, "out", hour, baseOut);
            }
            if (single) {
                JSONObject values = new JSONObject();
                for (Map.Entry<Integer, double[]> entry : sums.entrySet()) {
                    values.put(String.valueOf(entry.getKey()), inOutSum(entry.getValue()[0], entry.getValue()[1]));
                }
                data.put(address, values);
            } else {
                double in = 0;
                double out = 0;
                for (double[] sum : sums.values()) {
                    in += sum[0];
                    out += sum[1];
                }
                data.put(address, inOutSum(in, out));
            }
        }
        return new JSONObject()
                .put("type", type)
                .put("from", fromOut)
                .put("to", toOut)
                .put("data", data);
    }

    /** Splits "2024-5-07T00" into its numbers; the app sends months unpadded. */
    private static int[] numbers(String value, int count) {
        String[] parts = value.split("[-T]");
        if (parts.length != count) {
            throw invalid("from/to");
        }
        int[] numbers = new int[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return numbers;
    }

    /** A day past the month's end, as in "2024-2-31", means its last day. */
    private static LocalDate date(int[] numbers) {
        YearMonth month = YearMonth.of(numbers[0], numbers[1]);
        return month.atDay(Math.max(1, Math.min(numbers[2], month.lengthOfMonth())));
    }

    private static int hour(int hour) {
        if (hour < 0 || hour > 24) {
            throw invalid("from/to");
        }
        return hour;
    }

    /** A fixed figure per address, direction and hour: 0.5 to 1.5 times the seed's average. */
    private static double hourly(String address, String direction, LocalDateTime hour, double average) {
        int h = (address + "|" + direction + "|" + hour).hashCode();
        h ^= h >>> 16;
        h *= 0x45d9f3b;
        h ^= h >>> 16;
        return average * (0.5 + (h & 0xffff) / 65535.0);
    }

    private static JSONObject inOutSum(double in, double out) throws JSONException {
        double roundedIn = round(in);
        double roundedOut = round(out);
        return new JSONObject()
                .put("in", roundedIn)
                .put("out", roundedOut)
                .put("sum", round(roundedIn + roundedOut));
    }

    private static double round(double value) {
        return Math.round(value * 10000) / 10000.0;
    }

    /*
     * Boot configurations
     */

    private static final Random RANDOM = new Random();

    private static String newPassword() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            password.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return password.toString();
    }

    private static void deactivate(JSONObject option) throws JSONException {
        option.put("active", false);
        option.remove("chosen");
        option.remove("password");
    }

    /**
     * One boot option as the web service shows it: the offered choices while inactive, the chosen
     * values and the generated password while active.
     */
    private static Object bootJson(JSONObject server, String type) throws JSONException {
        JSONObject boot = server.getJSONObject("boot");
        if (boot.isNull(type)) {
            return JSONObject.NULL;
        }
        JSONObject option = boot.getJSONObject(type);
        boolean active = option.optBoolean("active");
        JSONObject chosen = option.optJSONObject("chosen");
        JSONObject out = new JSONObject()
                .put("server_ip", server.get("server_ip"))
                .put("server_number", server.get("server_number"));
        for (String field : "rescue".equals(type) ? new String[] {"os", "arch"}
                : new String[] {"dist", "arch", "lang"}) {
            out.put(field, active ? chosen.get(field) : option.get(field));
        }
        out.put("active", active);
        out.put("password", active ? option.get("password") : JSONObject.NULL);
        if ("rescue".equals(type) || "linux".equals(type)) {
            JSONArray keys = new JSONArray();
            JSONArray all = items("keys");
            for (int i = 0; i < all.length(); i++) {
                JSONObject key = all.getJSONObject(i);
                if (!active || contains(chosen.getJSONArray("authorized_key"), key.getString("fingerprint"))) {
                    keys.put(key.getString("fingerprint"));
                }
            }
            out.put("authorized_key", keys);
            out.put("host_key", new JSONArray());
        }
        if ("plesk".equals(type) || "cpanel".equals(type)) {
            out.put("hostname", active ? chosen.get("hostname") : JSONObject.NULL);
        }
        return out;
    }

    private static Reply bootRoute(Request r) throws JSONException {
        String[] p = r.path;
        if (r.is("GET", 2)) {
            JSONObject server = server(p[1]);
            JSONObject boot = new JSONObject();
            for (String type : BOOT_TYPES) {
                boot.put(type, bootJson(server, type));
            }
            return ok(wrap("boot", boot));
        }
        if (p.length != 3 || !Arrays.asList(BOOT_TYPES).contains(p[2])) {
            return null;
        }
        String type = p[2];
        if (r.is("GET", 3)) {
            JSONObject server = server(p[1]);
            Object option = bootJson(server, type);
            if (option == JSONObject.NULL) {
                throw notFound("BOOT_NOT_AVAILABLE", "Boot configuration " + type + " is not available");
            }
            return ok(wrap(type, option));
        }
        if (r.is("POST", 3)) {
            JSONObject server = server(p[1]);
            JSONObject boot = server.getJSONObject("boot");
            if (boot.isNull(type)) {
                throw notFound("BOOT_NOT_AVAILABLE", "Boot configuration " + type + " is not available");
            }
            for (String other : BOOT_TYPES) {
                if (!boot.isNull(other) && boot.getJSONObject(other).optBoolean("active")) {
                    throw conflict("BOOT_ALREADY_ENABLED", "Boot configuration " + other + " is already active");
                }
            }
            JSONObject option = boot.getJSONObject(type);
            JSONObject chosen = new JSONObject();
            if ("rescue".equals(type)) {
                chosen.put("os", choice(option, "os", r.required("os")));
            } else {
                // Windows is installed from its only edition, so dist may be left out.
                String dist = "windows".equals(type) ? r.get("dist") : r.required("dist");
                chosen.put("dist", dist == null ? option.optJSONArray("dist") == null ? JSONObject.NULL
                        : option.getJSONArray("dist").get(0) : choice(option, "dist", dist));
                chosen.put("lang", choice(option, "lang", r.required("lang")));
            }
            String arch = r.get("arch");
            chosen.put("arch", arch == null ? option.getJSONArray("arch").get(0) : choice(option, "arch", arch));
            if ("plesk".equals(type) || "cpanel".equals(type)) {
                chosen.put("hostname", r.required("hostname"));
            }
            if ("rescue".equals(type) || "linux".equals(type)) {
                JSONArray fingerprints = new JSONArray();
                for (String key : r.list("authorized_key")) {
                    fingerprints.put(fingerprint(key));
                }
                chosen.put("authorized_key", fingerprints);
            }
            option.put("active", true);
            option.put("chosen", chosen);
            option.put("password", newPassword());
            return ok(wrap(type, bootJson(server, type)));
        }
        if (r.is("DELETE", 3)) {
            JSONObject server = server(p[1]);
            JSONObject boot = server.getJSONObject("boot");
            if (boot.isNull(type)) {
                throw notFound("BOOT_NOT_AVAILABLE", "Boot configuration " + type + " is not available");
            }
            deactivate(boot.getJSONObject(type));
            return ok(wrap(type, bootJson(server, type)));
        }
        return null;
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The offered value equal to the given one, keeping its JSON type. */
    private static Object choice(JSONObject option, String field, String value) throws JSONException {
        JSONArray offered = option.getJSONArray(field);
        for (int i = 0; i < offered.length(); i++) {
            if (value.equals(offered.getString(i))) {
                return offered.get(i);
            }
        }
        throw invalid(field);
    }

    /** A key is named by its fingerprint, which the app lists and sends back. */
    private static String fingerprint(String fingerprint) throws JSONException {
        if (find("keys", "fingerprint", fingerprint) == null) {
            throw invalid("authorized_key");
        }
        return fingerprint;
    }

    /*
     * IP addresses and subnets
     */

    private static JSONObject ip(String address) throws JSONException {
        return found(find("ips", "ip", address), "NOT_FOUND", "IP " + address + " not found");
    }

    private static JSONObject ipJson(JSONObject ip) throws JSONException {
        JSONObject out = new JSONObject()
                .put("ip", ip.get("ip"))
                .put("server_ip", ip.get("server_ip"))
                .put("server_number", serverNumber(ip.getString("server_ip")))
                .put("locked", ip.get("locked"))
                .put("separate_mac", ip.get("separate_mac"));
        return trafficWarnings(ip, out);
    }

    private static JSONObject trafficWarnings(JSONObject from, JSONObject out) throws JSONException {
        return copy(from, out, "traffic_warnings", "traffic_hourly", "traffic_daily", "traffic_monthly");
    }

    private static void updateTrafficWarnings(JSONObject target, Request r) throws JSONException {
        String warnings = r.get("traffic_warnings");
        if (warnings != null) {
            target.put("traffic_warnings", flag("traffic_warnings", warnings));
        }
        for (String key : new String[] {"traffic_hourly", "traffic_daily", "traffic_monthly"}) {
            String value = r.get(key);
            if (value != null) {
                target.put(key, number(key, value));
            }
        }
    }

    /** The items of that key on the server, or all of them for a null server IP. */
    private static List<JSONObject> byServer(String key, String serverIp) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray array = items(key);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (serverIp == null || serverIp.equals(item.getString("server_ip"))) {
                out.add(item);
            }
        }
        return out;
    }

    /** A MAC made from the address, in the range the provider hands out. */
    private static String newMac(String address) {
        int h = address.hashCode();
        return String.format(Locale.ROOT, "00:50:56:00:%02x:%02x", (h >>> 8) & 0xff, h & 0xff);
    }

    /** GET, PUT or DELETE for a {address}/mac request, or null for any other request. */
    private static String macMethod(Request r) {
        if (r.path.length != 3 || !"mac".equals(r.path[2])) {
            return null;
        }
        for (String method : new String[] {"GET", "PUT", "DELETE"}) {
            if (r.is(method, 3)) {
                return method;
            }
        }
        return null;
    }

    private static Reply ipRoute(Request r) throws JSONException {
        String[] p = r.path;
        if (r.is("GET", 1)) {
            List<JSONObject> ips = new ArrayList<>();
            for (JSONObject ip : byServer("ips", r.get("server_ip"))) {
                ips.add(ipJson(ip));
            }
            return ok(listOf("ip", ips));
        }
        if (r.is("GET", 2)) {
            return ok(wrap("ip", ipJson(ip(p[1]))));
        }
        if (r.is("POST", 2)) {
            JSONObject ip = ip(p[1]);
            updateTrafficWarnings(ip, r);
            return ok(wrap("ip", ipJson(ip)));
        }
        String method = macMethod(r);
        if (method == null) {
            return null;
        }
        boolean put = "PUT".equals(method);
        boolean delete = "DELETE".equals(method);
        JSONObject ip = ip(p[1]);
        if (!ip.getBoolean("mac_possible")) {
            throw notFound("MAC_NOT_AVAILABLE", "A separate MAC is not available for " + p[1]);
        }
        if (put) {
            if (ip.isNull("separate_mac")) {
                ip.put("separate_mac", newMac(p[1]));
            }
        } else if (ip.isNull("separate_mac")) {
            throw notFound("MAC_NOT_FOUND", "No separate MAC for " + p[1]);
        } else if (delete) {
            ip.put("separate_mac", JSONObject.NULL);
        }
        return ok(wrap("mac", new JSONObject().put("ip", ip.get("ip")).put("mac", ip.get("separate_mac"))));
    }

    private static JSONObject subnet(String address) throws JSONException {
        return found(find("subnets", "ip", address), "NOT_FOUND", "Subnet " + address + " not found");
    }

    private static JSONObject subnetJson(JSONObject subnet) throws JSONException {
        JSONObject out = new JSONObject()
                .put("ip", subnet.get("ip"))
                .put("mask", subnet.get("mask"))
                .put("gateway", subnet.get("gateway"))
                .put("server_ip", subnet.get("server_ip"))
                .put("server_number", serverNumber(subnet.getString("server_ip")))
                .put("failover", subnet.get("failover"))
                .put("locked", subnet.get("locked"));
        return trafficWarnings(subnet, out);
    }

    /** The MACs the subnet can be routed to: the server's own and its IPs' separate MACs. */
    private static JSONObject possibleMacs(JSONObject subnet) throws JSONException {
        JSONObject server = server(subnet.getString("server_ip"));
        JSONObject macs = new JSONObject().put(server.getString("server_ip"), server.get("mac"));
        for (JSONObject ip : byServer("ips", server.getString("server_ip"))) {
            if (!ip.isNull("separate_mac")) {
                macs.put(ip.getString("ip"), ip.get("separate_mac"));
            }
        }
        return macs;
    }

    private static Reply subnetRoute(Request r) throws JSONException {
        String[] p = r.path;
        if (r.is("GET", 1)) {
            List<JSONObject> subnets = new ArrayList<>();
            for (JSONObject subnet : byServer("subnets", r.get("server_ip"))) {
                subnets.add(subnetJson(subnet));
            }
            return ok(listOf("subnet", subnets));
        }
        if (r.is("GET", 2)) {
            return ok(wrap("subnet", subnetJson(subnet(p[1]))));
        }
        if (r.is("POST", 2)) {
            JSONObject subnet = subnet(p[1]);
            updateTrafficWarnings(subnet, r);
            return ok(wrap("subnet", subnetJson(subnet)));
        }
        String method = macMethod(r);
        if (method == null) {
            return null;
        }
        boolean put = "PUT".equals(method);
        boolean delete = "DELETE".equals(method);
        JSONObject subnet = subnet(p[1]);
        if (!subnet.getBoolean("mac_possible")) {
            throw notFound("MAC_NOT_AVAILABLE", "A separate MAC is not available for " + p[1]);
        }
        JSONObject possible = possibleMacs(subnet);
        if (put) {
            String mac = r.required("mac");
            if (!contains(possible.toJSONArray(possible.names()), mac)) {
                throw invalid("mac");
            }
            subnet.put("mac", mac);
        } else if (delete) {
            if (subnet.isNull("mac")) {
                throw notFound("MAC_NOT_FOUND", "No separate MAC for " + p[1]);
            }
            subnet.put("mac", JSONObject.NULL);
        }
        return ok(wrap("mac", new JSONObject()
                .put("ip", subnet.get("ip"))
                .put("mask", subnet.get("mask"))
                .put("mac", subnet.get("mac"))
                .put("possible_mac", possible)));
    }

    /*
     * Reverse DNS
     */

    /** True for the account's IPs and failover IPs and for addresses inside its subnets. */
    private static boolean ownsAddress(String address) throws JSONException {
        if (find("ips", "ip", address) != null || find("failovers", "ip", address) != null) {
            return true;
        }
        byte[] bytes = literal(address);
        JSONArray subnets = items("subnets");
        for (int i = 0; bytes != null && i < subnets.length(); i++) {
            byte[] net = literal(subnets.getJSONObject(i).getString("ip"));
            int mask = subnets.getJSONObject(i).getInt("mask");
            if (net == null || net.length != bytes.length) {
                continue;
            }
            boolean inside = true;
            for (int bit = 0; bit < mask && inside; bit++) {
                int m = 0x80 >> (bit % 8);
                inside = (net[bit / 8] & m) == (bytes[bit / 8] & m);
            }
            if (inside) {
                return true;
            }
        }
        return false;
    }

    /** The address bytes of an IP literal, or null; never a name lookup. */
    private static byte[] literal(String address) {
        if (!address.matches("[0-9A-Fa-f:.]+")) {
            return null;
        }
        try {
            return InetAddress.getByName(address).getAddress();
        } catch (IOException e) {
            return null;
        }
    }

    private static Reply rdnsRoute(Request r) throws JSONException {
        String[] p = r.path;
        if (r.is("GET", 1)) {
            List<JSONObject> entries = new ArrayList<>();
            JSONArray items = items("rdns");
            for (int i = 0; i < items.length(); i++) {
                entries.add(items.getJSONObject(i));
            }
            return ok(listOf("rdns", entries));
        }
        if (r.is("GET", 2)) {
            return ok(wrap("rdns", found(find("rdns", "ip", p[1]), "NOT_FOUND", "No reverse DNS entry for " + p[1])));
        }
        if (r.is("POST", 2) || r.is("PUT", 2)) {
            String ptr = r.required("ptr");
            if (!ownsAddress(p[1])) {
                throw notFound("NOT_FOUND", "IP " + p[1] + " not found");
            }
            JSONObject entry = find("rdns", "ip", p[1]);
            boolean created = entry == null;
            if (created) {
                entry = new JSONObject().put("ip", p[1]);
                items("rdns").put(entry);
            }
            entry.put("ptr", ptr);
            return json(created ? 201 : 200, wrap("rdns", entry));
        }
        if (r.is("DELETE", 2)) {
            JSONArray items = items("rdns");
            for (int i = 0; i < items.length(); i++) {
                if (p[1].equals(items.getJSONObject(i).getString("ip"))) {
                    items.remove(i);
                    return empty();
                }
            }
            throw notFound("NOT_FOUND", "No reverse DNS entry for " + p[1]);
        }
        return null;
    }

    /*
     * Failover IPs
     */

    private static JSONObject failoverJson(JSONObject failover) throws JSONException {
        return new JSONObject()
                .put("ip", failover.get("ip"))
                .put("netmask", failover.get("netmask"))
                .put("server_ip", failover.get("server_ip"))
                .put("server_number", serverNumber(failover.getString("server_ip")))
                .put("active_server_ip", failover.get("active_server_ip"));
    }

    private static Reply failoverRoute(Request r) throws JSONException {
        String[] p = r.path;
        if (r.is("GET", 1)) {
            List<JSONObject> failovers = new ArrayList<>();
            JSONArray items = items("failovers");
            for (int i = 0; i < items.length(); i++) {
                failovers.add(failoverJson(items.getJSONObject(i)));
            }
            return ok(listOf("failover", failovers));
        }
        boolean get = r.is("GET", 2);
        boolean post = !get && r.is("POST", 2);
        if (!get && !post) {
            return null;
        }
        JSONObject failover = found(find("failovers", "ip", p[1]), "NOT_FOUND", "Failover IP " + p[1] + " not found");
        if (post) {
            JSONObject target = server(r.required("active_server_ip"));
            if (isVserver(target)) {
                throw invalid("active_server_ip");
            }
            failover.put("active_server_ip", target.get("server_ip"));
        }
        return ok(wrap("failover", failoverJson(failover)));
    }

    /*
     * Firewall
     */

    private static JSONObject rule(JSONObject from) throws JSONException {
        JSONObject out = new JSONObject();
        for (String field : RULE_FIELDS) {
            out.put(field, from.isNull(field) ? JSONObject.NULL : from.get(field));
        }
        return out;
    }

    private static JSONObject rules(JSONObject from) throws JSONException {
        JSONArray input = new JSONArray();
        JSONArray stored = from.getJSONObject("rules").getJSONArray("input");
        for (int i = 0; i < stored.length(); i++) {
            input.put(rule(stored.getJSONObject(i)));
        }
        return new JSONObject().put("input", input);
    }

    /** Rules sent as rules[input][N][field], in the order of N. */
    private static JSONArray postedRules(Request r) throws JSONException {
        TreeMap<Integer, JSONObject> posted = new TreeMap<>();
        for (Map.Entry<String, List<String>> entry : r.params.entrySet()) {
            Matcher matcher = RULE_KEY.matcher(entry.getKey());
            if (!matcher.matches()) {
                continue;
            }
            if (!Arrays.asList(RULE_FIELDS).contains(matcher.group(2))) {
                throw invalid(entry.getKey());
            }
            posted.computeIfAbsent(Integer.valueOf(matcher.group(1)), k -> new JSONObject())
                    .put(matcher.group(2), entry.getValue().get(0));
        }
        JSONArray input = new JSONArray();
        for (JSONObject rule : posted.values()) {
            if (!Arrays.asList("ipv4", "ipv6").contains(rule.optString("ip_version"))) {
                throw invalid("ip_version");
            }
            if (!Arrays.asList("accept", "discard").contains(rule.optString("action"))) {
                throw invalid("action");
            }
            input.put(rule(rule));
        }
        return input;
    }

    private static JSONObject template(String id) throws JSONException {
        return found(find("firewall_templates", "id", id), "NOT_FOUND", "Firewall template " + id + " not found");
    }

    private static JSONObject templateJson(JSONObject template, boolean withRules) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[] {"id", "name", "filter_ipv6", "whitelist_hos", "is_default"}) {
            out.put(key, template.get(key));
        }
        if (withRules) {
            out.put("rules", rules(template));
        }
        return out;
    }

    private static JSONObject firewallJson(JSONObject server) throws JSONException {
        JSONObject firewall = server.getJSONObject("firewall");
        return new JSONObject()
                .put("server_ip", server.get("server_ip"))
                .put("server_number", server.get("server_number"))
                .put("status", firewall.get("status"))
                .put("filter_ipv6", firewall.get("filter_ipv6"))
                .put("whitelist_hos", firewall.get("whitelist_hos"))
                .put("port", firewall.get("port"))
                .put("rules", rules(firewall));
    }

    private static Reply firewallRoute(Request r) throws JSONException {
        String[] p = r.path;
        if (p.length >= 2 && "template".equals(p[1])) {
            if (r.is("GET", 2)) {
                // The list leaves the rules out; a single template carries them.
                List<JSONObject> templates = new ArrayList<>();
                JSONArray items = items("firewall_templates");
                for (int i = 0; i < items.length(); i++) {
                    templates.add(templateJson(items.getJSONObject(i), false));
                }
                return ok(listOf("firewall_template", templates));
            }
            if (r.is("POST", 2)) {
                JSONArray items = items("firewall_templates");
                int id = 0;
                for (int i = 0; i < items.length(); i++) {
                    id = Math.max(id, items.getJSONObject(i).getInt("id"));
                }
                boolean isDefault = r.get("is_default") != null && flag("is_default", r.get("is_default"));
                if (isDefault) {
                    for (int i = 0; i < items.length(); i++) {
                        items.getJSONObject(i).put("is_default", false);
                    }
                }
                JSONObject template = new JSONObject()
                        .put("id", id + 1)
                        .put("name", r.required("name"))
                        .put("filter_ipv6", false)
                        .put("whitelist_hos", r.get("whitelist_hos") != null && flag("whitelist_hos", r.get("whitelist_hos")))
                        .put("is_default", isDefault)
                        .put("rules", new JSONObject().put("input", postedRules(r)));
                items.put(template);
                return json(201, wrap("firewall_template", templateJson(template, true)));
            }
            if (r.is("GET", 3)) {
                return ok(wrap("firewall_template", templateJson(template(p[2]), true)));
            }
            return null;
        }
        boolean get = r.is("GET", 2);
        boolean post = !get && r.is("POST", 2);
        if (!get && !post) {
            return null;
        }
        JSONObject server = server(p[1]);
        if (server.isNull("firewall")) {
            throw notFound("NOT_FOUND", "No firewall for " + p[1]);
        }
        if (post) {
            JSONObject firewall = server.getJSONObject("firewall");
            String templateId = r.get("template_id");
            if (templateId != null) {
                JSONObject template = template(templateId);
                firewall.put("status", "active");
                firewall.put("filter_ipv6", template.get("filter_ipv6"));
                firewall.put("whitelist_hos", template.get("whitelist_hos"));
                firewall.put("rules", rules(template));
            } else {
                String status = r.required("status");
                if (!"active".equals(status) && !"disabled".equals(status)) {
                    throw invalid("status");
                }
                JSONArray input = postedRules(r);
                firewall.put("status", status);
                if (r.get("whitelist_hos") != null) {
                    firewall.put("whitelist_hos", flag("whitelist_hos", r.get("whitelist_hos")));
                }
                firewall.put("rules", new JSONObject().put("input", input));
            }
        }
        return ok(wrap("firewall", firewallJson(server)));
    }

    /*
     * Status feed
     */

    private static Reply feed(Request r) throws JSONException {
        if (r.path.length != 1 || !"en.atom".equals(r.path[0])) {
            return new Reply(404, "text/plain; charset=utf-8", "Not found\n");
        }
        if (!"GET".equals(r.method)) {
            return new Reply(405, "text/plain; charset=utf-8", "Method not allowed\n");
        }
        List<JSONObject> entries = new ArrayList<>();
        JSONArray announcements = items("announcements");
        for (int i = 0; i < announcements.length(); i++) {
            entries.add(announcements.getJSONObject(i));
        }
        // Newest first; the timestamps are all UTC in one format, so text order is time order.
        entries.sort((a, b) -> b.optString("updated").compareTo(a.optString("updated")));

        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xml:lang=\"en\">\n")
                .append("  <id>https://").append(FEED_HOST).append("/en.atom</id>\n")
                .append("  <title>Status announcements</title>\n")
                .append("  <link rel=\"self\" href=\"https://").append(FEED_HOST).append("/en.atom\"/>\n")
                .append("  <updated>")
                .append(entries.isEmpty() ? utc("yyyy-MM-dd'T'HH:mm:ss'Z'", 0) : escape(entries.get(0).getString("updated")))
                .append("</updated>\n");
        for (JSONObject entry : entries) {
            xml.append("  <entry>\n")
                    .append("    <id>").append(escape(entry.getString("id"))).append("</id>\n")
                    .append("    <title>").append(escape(entry.getString("title"))).append("</title>\n")
                    .append("    <updated>").append(escape(entry.getString("updated"))).append("</updated>\n")
                    .append("    <link rel=\"alternate\" type=\"text/html\" href=\"")
                    .append(escape(entry.getString("link"))).append("\"/>\n")
                    .append("    <summary type=\"xhtml\">\n")
                    .append("      <div xmlns=\"http://www.w3.org/1999/xhtml\">\n");
            JSONArray updates = entry.getJSONArray("summary");
            for (int i = 0; i < updates.length(); i++) {
                JSONObject update = updates.getJSONObject(i);
                xml.append("        <div>\n")
                        .append("          <strong>").append(escape(update.getString("label"))).append("</strong>\n")
                        .append("          ").append(escape(update.getString("text"))).append("\n")
                        .append("        </div>\n");
            }
            xml.append("      </div>\n")
                    .append("    </summary>\n")
                    .append("  </entry>\n");
        }
        xml.append("</feed>\n");
        return new Reply(200, "application/atom+xml; charset=utf-8", xml.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
