// Stand-in for the monitoring portal that the app's api package talks to (a server that can't be had):
// a small working portal on 127.0.0.1 with the users, plants, inverters and time series of
// stubs/data/portal.json. POST /token checks the password (OAuth2 password and refresh grant) and
// issues random tokens, which every /api route except /api/info then requires (401 otherwise).
// Searches filter; yield and home consumption are summed into one entry per aggregatedBy bucket
// (zeros included), state of charge and power come raw, one entry per StepMinutes.
// Start from a shell: java -cp target/classes:<gson jar> standin.PortalStandIn [port (8090)] [data file]
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalStandIn {

    public static final int DEFAULT_PORT = 8090;
    public static final String DEFAULT_DATA = "stubs/data/portal.json";

    private static final Pattern SERIES = Pattern.compile("/api/inverter/([^/]+)/data/(yield|stateOfCharge|power|homeConsumption)");
    private static final Pattern PLANT = Pattern.compile("/api/plant/([^/]+)(/inverters)?");

    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    /** access token -> user id, expiry */
    private final Map<String, Object[]> accessTokens = new ConcurrentHashMap<>();
    /** refresh token -> user id (each refresh token is used once) */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    private PortalStandIn(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 with the data in stubs/data/portal.json; port 0 takes a free port. */
    public static PortalStandIn start(int port) throws IOException {
        return new PortalStandIn(port, new File(DEFAULT_DATA));
    }

    public static PortalStandIn start(int port, File dataFile) throws IOException {
        return new PortalStandIn(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Base URL for the system property portal.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        PortalStandIn portal = start(port, file);
        System.out.println("Portal stand-in on " + portal.getUrl() + " with " + file);
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());

            if (path.equals("/token") && method.equals("POST")) {
                token(ex);
                return;
            }
            if (!method.equals("GET")) {
                send(ex, 405, error("method_not_allowed"));
                return;
            }
            if (path.equals("/api/info")) {
                send(ex, 200, data.get("Info"));
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, error("not_found"));
                return;
            }

            JsonObject user = authorisedUser(ex);
            if (user == null) {
                send(ex, 401, error("invalid_token"));
                return;
            }

            Matcher m;
            if (path.equals("/api/user/me")) {
                JsonObject me = user.deepCopy();
                me.remove("Password");
                send(ex, 200, me);
            } else if (path.equals("/api/plant")) {
                JsonArray result = new JsonArray();
                for (JsonElement p : data.getAsJsonArray("Plants")) {
                    if (str(p, "UserId").equals(str(user, "Id")))
                        result.add(plantSummary(p.getAsJsonObject()));
                }
                send(ex, 200, result);
            } else if (path.equals("/api/search/plants")) {
                String search = query.getOrDefault("search", "").toLowerCase();
                JsonArray result = new JsonArray();
                for (JsonElement p : data.getAsJsonArray("Plants")) {
                    if (visible(user, p.getAsJsonObject()) && str(p, "Name").toLowerCase().contains(search))
                        result.add(plantSummary(p.getAsJsonObject()));
                }
                send(ex, 200, result);
            } else if (path.equals("/api/search/inverters")) {
                String serial = query.getOrDefault("serialNo", "");
                JsonArray result = new JsonArray();
                for (JsonElement i : data.getAsJsonArray("Inverters")) {
                    JsonObject plant = find("Plants", str(i, "PlantId"));
                    if (serial.length() > 0 && plant != null && visible(user, plant) && str(i, "DeviceId").contains(serial))
                        result.add(inverterJson(i.getAsJsonObject(), plant));
                }
                send(ex, 200, result);
            } else if ((m = PLANT.matcher(path)).matches()) {
                JsonObject plant = find("Plants", m.group(1));
                if (plant == null || !visible(user, plant)) {
                    send(ex, 404, error("not_found"));
                } else if (m.group(2) == null) {
                    JsonObject details = plant.deepCopy();
                    details.remove("UserId");
                    send(ex, 200, details);
                } else {
                    JsonArray result = new JsonArray();
                    for (JsonElement i : data.getAsJsonArray("Inverters")) {
                        if (str(i, "PlantId").equals(str(plant, "Id")))
                            result.add(inverterJson(i.getAsJsonObject(), plant));
                    }
                    send(ex, 200, result);
                }
            } else if ((m = SERIES.matcher(path)).matches()) {
                JsonObject inverter = find("Inverters", m.group(1));
                JsonObject plant = inverter == null ? null : find("Plants", str(inverter, "PlantId"));
                if (plant == null || !visible(user, plant)) {
                    send(ex, 404, error("not_found"));
                    return;
                }
                Instant from = parseDate(query.get("rangeStart"));
                Instant to = parseDate(query.get("rangeEnd"));
                String agg = query.getOrDefault("aggregatedBy", "None");
                if (from == null || to == null || to.isBefore(from)
                        || !agg.matches("None|Hour|Day|Month|Year")) {
                    send(ex, 400, error("invalid_request"));
                    return;
                }
                JsonObject series = data.getAsJsonObject("Series").getAsJsonObject(str(inverter, "Series"));
                send(ex, 200, series(series, m.group(2), from, to, agg));
            } else {
                send(ex, 404, error("not_found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error("server_error"));
        }
    }

    // ---------------------------------------------------------------- tokens

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String grant = form.getOrDefault("grant_type", "");
        String userId = null;

        if (grant.equals("password")) {
            for (JsonElement u : data.getAsJsonArray("Users")) {
                if (str(u, "Email").equalsIgnoreCase(form.getOrDefault("username", ""))
                        && str(u, "Password").equals(form.getOrDefault("password", "")))
                    userId = str(u, "Id");
            }
        } else if (grant.equals("refresh_token")) {
            userId = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
        } else {
            send(ex, 400, error("unsupported_grant_type"));
            return;
        }
        if (userId == null) {
            send(ex, 400, error("invalid_grant"));
            return;
        }

        int lifetime = data.get("TokenLifetimeSeconds").getAsInt();
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new Object[] { userId, Instant.now().plusSeconds(lifetime) });
        refreshTokens.put(refresh, userId);

        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", lifetime);
        answer.addProperty("refresh_token", refresh);
        send(ex, 200, answer);
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** The user of a valid "Authorization: bearer <token>" header (any case), else null. */
    private JsonObject authorisedUser(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null)
            return null;
        String[] parts = header.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer"))
            return null;
        Object[] entry = accessTokens.get(parts[1]);
        if (entry == null || !Instant.now().isBefore((Instant) entry[1]))
            return null;
        return find("Users", (String) entry[0]);
    }

    // ---------------------------------------------------------------- data

    private JsonObject find(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (str(e, "Id").equals(id))
                return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean visible(JsonObject user, JsonObject plant) {
        return str(plant, "UserId").equals(str(user, "Id")) || plant.get("IsPublic").getAsBoolean();
    }

    private static JsonObject plantSummary(JsonObject plant) {
        JsonObject p = new JsonObject();
        for (String key : new String[] { "Id", "Name", "Owner", "Description", "PostalCode", "City", "Country" })
            p.add(key, plant.get(key));
        return p;
    }

    private static JsonObject inverterJson(JsonObject inverter, JsonObject plant) {
        JsonObject i = inverter.deepCopy();
        i.remove("Series");
        i.addProperty("PlantName", str(plant, "Name"));
        i.addProperty("PlantOwner", str(plant, "Owner"));
        return i;
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---------------------------------------------------------------- series

    /**
     * yield and homeConsumption: one entry per bucket of aggregatedBy from the bucket holding
     * rangeStart up to the one holding rangeEnd, zeros included (None: one entry per sample).
     * stateOfCharge and power: the raw samples within the range.
     */
    private static JsonArray series(JsonObject s, String kind, Instant from, Instant to, String agg) {
        Instant begin = Instant.parse(s.get("From").getAsString());
        int step = s.get("StepMinutes").getAsInt();
        JsonArray result = new JsonArray();
        boolean summed = kind.equals("yield") || kind.equals("homeConsumption");

        if (!summed || agg.equals("None")) {
            for (Instant t = firstSample(begin, step, from); !t.isAfter(to); t = t.plus(step, ChronoUnit.MINUTES)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("DateTime", t.getEpochSecond());
                if (kind.equals("homeConsumption")) {
                    addHome(entry, s, t, step);
                } else {
                    String profile = kind.equals("stateOfCharge") ? "SocPercent" : "PowerW";
                    double value = sample(s, profile, t, !kind.equals("stateOfCharge"));
                    entry.addProperty("Value", round(kind.equals("yield") ? value * step / 60.0 : value));
                }
                result.add(entry);
            }
            return result;
        }

        for (ZonedDateTime b = truncate(from.atZone(ZoneOffset.UTC), agg); !b.toInstant().isAfter(to); b = next(b, agg)) {
            Instant end = next(b, agg).toInstant();
            double yield = 0, pv = 0, battery = 0, grid = 0;
            for (Instant t = firstSample(begin, step, b.toInstant()); t.isBefore(end); t = t.plus(step, ChronoUnit.MINUTES)) {
                yield += sample(s, "PowerW", t, true) * step / 60.0;
                pv += sample(s, "HomePvW", t, true) * step / 60.0;
                battery += sample(s, "HomeBatteryW", t, true) * step / 60.0;
                grid += sample(s, "HomeGridW", t, true) * step / 60.0;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("DateTime", b.toEpochSecond());
            if (kind.equals("yield")) {
                entry.addProperty("Value", round(yield));
            } else {
                entry.addProperty("Pv", round(pv));
                entry.addProperty("Battery", round(battery));
                entry.addProperty("Grid", round(grid));
            }
            result.add(entry);
        }
        return result;
    }

    private static void addHome(JsonObject entry, JsonObject s, Instant t, int step) {
        entry.addProperty("Pv", round(sample(s, "HomePvW", t, true) * step / 60.0));
        entry.addProperty("Battery", round(sample(s, "HomeBatteryW", t, true) * step / 60.0));
        entry.addProperty("Grid", round(sample(s, "HomeGridW", t, true) * step / 60.0));
    }

    /** First sample time (a multiple of step after begin) at or after t. */
    private static Instant firstSample(Instant begin, int step, Instant t) {
        if (!t.isAfter(begin))
            return begin;
        long stepSeconds = step * 60L;
        long n = (t.getEpochSecond() - begin.getEpochSecond() + stepSeconds - 1) / stepSeconds;
        return begin.plusSeconds(n * stepSeconds);
    }

    /** The hourly profile at t, linear between the full hours, scaled by the month's factor if asked. */
    private static double sample(JsonObject s, String profile, Instant t, boolean seasonal) {
        ZonedDateTime z = t.atZone(ZoneOffset.UTC);
        JsonArray p = s.getAsJsonArray(profile);
        double frac = z.getMinute() / 60.0;
        double value = p.get(z.getHour()).getAsDouble() * (1 - frac) + p.get((z.getHour() + 1) % 24).getAsDouble() * frac;
        return seasonal ? value * s.getAsJsonArray("MonthFactor").get(z.getMonthValue() - 1).getAsDouble() : value;
    }

    private static ZonedDateTime truncate(ZonedDateTime z, String agg) {
        switch (agg) {
            case "Hour": return z.truncatedTo(ChronoUnit.HOURS);
            case "Day": return z.truncatedTo(ChronoUnit.DAYS);
            case "Month": return z.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1);
            default: return z.truncatedTo(ChronoUnit.DAYS).withDayOfYear(1);
        }
    }

    private static ZonedDateTime next(ZonedDateTime z, String agg) {
        switch (agg) {
            case "Hour": return z.plusHours(1);
            case "Day": return z.plusDays(1);
            case "Month": return z.plusMonths(1);
            default: return z.plusYears(1);
        }
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** ISO date as the client sends it; a '+' of the offset arrives as ' ' after form decoding. */
    private static Instant parseDate(String value) {
        if (value == null)
            return null;
        try {
            return OffsetDateTime.parse(value.replace(' ', '+')).toInstant();
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- http

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return form;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JsonObject error(String code) {
        JsonObject e = new JsonObject();
        e.addProperty("error", code);
        return e;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
