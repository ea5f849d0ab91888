package FenraVan;

import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One inverter reached over the network. The constructor finds out how to talk to it: the DXS JSON
 * API on the HTTP port first, then the binary protocol on the comm port, then the SCB REST API (with
 * a login) and the Steca measurements.xml on the HTTP port. It never throws; an inverter that
 * answers none of them keeps UiVersion UNKNOWN.
 */
public class QuatefenPikoInverter {
    private static final String TAG = "QuatefenPikoInverter";

    public enum InverterUiVersion {
        UNKNOWN, PRE_V35, PRE_V4, PRE_V5, POST_V5
    }

    public String Host;
    public int RS485Port;
    public InverterUiVersion UiVersion = InverterUiVersion.UNKNOWN;
    public int StringCount = 0;
    public int PhaseCount = 0;
    public boolean IsBatteryCapabilities = false;
    public boolean IsSensorCapabilities = false;

    /**
     * The binary connection; null for DXS, SCB and Steca devices and unreachable ones.
     */
    PikoTcpConnection connection = null;

    private final int kommPort;
    private final int httpPort;
    private final String user;
    private final String password;
    private boolean dxs = false;
    private boolean scb = false;
    private boolean steca = false;
    /**
     * The SCB session id from the login; null when logged out.
     */
    private String scbSession = null;

    public QuatefenPikoInverter(String hostname, int kommPort, int rs485Port, int httpPort, String user, String password) {
        this.Host = hostname;
        this.RS485Port = rs485Port;
        this.kommPort = kommPort;
        this.httpPort = httpPort;
        this.user = user;
        this.password = password;

        // The order matters. DXS is tried first and each later probe runs only while UiVersion is
        // still UNKNOWN. A throw from any probe (e.g. a failed SCB login) skips all the remaining
        // probes.
        try {
            detectDxs();
            if (UiVersion == InverterUiVersion.UNKNOWN) {
                detectBinary();
            }
            if (UiVersion == InverterUiVersion.UNKNOWN) {
                detectScb();
            }
            if (UiVersion == InverterUiVersion.UNKNOWN) {
                detectSteca();
            }
        } catch (Exception e) {
            Log.w(TAG, "detection failed for " + Host, e);
        }

        // Capabilities are queried only for a detected device. Each query has its own try, so one
        // failing query leaves the others' results in place.
        if (UiVersion != InverterUiVersion.UNKNOWN) {
            try {
                Capabilities c = CapabilitiesQuery.Query(this);
                StringCount = c.StringCount;
                PhaseCount = c.PhaseCount;
            } catch (Exception e) {
                Log.w(TAG, "capabilities failed for " + Host, e);
            }
            try {
                IsBatteryCapabilities = IsBatteryCapableQuery.Query(this).IsBatteryCapable;
            } catch (Exception e) {
                Log.w(TAG, "battery query failed for " + Host, e);
            }
            try {
                IsSensorCapabilities = IsSensorCapableQuery.Query(this).IsSensorCapable;
            } catch (Exception e) {
                Log.w(TAG, "sensor query failed for " + Host, e);
            }
        }
        // At most one of the dxs, scb and steca flags is set, because detection stops at the first
        // match.
        Log.v(TAG, Host + ": " + UiVersion + (dxs ? " (DXS)" : scb ? " (SCB)" : steca ? " (Steca)" : "") + ", strings " + StringCount + ", phases " + PhaseCount);
    }

    /**
     * A JSON reply with a dxsEntries array marks a DXS device; its UI entry (e.g. "06.20") gives the
     * version, and POST_V5 if that cannot be read, since only new firmware has this API.
     */
    private void detectDxs() {
        JsonObject reply = dxsRequest(Dxs.UI);
        if (reply == null) {
            return;
        }
        dxs = true;
        // A missing UI entry gives "", which still marks the device as DXS.
        String ui = dxsValue(reply, Dxs.UI) == null ? "" : dxsValue(reply, Dxs.UI).getAsString();
        // Keeps only the digits and appends the RS485 address as two hex digits, e.g. "06.20" with
        // address 255 gives "0620FF".
        Double version = DatagramHelper.Wrid2UiVersion(ui.replaceAll("[^0-9]", "") + String.format("%02X", RS485Port & 0xFF));
        // A negative result means the version could not be read.
        UiVersion = version < 0 ? InverterUiVersion.POST_V5 : toUiVersion(version);
    }

