/*
 * Stand-in for the home-automation hub's local HTTP API, for running the app under Robolectric
 * where no real hub exists. JDK 17 only, no external libraries.
 *
 * Start (from the project root):
 *     java stubs/hub/HubStandIn.java [port] [data file]
 * Defaults: port 8080, data file hub-data.json beside this source file. Listens on 127.0.0.1 only.
 * In the app, log in with server 127.0.0.1:<port> (app id and access token are found through the
 * hub pages, or take them from the data file).
 *
 * Devices (each with optional earlier "events"), modes, HSM state, the Maker API app id and access
 * token come from the data file. State is kept in memory while running (the data file is never
 * written). Answers:
 *   apps/api/<appId>/devices, devices/all, devices/<id>, devices/<id>/events,
 *   devices/<id>/<command>[/<param>], modes, modes/<id>, hsm, hsm/<state>   (?access_token=...)
 *   /eventsocket (websocket; pushes one DEVICE/LOCATION event per attribute change)
 *   /login, installedapp/list, installedapp/configure/json/<appId>
 *   hub/fileManager/json, hub/fileManager/upload, hub/fileManager/delete, local/<file>
 *   hub/cloud/checkForUpdate
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class HubStandIn {
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final String SESSION_COOKIE = "HUBSESSION";
    private static final long DISK_SIZE = 1_000_000_000L;

    // all hub state is guarded by LOCK
    private static final Object LOCK = new Object();
    private static Map<String, Object> data;
    private static String appId;
    private static String accessToken;
    private static final Map<String, List<Map<String, Object>>> events = new HashMap<>();
    private static final Map<String, byte[]> files = new LinkedHashMap<>();
    private static final Map<String, Long> fileDates = new HashMap<>();
    private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private static final List<WebSocketClient> sockets = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = args.length > 1 ? Path.of(args[1])
                : Path.of(HubStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("hub-data.json");
        data = (Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
        appId = (String) data.get("appId");
        accessToken = (String) data.get("accessToken");
        // start each device's event history with its current attribute values, followed by the
        // earlier events the data file may give it (newest first, as the events endpoint answers)
        for (Map<String, Object> device : devices()) {
            for (Map.Entry<String, Object> attr : attributes(device).entrySet()) {
                addEvent(device, attr.getKey(), attr.getValue());
            }
            for (Map<String, Object> e : (List<Map<String, Object>>) device.getOrDefault("events", List.of())) {
                addEvent(device, (String) e.get("name"), e.get("value"), (String) e.get("date"), -1);
            }
        }

        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        System.out.println("HubStandIn: listening on http://127.0.0.1:" + port + "/ (data: " + dataFile
                + ", appId: " + appId + ", security: " + data.get("security") + ")");
        while (true) {
            Socket socket = server.accept();
            Thread thread = new Thread(() -> serve(socket));
            thread.setDaemon(true);
            thread.start();
        }
    }

    //-------------------------------------------------------------------------------------------
    // HTTP
    //-------------------------------------------------------------------------------------------

    private static class Request {
        String method;
        String path;                    // without leading "/" and without query
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();  // lower-case names
        byte[] body = new byte[0];
        boolean loggedIn;
    }

    private static class Response {
        final int code;
        final String contentType;
        final byte[] body;
        final List<String> headers = new ArrayList<>();

        Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        Response(int code, String contentType, String body) {
            this(code, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Response header(String header) {
            headers.add(header);
            return this;
        }
    }

    private static void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Request req = readRequest(in);
            if (req == null) return;

            if (req.path.equals("eventsocket") && "websocket".equalsIgnoreCase(req.headers.get("upgrade"))) {
                // The accept value follows the WebSocket handshake: base64 of the SHA-1 of the
                // client key joined to the fixed GUID. Neither Sec-WebSocket-Version nor
                // Connection is checked, so any eventsocket request with an Upgrade: websocket
                // header is switched over.
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((req.headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                socket.setSoTimeout(0);
                System.out.println("eventsocket: client connected");
                new WebSocketClient(out).run(in);
                return;
            }

            Response resp;
            try {
                resp = route(req);
            } catch (RuntimeException e) {
                resp = error(400, e.toString());
            }
            System.out.println(req.method + " /" + req.path + " -> " + resp.code);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + resp.code + " " + reason(resp.code) + "\r\n");
            head.append("Content-Type: ").append(resp.contentType).append("\r\n");
            head.append("Content-Length: ").append(resp.body.length).append("\r\n");
            // Each answer closes the connection after one request, unlike HTTP/1.1, which keeps a
            // connection open by default, so a client must open a new connection for every
            // request.
            head.append("Connection: close\r\n");
            for (String h : resp.headers) head.append(h).append("\r\n");
            head.append("\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(resp.body);
            out.flush();
        } catch (Exception e) {
            System.out.println("connection error: " + e);
        }
    }

    private static Request readRequest(InputStream in) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) return null;
        Request req = new Request();
        String[] parts = requestLine.split(" ");
        req.method = parts[0];
        String target = parts[1];
        int q = target.indexOf('?');
        // Only an origin-form target such as /apps/api/12/devices?access_token=x is split into
        // path and query. An absolute-form target that starts with a scheme and host keeps that
        // prefix in its path, so it matches no route and gets 404, although HTTP/1.1 servers
        // accept that form.
        req.path = (q >= 0 ? target.substring(0, q) : target).replaceFirst("^/+", "");
        if (q >= 0) req.query = parseForm(target.substring(q + 1));
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            // A repeated header keeps only its last value, whereas HTTP allows repeated fields to
            // be combined. With two Cookie lines, for example, only the second one reaches the
            // session check.
            if (colon > 0) req.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
        String length = req.headers.get("content-length");
        // The body is read only by Content-Length. A request sent with chunked transfer encoding
        // keeps an empty body here, and its chunk bytes are left unread when the connection
        // closes.
        if (length != null) req.body = in.readNBytes(Integer.parseInt(length));
        return req;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(decode(eq >= 0 ? pair.substring(0, eq) : pair), eq >= 0 ? decode(pair.substring(eq + 1)) : "");
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String reason(int code) {
        return switch (code) {
            case 200 -> "OK";
            case 302 -> "Found";
            case 400 -> "Bad Request";
            case 401 -> "Unauthorized";
            case 404 -> "Not Found";
            default -> "Error";
        };
    }

    private static Response json(Object value) {
        return new Response(200, "application/json;charset=utf-8", Json.write(value));
    }

    private static Response html(String body) {
        return new Response(200, "text/html;charset=utf-8", body);
    }

    private static Response error(int code, String message) {
        return new Response(code, "application/json;charset=utf-8", Json.write(map("error", true, "message", message)));
    }

    //-------------------------------------------------------------------------------------------
    // routing
    //-------------------------------------------------------------------------------------------

    private static Response route(Request req) {
        // split before decoding so an encoded "/" stays inside its segment
        String[] raw = req.path.split("/");
        String[] seg = new String[raw.length];
        for (int i = 0; i < raw.length; i++) seg[i] = decode(raw[i]);

        if (seg.length >= 3 && seg[0].equals("apps") && seg[1].equals("api")) {
            if (!seg[2].equals(appId)) return error(404, "app not found: " + seg[2]);
            if (!accessToken.equals(req.query.get("access_token"))) return error(401, "Invalid access token");
            synchronized (LOCK) {
                return makerApi(Arrays.copyOfRange(seg, 3, seg.length));
            }
        }
        if (req.path.equals("login")) return login(req);
        if (seg[0].equals("installedapp") || seg[0].equals("hub")) {
            String cookie = req.headers.getOrDefault("cookie", "");
            req.loggedIn = !Boolean.TRUE.equals(data.get("security")) || req.loggedIn
                    || accessToken.equals(req.query.get("access_token"))
                    || Arrays.stream(cookie.split(";")).map(String::trim)
                    .anyMatch(c -> c.startsWith(SESSION_COOKIE + "=") && sessions.contains(c.substring(SESSION_COOKIE.length() + 1)));
            if (!req.loggedIn) return new Response(302, "text/html", "").header("Location: /login?loginRedirect=" + req.path);
            synchronized (LOCK) {
                return hubPage(req, seg);
            }
        }
        if (seg.length == 2 && seg[0].equals("local")) {
            synchronized (LOCK) {
                byte[] content = files.get(seg[1]);
                if (content == null) return error(404, "file not found: " + seg[1]);
                String type = URLConnection.guessContentTypeFromName(seg[1]);
                return new Response(200, type != null ? type : "application/octet-stream", content);
            }
        }
        return error(404, "not found: /" + req.path);
    }

    /**
     * Maker API, path after apps/api/<appId>/
     */
    private static Response makerApi(String[] s) {
        if (s.length == 0) return error(404, "not found");
        switch (s[0]) {
            case "devices": {
                if (s.length == 1) {
                    List<Object> list = new ArrayList<>();
                    for (Map<String, Object> d : devices()) {
                        list.add(map("id", d.get("id"), "name", d.get("name"), "label", d.get("label"), "type", d.get("type"), "room", d.get("room")));
                    }
                    return json(list);
                }
                if (s.length == 2 && s[1].equals("all")) {
                    List<Object> list = new ArrayList<>();
                    for (Map<String, Object> d : devices()) {
                        list.add(map("id", d.get("id"), "name", d.get("name"), "label", d.get("label"), "type", d.get("type"), "room", d.get("room"),
                                "capabilities", d.get("capabilities"), "attributes", d.get("attributes"), "commands", d.get("commands")));
                    }
                    return json(list);
                }
                Map<String, Object> device = findDevice(s[1]);
                if (device == null) return error(404, "device not found: " + s[1]);
                if (s.length == 2) return json(deviceDetails(device));
                if (s.length == 3 && s[2].equals("events")) return json(events.getOrDefault(s[1], List.of()));
                return command(device, s[2], s.length > 3 ? s[3] : null);
            }
            case "modes": {
                List<Map<String, Object>> modes = (List<Map<String, Object>>) data.get("modes");
                if (s.length > 1) {
                    Map<String, Object> target = null;
                    for (Map<String, Object> m : modes) if (String.valueOf(m.get("id")).equals(s[1])) target = m;
                    if (target == null) return error(404, "mode not found: " + s[1]);
                    for (Map<String, Object> m : modes) m.put("active", m == target);
                    broadcastLocation("mode", (String) target.get("name"));
                }
                return json(modes);
            }
            case "hsm": {
                if (s.length > 1) {
                    String hsm;
                    if (s[1].equals("disarm")) hsm = "disarmed";
                    else if (s[1].equals("disarmAll")) hsm = "allDisarmed";
                    else if (s[1].startsWith("arm")) hsm = s[1].replaceFirst("arm", "armed");
                    else return error(400, "invalid hsm state: " + s[1]);
                    data.put("hsm", hsm);
                    broadcastLocation("hsmStatus", hsm);
                }
                return json(map("hsm", data.get("hsm")));
            }
            default:
                return error(404, "not found: " + s[0]);
        }
    }

    /**
     * Applies a device command to the device's attributes, pushes one event per changed
     * attribute and returns the device.
     */
    private static Response command(Map<String, Object> device, String cmd, String param) {
        if (!((List<Object>) device.get("commands")).contains(cmd)) {
            return error(404, "Command " + cmd + " not found for device " + device.get("id"));
        }
        Map<String, Object> attrs = attributes(device);
        Map<String, Object> change = new LinkedHashMap<>();
        Object p = param == null ? null : number(param);
        switch (cmd) {
            case "on", "off" -> {
                if (attrs.containsKey("switch")) change.put("switch", cmd);
                else if (attrs.containsKey("thermostatMode")) change.put("thermostatMode", cmd);
            }
            case "setLevel" -> {
                change.put("level", required(p));
                if (attrs.containsKey("switch")) change.put("switch", ((Number) p).doubleValue() > 0 ? "on" : "off");
            }
            case "setColor" -> {
                // lenient: the map may be followed by other text
                Map<String, Object> color = (Map<String, Object>) new Json(required(param)).value();
                for (String key : new String[]{"hue", "saturation", "level"}) {
                    if (color.containsKey(key)) change.put(key, color.get(key));
                }
                change.put("colorMode", "RGB");
                change.put("switch", "on");
            }
            case "setColorTemperature" -> {
                change.put("colorTemperature", required(p));
                change.put("colorMode", "CT");
                change.put("switch", "on");
            }
            case "disarm" -> change.put("securityKeypad", "disarmed");
            case "armAway", "armHome", "armNight" -> change.put("securityKeypad", "armed " + cmd.substring(3).toLowerCase(Locale.US));
            case "lock" -> change.put("lock", "locked");
            case "unlock" -> change.put("lock", "unlocked");
            case "open", "close" -> {
                change.put("windowShade", cmd.equals("open") ? "open" : "closed");
                change.put("position", cmd.equals("open") ? 100L : 0L);
            }
            case "setPosition" -> {
                long pos = ((Number) required(p)).longValue();
                change.put("position", pos);
                change.put("windowShade", pos <= 0 ? "closed" : pos >= 100 ? "open" : "partially open");
            }
            case "setHeatingSetpoint", "setCoolingSetpoint" -> {
                boolean heat = cmd.equals("setHeatingSetpoint");
                change.put(heat ? "heatingSetpoint" : "coolingSetpoint", required(p));
                if ((heat ? "heat" : "cool").equals(attrs.get("thermostatMode"))) change.put("thermostatSetpoint", p);
            }
            case "setThermostatMode" -> change.put("thermostatMode", required(param));
            case "heat", "cool", "auto", "emergencyHeat" -> change.put("thermostatMode", cmd);
            case "setThermostatFanMode" -> change.put("thermostatFanMode", required(param));
            case "fanAuto", "fanOn", "fanCirculate" -> change.put("thermostatFanMode", cmd.substring(3).toLowerCase(Locale.US));
            case "push" -> change.put("pushed", p != null ? p : 1L);
            case "hold" -> change.put("held", p != null ? p : 1L);
            case "doubleTap" -> change.put("doubleTapped", p != null ? p : 1L);
            case "release" -> change.put("released", p != null ? p : 1L);
            case "play" -> change.put("status", "playing");
            case "pause" -> change.put("status", "paused");
            case "stop" -> change.put("status", "stopped");
            case "mute", "unmute" -> change.put("mute", cmd + "d");
            case "setVolume" -> change.put("volume", required(p));
            case "arrived" -> change.put("presence", "present");
            case "departed" -> change.put("presence", "not present");
            case "setVariable" -> change.put("variable", required(param));
            case "setSpeed" -> {
                change.put("speed", required(param));
                if (attrs.containsKey("switch")) change.put("switch", param.equals("off") ? "off" : "on");
            }
            default -> {
                // listed commands without a modelled effect (refresh, nextTrack, ...) change nothing
            }
        }
        for (Map.Entry<String, Object> entry : change.entrySet()) {
            attrs.put(entry.getKey(), entry.getValue());
            addEvent(device, entry.getKey(), entry.getValue());
            String unit = unit(entry.getKey());
            String value = String.valueOf(entry.getValue());
            broadcast(map("source", "DEVICE", "name", entry.getKey(), "value", value, "displayName", device.get("label"),
                    "deviceId", device.get("id"), "descriptionText", device.get("label") + " " + entry.getKey() + " is " + value + (unit != null ? unit : ""),
                    "unit", unit, "type", "digital", "data", null));
        }
        return json(deviceDetails(device));
    }

    private static <T> T required(T value) {
        if (value == null) throw new IllegalArgumentException("missing parameter");
        return value;
    }

    /**
     * "50" -> 50, "72.5" -> 72.5, anything else stays text
     */
    private static Object number(String s) {
        if (s.matches("-?\\d{1,18}")) return Long.parseLong(s);
        if (s.matches("-?\\d*\\.\\d+")) return Double.parseDouble(s);
        return s;
    }

    /**
     * devices/<id> shape: attributes as a list, commands as objects
     */
    private static Map<String, Object> deviceDetails(Map<String, Object> device) {
        List<Object> attrs = new ArrayList<>();
        for (Map.Entry<String, Object> a : attributes(device).entrySet()) {
            attrs.add(map("name", a.getKey(), "currentValue", a.getValue(), "dataType", a.getValue() instanceof Number ? "NUMBER" : "STRING"));
        }
        List<Object> commands = new ArrayList<>();
        for (Object c : (List<Object>) device.get("commands")) commands.add(map("command", c));
        return map("id", device.get("id"), "name", device.get("name"), "label", device.get("label"), "type", device.get("type"),
                "room", device.get("room"), "attributes", attrs, "capabilities", device.get("capabilities"), "commands", commands);
    }

    private static List<Map<String, Object>> devices() {
        return (List<Map<String, Object>>) data.get("devices");
    }

    private static Map<String, Object> attributes(Map<String, Object> device) {
        return (Map<String, Object>) device.get("attributes");
    }

    private static Map<String, Object> findDevice(String id) {
        for (Map<String, Object> d : devices()) if (id.equals(d.get("id"))) return d;
        return null;
    }

    private static String unit(String attribute) {
        return (String) ((Map<String, Object>) data.get("units")).get(attribute);
    }

    private static void addEvent(Map<String, Object> device, String name, Object value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        addEvent(device, name, value, format.format(new Date()), 0);
    }

    /** index -1 appends the event after all others (an older one) */
    private static void addEvent(Map<String, Object> device, String name, Object value, String date, int index) {
        List<Map<String, Object>> list = events.computeIfAbsent((String) device.get("id"), k -> new ArrayList<>());
        list.add(index < 0 ? list.size() : index, map("device_id", device.get("id"), "label", device.get("label"), "name", name,
                "value", String.valueOf(value), "date", date, "unit", unit(name), "isStateChange", "true", "source", "DEVICE"));
        if (list.size() > 100) list.remove(list.size() - 1);
    }

    //-------------------------------------------------------------------------------------------
    // hub pages, login, file manager
    //-------------------------------------------------------------------------------------------

    private static Response login(Request req) {
        if (!req.method.equals("POST")) return html(loginPage(req.query.get("loginRedirect")));
        Map<String, String> form = parseForm(new String(req.body, StandardCharsets.UTF_8));
        if (!String.valueOf(data.get("hubUsername")).equals(form.get("username"))
                || !String.valueOf(data.get("hubPassword")).equals(form.get("password"))) {
            return html(loginPage(req.query.get("loginRedirect")));
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        String cookie = "Set-Cookie: " + SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly";
        String redirect = req.query.get("loginRedirect");
        if (redirect == null) return html("<html><head><title>Hub</title></head><body>Logged in</body></html>").header(cookie);
        // answer with the redirect target directly, so a client without a cookie jar gets it
        Request target = new Request();
        target.method = "GET";
        target.path = redirect.replaceFirst("^/+", "");
        target.headers = req.headers;
        target.loggedIn = true;
        return route(target).header(cookie);
    }

    private static String loginPage(String redirect) {
        String action = "/login" + (redirect != null ? "?loginRedirect=" + redirect : "");
        return "<html><head><title>Login</title></head><body><form method=\"post\" action=\"" + action + "\">"
                + "<input name=\"username\"><input type=\"password\" name=\"password\">"
                + "<input type=\"submit\" name=\"submit\" value=\"Login\"></form></body></html>";
    }

    private static Response hubPage(Request req, String[] seg) {
        String path = req.path;
        if (path.equals("installedapp/list")) {
            return html("<html><head><title>Apps</title></head><body><table>"
                    + "<tr><td><a href=\"/installedapp/configure/" + appId + "\">Maker API</a></td></tr>"
                    + "</table></body></html>");
        }
        if (path.equals("installedapp/configure/json/" + appId)) {
            String base = "http://" + req.headers.getOrDefault("host", "127.0.0.1") + "/apps/api/" + appId;
            String link = "<a href='" + base + "/devices/all?access_token=" + accessToken + "' target='_blank'>Get All Devices with Full Details</a>";
            return json(map("app", map("id", Long.parseLong(appId), "name", "Maker API", "label", "Maker API"),
                    "configPage", map("name", "mainPage", "title", "Maker API", "sections",
                            List.of(map("title", "Local URLs", "body", List.of(map("element", "paragraph", "description", link)))))));
        }
        if (path.equals("hub/cloud/checkForUpdate")) return json(data.get("update"));
        if (path.equals("hub/fileManager/json")) return json(fileList("/"));
        if (path.equals("hub/fileManager/upload")) {
            // Neither this folder nor a folder part in the upload decides where a file goes; both
            // only set the path echoed back. Files live in one flat map keyed by bare file name,
            // so every listing shows all stored files and local/<name> serves any of them.
            String folder = req.query.getOrDefault("folder", "/");
            String contentType = req.headers.getOrDefault("content-type", "");
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!bm.find()) return error(400, "not a multipart upload");
            String body = new String(req.body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + bm.group(1);
            int pos = body.indexOf(delimiter);
            while (pos >= 0 && !body.startsWith("--", pos + delimiter.length())) {
                int headEnd = body.indexOf("\r\n\r\n", pos);
                int next = body.indexOf("\r\n" + delimiter, headEnd);
                if (headEnd < 0 || next < 0) break;
                String partHead = body.substring(pos, headEnd);
                Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(partHead);
                if (fm.find()) {
                    String name = new String(fm.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    files.put(name, Arrays.copyOfRange(req.body, headEnd + 4, next));
                    fileDates.put(name, System.currentTimeMillis());
                } else if (partHead.contains("name=\"folder\"")) {
                    folder = body.substring(headEnd + 4, next);
                }
                pos = next + 2;
            }
            return json(fileList(folder));
        }
        if (path.equals("hub/fileManager/delete")) {
            Map<String, Object> body = (Map<String, Object>) Json.parse(new String(req.body, StandardCharsets.UTF_8));
            boolean deleted = files.remove(String.valueOf(body.get("name"))) != null;
            fileDates.remove(String.valueOf(body.get("name")));
            return json(map("status", String.valueOf(deleted)));
        }
        return error(404, "not found: /" + path);
    }

    private static Map<String, Object> fileList(String folder) {
        List<Object> list = new ArrayList<>();
        long used = 0;
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            used += f.getValue().length;
            list.add(map("name", f.getKey(), "type", "file", "size", String.valueOf(f.getValue().length),
                    "date", String.valueOf(fileDates.get(f.getKey()))));
        }
        // freeSpace is the fixed DISK_SIZE minus the bytes held in memory, so it measures no real
        // storage. With one 2,000-byte file stored, it reads 999,998,000.
        return map("status", "success", "path", folder, "freeSpace", DISK_SIZE - used, "files", list);
    }

    //-------------------------------------------------------------------------------------------
    // eventsocket (RFC 6455, server side, text frames only)
    //-------------------------------------------------------------------------------------------

    private static class WebSocketClient {
        private final OutputStream out;

        WebSocketClient(OutputStream out) {
            this.out = out;
        }

        /**
         * Reads client frames until close: answers pings, echoes close.
         */
        void run(InputStream in) throws IOException {
            sockets.add(this);
            try {
                while (true) {
                    int b0 = in.read();
                    int b1 = in.read();
                    if (b0 < 0 || b1 < 0) return;
                    long len = b1 & 0x7f;
                    if (len == 126) len = (in.read() << 8) | in.read();
                    else if (len == 127) {
                        len = 0;
                        for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
                    }
                    byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                    byte[] payload = in.readNBytes((int) len);
                    if (mask != null) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    // Only close and ping frames get an answer. The FIN bit is never read, so
                    // fragmented messages are not reassembled, and text, binary and pong frames
                    // from the client are read and then dropped.
                    int opcode = b0 & 0x0f;
                    if (opcode == 0x8) {
                        send(0x8, payload);
                        return;
                    } else if (opcode == 0x9) {
                        send(0xA, payload);
                    }
                }
            } finally {
                sockets.remove(this);
                System.out.println("eventsocket: client disconnected");
            }
        }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            // Every outgoing frame is a single unmasked frame with FIN set, as a server sends.
            // Events of any length are never split across frames.
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static void broadcast(Map<String, Object> event) {
        byte[] text = Json.write(event).getBytes(StandardCharsets.UTF_8);
        for (WebSocketClient client : sockets) {
            try {
                client.send(0x1, text);
            } catch (IOException e) {
                sockets.remove(client);
            }
        }
    }

    private static void broadcastLocation(String name, String value) {
        broadcast(map("source", "LOCATION", "name", name, "value", value, "displayName", data.get("locationName"),
                "deviceId", null, "descriptionText", name + " is " + value, "unit", null, "type", null, "data", ""));
    }

    //-------------------------------------------------------------------------------------------
    // JSON
    //-------------------------------------------------------------------------------------------

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /**
     * Tiny recursive-descent JSON reader (objects -> LinkedHashMap, arrays -> ArrayList, numbers
     * -> Long/Double) and writer.
     */
    private static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.i < text.length()) throw json.fail("trailing data");
            return value;
        }

        Object value() {
            skipSpace();
            if (i >= s.length()) throw fail("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (accept('}')) return map;
                do {
                    skipSpace();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (accept(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                if (accept(']')) return list;
                do {
                    list.add(value());
                } while (accept(','));
                expect(']');
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw fail("unexpected character '" + c + "'");
            return num.matches("-?\\d{1,18}") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw fail("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
                        default: break;
                    }
                }
                b.append(c);
            }
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean accept(char c) {
            skipSpace();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!accept(c)) throw fail("expected '" + c + "'");
        }

        private IllegalArgumentException fail(String message) {
            return new IllegalArgumentException("JSON: " + message + " at " + i);
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(b, value);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    b.append(sep);
                    write(b, e.getKey());
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object o : (Collection<Object>) v) {
                    b.append(sep);
                    write(b, o);
                    sep = ",";
                }
                b.append(']');
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
