// Stand-in for the inverter device: a small server on 127.0.0.1 that answers like an inverter, as a
// DXS device (HTTP JSON API), a binary device (TCP frames on the comm port), an SCB device (REST API
// with a session login) or a Steca device (measurements.xml), with the readings of
// stubs/data/inverter-readings.json, scb-readings.json, steca-measurements.xml and the log files
// stubs/data/LogDaten*.dat.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Usage: {@code InverterStandIn dxs|binary|scb|steca [httpPort [commPort [ui]]]} (port 0 = a free one).
 * The DXS kind answers GET /api/dxs.json; the binary kind answers 404 there and serves the frames
 * 62 A 03 A 00 cmd .. CKS 00 on the comm port with E2 A 03 A 00 payload CKS 00. Every kind serves
 * GET /LogDaten.dat behind Basic auth pvserver/pvwr: the BA layout from UI 5 on, else the old one.
 * The UI version defaults to 04.50 for binary and to the readings' value for the others.
 * The SCB kind answers /api/v1/...: it knows the one user {@value #SCB_USER} (others get 400 at
 * auth/start), does not check the login proof, and requires a session it issued on processdata,
 * settings and modules (401 otherwise). The Steca kind serves GET /measurements.xml.
 */
public class InverterStandIn {
    private static final int UI = 16779267, TYPE = 16780544, STRINGS = 16778496, PHASES = 16778752,
            POWER_ID = 16778240, SYSTEM_BC = 16780288, SERIAL = 16777728, NAME = 16777984, STATUS = 16780032,
            YIELD_DAY = 251658754, YIELD_TOTAL = 251658753;
    private static final int[] DC = {33555201, 33555457, 33555713}; // I, U, P follow at +1, +2
    private static final int[] AC = {67109377, 67109633, 67109889};

    static final String SCB_USER = "pvserver";

    private final String kind;
    private final boolean dxs;
    private final String ui;
    private final JsonObject readings;
    private JsonObject scbReadings;
    private final Set<String> scbTransactions = ConcurrentHashMap.newKeySet();
    private final Set<String> scbSessions = ConcurrentHashMap.newKeySet();
    private final Path dataDir;
    private HttpServer http;
    private ServerSocket comm;

    public InverterStandIn(String kind, String ui) throws IOException {
        this.kind = kind;
        this.dxs = "dxs".equals(kind);
        this.dataDir = Paths.get(System.getProperty("standin.data", "stubs/data"));
        this.readings = JsonParser.parseString(Files.readString(dataDir.resolve("inverter-readings.json"))).getAsJsonObject();
        this.ui = ui != null ? ui : !"binary".equals(kind) ? readings.get(String.valueOf(UI)).getAsString() : "04.50";
        if ("scb".equals(kind)) {
            scbReadings = JsonParser.parseString(Files.readString(dataDir.resolve("scb-readings.json"))).getAsJsonObject();
        }
    }

    /** Binds both ports (the comm port only for the binary kind) and returns {httpPort, commPort}. */
    public int[] start(int httpPort, int commPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        if (dxs) {
            http.createContext("/api/dxs.json", this::dxsJson);
        } else if (kind.equals("scb")) {
            http.createContext("/api/v1/", this::scbApi);
        } else if (kind.equals("steca")) {
            http.createContext("/measurements.xml", ex -> send(ex, 200, "text/xml", Files.readAllBytes(dataDir.resolve("steca-measurements.xml"))));
        }
        http.createContext("/LogDaten.dat", this::logDaten);
        http.start();
        if (kind.equals("binary")) {
            comm = new ServerSocket(commPort, 50, lo);
            daemon(this::acceptLoop);
        }
        return new int[]{http.getAddress().getPort(), comm == null ? 0 : comm.getLocalPort()};
    }

    public void stop() {
        if (http != null) http.stop(0);
        try {
            if (comm != null) comm.close();
        } catch (IOException ignored) {
        }
    }

    private JsonElement reading(int id) {
        return id == UI ? new JsonPrimitive(ui) : readings.get(String.valueOf(id));
    }

    private double num(int id) {
        JsonElement v = reading(id);
        return v == null || !v.getAsJsonPrimitive().isNumber() ? 0 : v.getAsDouble();
    }

    private String text(int id) {
        JsonElement v = reading(id);
        return v == null ? "" : v.getAsString();
    }

    // ---- HTTP ----