    /**
     * Sends the init datagram with method 0x01; reply bytes 5..7 are UI major and minor (BCD) and
     * the RS485 address, read as a WRID such as "0450FF".
     */
    private void detectBinary() {
        PikoTcpConnection tcp;
        try {
            tcp = new PikoTcpConnection(Host, kommPort);
        } catch (Exception e) {
            Log.v(TAG, "no binary port at " + Host + ":" + kommPort);
            return;
        }
        // The checksum is the negated byte sum cut to one byte, e.g. address 255: 0x33 + 510 + 1 =
        // 562, which gives 0xCE.
        byte[] reply = tcp.Request(DatagramHelper.GenerateInverterInitRequestDatagram(this, new byte[]{0x01}, (byte) (0 - (0x33 + 2 * RS485Port + 1))));
        // A reply shorter than 8 bytes gives -1.0 before subbytes can run past the end.
        Double version = reply.length >= 8 ? DatagramHelper.Wrid2UiVersion(ByteUtils.bytesToHex(ByteUtils.subbytes(reply, 5, 8))) : -1.0;
        // 0.0 comes from the zero bytes of a failed request
        if (version > 0) {
            UiVersion = toUiVersion(version);
            // The connection stays open for later binary queries. On failure it is closed so no
            // socket is left open.
            connection = tcp;
        } else {
            tcp.close();
        }
    }

    /**
     * The bounds are exclusive, e.g. exactly 4.0 is PRE_V5 and exactly 5.0 is POST_V5.
     */
    private static InverterUiVersion toUiVersion(double version) {
        if (version < 3.5) return InverterUiVersion.PRE_V35;
        if (version < 4.0) return InverterUiVersion.PRE_V4;
        if (version < 5.0) return InverterUiVersion.PRE_V5;
        return InverterUiVersion.POST_V5;
    }

    /**
     * One DXS read; null if the reply is no JSON object with a dxsEntries array.
     */
    private JsonObject dxsRequest(Integer dxsId) {
        // Asks for one id per call, so every DXS getter costs one HTTP request.
        String body = HttpGet.GetDxs("http://" + Host + ":" + httpPort + "/api/dxs.json", new ArrayList<>(Collections.singletonList(dxsId)));
        try {
            JsonElement json = JsonParser.parseString(body);
            // This check also decides DXS detection, so loosening it changes which devices count
            // as DXS.
            if (json.isJsonObject() && json.getAsJsonObject().has("dxsEntries") && json.getAsJsonObject().get("dxsEntries").isJsonArray()) {
                return json.getAsJsonObject();
            }
        } catch (Exception e) {
            // not JSON
        }
        return null;
    }

    private static JsonElement dxsValue(JsonObject reply, Integer dxsId) {
        JsonArray entries = reply.getAsJsonArray("dxsEntries");
        for (JsonElement entry : entries) {
            // The first entry with a matching dxsId wins. A JSON null value counts as missing.
            if (entry.isJsonObject() && entry.getAsJsonObject().has("dxsId")
                    && entry.getAsJsonObject().get("dxsId").getAsInt() == dxsId) {
                JsonElement value = entry.getAsJsonObject().get("value");
                return value == null || value.isJsonNull() ? null : value;
            }
        }
        return null;
    }

    private JsonElement getDxsValue(Integer dxsId) {
        try {
            JsonObject reply = dxsRequest(dxsId);
            return reply == null ? null : dxsValue(reply, dxsId);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isDxsCapable() {
        return dxs;
    }

    /**
     * Missing values and errors give 0.
     */
    public int getDxsValueInteger(Integer dxsId) {
        try {
            JsonElement value = getDxsValue(dxsId);
            // The cast truncates toward zero, e.g. 12.9 gives 12.
            return value == null ? 0 : (int) value.getAsDouble();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Missing values and errors give 0.0.
     */
    public double getDxsValueDouble(Integer dxsId) {
        try {
            JsonElement value = getDxsValue(dxsId);
            return value == null ? 0.0 : value.getAsDouble();
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Missing values and errors give "".
     */
    public String getDxsValueString(Integer dxsId) {
        try {
            JsonElement value = getDxsValue(dxsId);
            return value == null ? "" : value.getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- SCB (REST API with a session login) ----

    private String scbUrl(String path) {
        return "http://" + Host + ":" + httpPort + "/api/v1/" + path;
    }

    /**
     * An answer to info/version with api_version marks an SCB device; it counts only once the login
     * with user and password has given a session. A failed login throws (e.g. "Invalid user" for 400).
     */
    private void detectScb() throws Exception {
        // Reached only when neither DXS nor the binary port answered.
        JsonObject version = jsonObject(HttpGet.Get(scbUrl("info/version")));
        if (version == null || !version.has("api_version")) {
            return;
        }
        // scb and UiVersion are set only after the login returns, so a throwing login leaves the
        // device UNKNOWN.
        scbSession = scbLogin();
        scb = true;
        UiVersion = InverterUiVersion.POST_V5;
    }

    /**
     * SCRAM-SHA-256 login (auth/start, auth/finish), then auth/create_session with the token
     * encrypted by AES-GCM under the session key; returns the session id.
     */
    private String scbLogin() throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] nonce = new byte[12];
        // 12 random bytes become a 16-character Base64 client nonce.
        random.nextBytes(nonce);
        String clientNonce = b64(nonce);
        JsonObject start = new JsonObject();
        start.addProperty("username", user);
        start.addProperty("nonce", clientNonce);
        JsonObject started = jsonObject(HttpPost.Post(scbUrl("auth/start"), start));
        String serverNonce = started.get("nonce").getAsString();
        String transactionId = started.get("transactionId").getAsString();
        String salt = started.get("salt").getAsString();
        int rounds = started.get("rounds").getAsInt();

        // The server sends the salt as Base64. The same text goes unchanged into authMessage.
        byte[] saltedPassword = pbkdf2(password, Base64.decode(salt, Base64.DEFAULT), rounds);
        byte[] clientKey = hmac(saltedPassword, bytes("Client Key"));
        byte[] storedKey = MessageDigest.getInstance("SHA-256").digest(clientKey);
        String authMessage = "n=" + user + ",r=" + clientNonce + ",r=" + serverNonce + ",s=" + salt
                + ",i=" + rounds + ",c=biws,r=" + serverNonce;
        byte[] clientSignature = hmac(storedKey, bytes(authMessage));
        // Both inputs are 32-byte SHA-256 HMACs, so the proof is 32 bytes.
        byte[] proof = new byte[clientKey.length];
        for (int i = 0; i < proof.length; i++) {
            proof[i] = (byte) (clientKey[i] ^ clientSignature[i]);
        }
        JsonObject finish = new JsonObject();
        finish.addProperty("transactionId", transactionId);
        finish.addProperty("proof", b64(proof));
        String token = jsonObject(HttpPost.Post(scbUrl("auth/finish"), finish)).get("token").getAsString();

        // session key = HMAC(StoredKey, "Session Key" || authMessage || ClientKey)
        byte[] sessionKey = hmac(storedKey, bytes("Session Key"), bytes(authMessage), clientKey);
        // A fresh random IV for each login, sent along in the session request.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = aes.doFinal(bytes(token)); // ciphertext followed by the 16-byte tag
        JsonObject session = new JsonObject();
        session.addProperty("transactionId", transactionId);
        session.addProperty("iv", b64(iv));
        // The tag is the last 16 bytes and the payload is the rest, e.g. a 20-byte token seals to
        // 36 bytes: payload 0..20, tag 20..36.
        session.addProperty("tag", b64(Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length)));
        session.addProperty("payload", b64(Arrays.copyOfRange(sealed, 0, sealed.length - 16)));
        // The returned id is later sent as the header "Session <id>".
        return jsonObject(HttpPost.Post(scbUrl("auth/create_session"), session)).get("sessionId").getAsString();
    }

    /**
     * PBKDF2-HMAC-SHA256 with one 32-byte block (written out, as not every Android version offers
     * PBKDF2WithHmacSHA256).
     */
    private static byte[] pbkdf2(String password, byte[] salt, int rounds) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(bytes(password), "HmacSHA256"));
        mac.update(salt);
        // The salt followed by the block index 1 as four big-endian bytes. Only one block is
        // needed because the output is 32 bytes.
        byte[] u = mac.doFinal(new byte[]{0, 0, 0, 1});
        byte[] result = u.clone();
        // With rounds of 1 or less, the result is U1 alone.
        for (int i = 1; i < rounds; i++) {
            // doFinal resets the Mac but keeps the password key, so one Mac serves every round.
            u = mac.doFinal(u);
            for (int j = 0; j < result.length; j++) {
                result[j] ^= u[j];
            }
        }
        return result;
    }

    /**
     * The HMAC covers the parts joined in the given order.
     */
    private static byte[] hmac(byte[] key, byte[]... parts) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        for (byte[] part : parts) {
            mac.update(part);
        }
        return mac.doFinal();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String b64(byte[] b) {
        // NO_WRAP keeps line breaks out of the JSON string values.
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /**
     * Null if the text is no JSON object.
     */
    private static JsonObject jsonObject(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * GET processdata or settings of one module and id with the session; the reply is
     * [{"moduleid":m,"processdata"|"settings":[{"id":id,"value":v}]}]. Null if missing or failed.
     */
    private JsonElement getScbValue(String kind, String module, String id) {
        // Without a session no request is made.
        if (scbSession == null) {
            return null;
        }
        try {
            // Module ids contain colons (e.g. "devices:local") and are put into the path as they
            // are.
            String body = HttpGet.GetWithAuthHeader(scbUrl(kind + "/" + module + "/" + id), "Session " + scbSession);
            for (JsonElement m : JsonParser.parseString(body).getAsJsonArray()) {
                // Entries of other modules are skipped. The first entry with a matching id wins.
                if (!module.equals(m.getAsJsonObject().get("moduleid").getAsString())) continue;
                for (JsonElement entry : m.getAsJsonObject().getAsJsonArray(kind)) {
                    if (id.equals(entry.getAsJsonObject().get("id").getAsString())) {
                        JsonElement value = entry.getAsJsonObject().get("value");
                        return value == null || value.isJsonNull() ? null : value;
                    }
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "no SCB " + kind + " " + module + "/" + id + " from " + Host);
        }
        return null;
    }

    public boolean isScbCapable() {
        return scb;
    }

    /**
     * Missing values and errors give 0.
     */
    public int getScbIntValueById(String module, String id) {
        // Truncates toward zero, so 0.0 from a failure gives 0.
        return (int) getScbDoubleValueById(module, id);
    }

    /**
     * Missing values and errors give 0.0.
     */
    public double getScbDoubleValueById(String module, String id) {
        try {
            JsonElement value = getScbValue("processdata", module, id);
            return value == null ? 0.0 : value.getAsDouble();
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Missing values and errors give "".
     */
    public String getScbSettingsStringValueById(String module, String id) {
        try {
            JsonElement value = getScbValue("settings", module, id);
            return value == null ? "" : value.getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Settings values come as text (e.g. "85"); missing values and errors give 0.
     */
    public int getScbSettingsIntValueById(String module, String id) {
        try {
            // Parsing as a double first also accepts "85.0", which gives 85.
            return (int) Double.parseDouble(getScbSettingsStringValueById(module, id).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True if GET modules lists this module id.
     */
    public boolean isScbModuleExisting(String module) {
        if (scbSession == null) {
            return false;
        }
        try {
            String body = HttpGet.GetWithAuthHeader(scbUrl("modules"), "Session " + scbSession);
            for (JsonElement m : JsonParser.parseString(body).getAsJsonArray()) {
                if (module.equals(m.getAsJsonObject().get("id").getAsString())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "no SCB module list from " + Host);
        }
        return false;
    }

    // ---- Steca (measurements.xml) ----

    private String stecaXml() {
        return HttpGet.Get("http://" + Host + ":" + httpPort + "/measurements.xml");
    }

    private void detectSteca() {
        String xml = stecaXml();
        // A plain text search without parsing. Any reply containing either tag counts as Steca.
        if (xml.contains("<Device") || xml.contains("<Measurements")) {
            steca = true;
            UiVersion = InverterUiVersion.POST_V5;
        }
    }

    /**
     * The Device element of a fresh measurements.xml; null on failure.
     */
    private Element getStecaDevice() {
        try {
            // Every call fetches and parses the XML again, so each Steca value costs one request.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(stecaXml())));
            NodeList devices = doc.getElementsByTagName("Device");
            // Only the first Device element is used.
            return devices.getLength() > 0 ? (Element) devices.item(0) : null;
        } catch (Exception e) {
            Log.v(TAG, "no measurements.xml from " + Host);
            return null;
        }
    }

    public boolean isStecaCapable() {
        return steca;
    }

    /**
     * Value of the Measurement with this Type; a missing Value, a missing Measurement or an error
     * gives 0.0.
     */
    public double getStecaMeasurementValueDouble(String type) {
        Element device = getStecaDevice();
        if (device == null) {
            return 0.0;
        }
        NodeList measurements = device.getElementsByTagName("Measurement");
        for (int i = 0; i < measurements.getLength(); i++) {
            Element m = (Element) measurements.item(i);
            // The first Measurement with a matching Type wins. DOM getAttribute gives "" for a
            // missing Value, which then parses to 0.0 through the catch.
            if (type.equals(m.getAttribute("Type"))) {
                try {
                    return Double.parseDouble(m.getAttribute("Value"));
                } catch (NumberFormatException e) {
                    return 0.0;
                }
            }
        }
        return 0.0;
    }

    /**
     * An attribute of the Device element (Name, Serial); missing gives "".
     */
    public String getStecaDeviceValueString(String attribute) {
        Element device = getStecaDevice();
        return device == null ? "" : device.getAttribute(attribute);
    }

    /**
     * Feeding in while the AC power is above 0.
     */
    public boolean getStecaFeedIn() {
        // A failed read gives 0.0 and so reports no feed-in.
        return getStecaMeasurementValueDouble(Steca.ACPower) > 0;
    }

    /**
     * Cached from the constructor; no new request.
     */
    public boolean hasBatteryCapabilities() {
        return IsBatteryCapabilities;
    }

    /**
     * Cached from the constructor; no new request.
     */
    public boolean hasSensorCapabilities() {
        return IsSensorCapabilities;
    }

    /**
     * Closes the binary connection and logs out of SCB; safe to call more than once.
     */
    public void close() {
        if (scbSession != null) {
            String session = scbSession;
            // Cleared before the logout, so a second close or a failed logout never sends the
            // request again.
            scbSession = null;
            try {
                HttpPost.PostWithAuthHeader(scbUrl("auth/logout"), "", "Session " + session);
            } catch (Exception e) {
                Log.v(TAG, "SCB logout failed at " + Host);
            }
        }
        if (connection != null) {
            connection.close();
            // Set to null so that a second close does nothing.
            connection = null;
        }
    }
}