    private void dxsJson(HttpExchange ex) throws IOException {
        JsonArray entries = new JsonArray();
        String query = ex.getRequestURI().getRawQuery();
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (!part.startsWith("dxsEntries=")) continue;
            int id = Integer.parseInt(part.substring(11));
            if (reading(id) == null) continue; // unknown ids are left out
            JsonObject entry = new JsonObject();
            entry.addProperty("dxsId", id);
            entry.add("value", reading(id));
            entries.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("dxsEntries", entries);
        send(ex, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The SCB REST API under /api/v1/: version, login, processdata, settings, modules, logout. */
    private void scbApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/v1/".length());
        String auth = ex.getRequestHeaders().getFirst("authorization");
        String session = auth != null && auth.startsWith("Session ") ? auth.substring(8) : "";
        boolean loggedIn = scbSessions.contains(session);
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        JsonElement answer;
        if (path.equals("info/version")) {
            // The device's version answer also carries a hostname and a software version; this one
            // gives only api_version and a fixed name, so a client that reads those fields gets
            // nothing for them here.
            answer = JsonParser.parseString("{\"api_version\":\"0.2.0\",\"name\":\"InverterStandIn\"}");
        } else if (path.equals("auth/start")) {
            if (!SCB_USER.equals(body.has("username") ? body.get("username").getAsString() : null)) {
                send(ex, 400, "application/json", "{\"message\":\"Invalid user\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject started = new JsonObject();
            started.addProperty("nonce", body.get("nonce").getAsString() + randomBase64(12));
            started.addProperty("transactionId", randomBase64(16));
            started.addProperty("salt", randomBase64(16));
            started.addProperty("rounds", 1000);
            scbTransactions.add(started.get("transactionId").getAsString());
            answer = started;
        } else if (path.equals("auth/finish") || path.equals("auth/create_session")) {
            if (!scbTransactions.contains(body.has("transactionId") ? body.get("transactionId").getAsString() : "")) {
                send(ex, 400, "application/json", "{\"message\":\"Unknown transaction\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = new JsonObject();
            if (path.equals("auth/finish")) { // the proof is not checked
                // Unlike the device, which checks the client proof and answers auth/finish with a
                // token plus a server signature that clients compare against their own, this
                // answers with a random token only and no signature field.
                reply.addProperty("token", randomBase64(16));
            } else {
                // The device expects the encrypted token (iv, tag, payload) in this request; here
                // only transactionId is read and any other field of the body is ignored.
                scbTransactions.remove(body.get("transactionId").getAsString());
                reply.addProperty("sessionId", UUID.randomUUID().toString().replace("-", ""));
                scbSessions.add(reply.get("sessionId").getAsString());
            }
            answer = reply;
        } else if (!loggedIn) {
            send(ex, 401, "application/json", "{\"message\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.equals("auth/logout")) {
            scbSessions.remove(session);
            answer = new JsonObject();
        } else if (path.equals("modules")) {
            Set<String> ids = new TreeSet<>(scbReadings.getAsJsonObject("processdata").keySet());
            ids.addAll(scbReadings.getAsJsonObject("settings").keySet());
            JsonArray modules = new JsonArray();
            for (String id : ids) modules.add(JsonParser.parseString("{\"id\":\"" + id + "\"}"));
            answer = modules;
        } else { // processdata/<module>/<id> or settings/<module>/<id>
            String[] parts = path.split("/", 3);
            JsonObject module = parts.length == 3 && scbReadings.has(parts[0]) ? scbReadings.getAsJsonObject(parts[0]).getAsJsonObject(parts[1]) : null;
            if (module == null || !module.has(parts[2])) {
                send(ex, 404, "application/json", "{\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", parts[2]);
            entry.add("value", module.get(parts[2]));
            JsonObject reply = new JsonObject();
            reply.addProperty("moduleid", parts[1]);
            reply.add(parts[0], new JsonArray());
            reply.getAsJsonArray(parts[0]).add(entry);
            JsonArray list = new JsonArray();
            list.add(reply);
            answer = list;
        }
        send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String randomBase64(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    private void logDaten(HttpExchange ex) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString("pvserver:pvwr".getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"pvserver\"");
            send(ex, 401, "text/plain", "401 Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = uiDigits() >= 500 ? "LogDaten-ba.dat" : "LogDaten.dat";
        send(ex, 200, "text/plain", Files.readAllBytes(dataDir.resolve(file)));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** "04.50" gives 450. */
    private int uiDigits() {
        return Integer.parseInt(ui.replaceAll("[^0-9]", ""));
    }

    // ---- binary comm port ----

    private void acceptLoop() {
        while (!comm.isClosed()) {
            try {
                Socket s = comm.accept();
                daemon(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Frame length follows byte 5: CE gives 9 bytes, F0 gives 12, anything else 8. */
    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = new byte[6];
                in.readFully(head);
                if (head[0] != 0x62) return;
                int cmd = head[5] & 0xFF;
                byte[] frame = new byte[cmd == 0xCE ? 9 : cmd == 0xF0 ? 12 : 8];
                System.arraycopy(head, 0, frame, 0, 6);
                in.readFully(frame, 6, frame.length - 6);
                int sum = 0;
                for (int i = 0; i < frame.length - 1; i++) sum += frame[i];
                if ((sum & 0xFF) != 0) {
                    System.err.println("InverterStandIn: bad checksum, frame ignored");
                    continue;
                }
                out.write(reply(frame[1], payload(cmd, frame)));
                out.flush();
            }
        } catch (IOException closed) {
            // connection ended
        }
    }

    private byte[] payload(int cmd, byte[] frame) {
        ByteBuffer p = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        switch (cmd) {
            case 0xCE: {
                int m = frame[6];
                int bits = (int) num(SYSTEM_BC);
                if (m == 1) { // UI version as BCD, then the RS485 address
                    int v = uiDigits();
                    p.put((byte) Integer.parseInt(String.valueOf(v / 100), 16)).put((byte) Integer.parseInt(String.format("%02d", v % 100), 16)).put(frame[1]);
                } else {
                    p.put((byte) ((m == 3 && (bits & 0x2000) != 0) || (m == 4 && (bits & 0x4000) != 0) ? 1 : 0));
                }
                break;
            }
            case 0x90: // type, string count at 21, phase count at 28, power class at 29
                p.put(ascii(text(TYPE), 16)).put((byte) num(STRINGS)).position(23);
                p.put((byte) num(PHASES)).putInt((int) num(POWER_ID));
                break;
            case 0x43: // DC blocks at 5, 15, 25 and AC blocks at 35, 43, 51: U*10, I*100, P
                for (int i = 0; i < 3; i++) triplet(p.position(10 * i), DC[i]);
                for (int i = 0; i < 3; i++) triplet(p.position(30 + 8 * i), AC[i]);
                p.position(52);
                break;
            case 0x57: // state, no fault
                p.put((byte) num(STATUS)).putShort((short) 0).put((byte) 0);
                break;
            case 0x44:
                p.put(ascii(text(NAME), 16));
                break;
            case 0x50:
                p.put(ascii(text(SERIAL), 16));
                break;
            case 0x45: // Wh
                p.putInt((int) Math.round(num(YIELD_TOTAL) * 1000));
                break;
            case 0x9D:
                p.putInt((int) Math.round(num(YIELD_DAY)));
                break;
            case 0xF0: { // V5 value, id little-endian: text, float or unsigned integer
                int id = ByteBuffer.wrap(frame, 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                JsonElement v = reading(id);
                if (v != null && !v.getAsJsonPrimitive().isNumber()) p.put(ascii(v.getAsString(), 16));
                else if (v != null && v.getAsString().contains(".")) p.putFloat(v.getAsFloat());
                else p.putInt(v == null ? 0 : v.getAsInt());
                break;
            }
            default:
                p.position(8);
        }
        byte[] out = new byte[p.position()];
        p.rewind().get(out);
        return out;
    }

    private void triplet(ByteBuffer p, int id) {
        p.putShort((short) Math.round(num(id + 1) * 10)).putShort((short) Math.round(num(id) * 100)).putShort((short) Math.round(num(id + 2)));
    }

    private static byte[] ascii(String s, int len) {
        byte[] b = new byte[len];
        byte[] t = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, b, 0, Math.min(len, t.length));
        return b;
    }

    /** E2 A 03 A 00 payload CKS 00, where CKS makes the sum of all bytes before it 0 mod 256. */
    private static byte[] reply(byte addr, byte[] payload) {
        byte[] r = new byte[payload.length + 7];
        r[0] = (byte) 0xE2;
        r[1] = addr;
        r[2] = 0x03;
        r[3] = addr;
        System.arraycopy(payload, 0, r, 5, payload.length);
        int sum = 0;
        for (int i = 0; i < r.length - 2; i++) sum += r[i];
        r[r.length - 2] = (byte) -sum;
        return r;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "InverterStandIn");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws IOException {
        String kind = args.length > 0 ? args[0] : "dxs";
        if (!Arrays.asList("dxs", "binary", "scb", "steca").contains(kind)) {
            System.err.println("usage: InverterStandIn dxs|binary|scb|steca [httpPort [commPort [ui]]]");
            System.exit(2);
        }
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        int commPort = args.length > 2 ? Integer.parseInt(args[2]) : 8082;
        InverterStandIn standIn = new InverterStandIn(kind, args.length > 3 ? args[3] : null);
        int[] ports = standIn.start(httpPort, commPort);
        System.out.println("InverterStandIn (" + kind + ", UI " + standIn.ui + ") on 127.0.0.1: http " + ports[0]
                + (kind.equals("binary") ? ", comm " + ports[1] : ""));
        try { // the servers run on their own threads
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }
}
