package FenraVan;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One inverter reached over the network. The constructor finds out how to talk to it: the DXS JSON
 * API on the HTTP port first, then the binary protocol on the comm port. It never throws; an inverter
 * that answers neither keeps UiVersion UNKNOWN.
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
     * The binary connection; null for DXS devices and unreachable ones.
     */
    PikoTcpConnection connection = null;

    private final int kommPort;
    private final int httpPort;
    private final String user;
    private final String password;
    private boolean dxs = false;

    public QuatefenPikoInverter(String hostname, int kommPort, int rs485Port, int httpPort, String user, String password) {
        this.Host = hostname;
        this.RS485Port = rs485Port;
        this.kommPort = kommPort;
        this.httpPort = httpPort;
        this.user = user;
        this.password = password;

        try {
            detectDxs();
            if (UiVersion == InverterUiVersion.UNKNOWN) {
                detectBinary();
            }
        } catch (Exception e) {
            Log.w(TAG, "detection failed for " + Host, e);
        }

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
        Log.v(TAG, Host + ": " + UiVersion + (dxs ? " (DXS)" : "") + ", strings " + StringCount + ", phases " + PhaseCount);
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
        String ui = dxsValue(reply, Dxs.UI) == null ? "" : dxsValue(reply, Dxs.UI).getAsString();
        Double version = DatagramHelper.Wrid2UiVersion(ui.replaceAll("[^0-9]", "") + String.format("%02X", RS485Port & 0xFF));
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
        byte[] reply = tcp.Request(DatagramHelper.GenerateInverterInitRequestDatagram(this, new byte[]{0x01}, (byte) (0 - (0x33 + 2 * RS485Port + 1))));
        Double version = reply.length >= 8 ? DatagramHelper.Wrid2UiVersion(ByteUtils.bytesToHex(ByteUtils.subbytes(reply, 5, 8))) : -1.0;
        // 0.0 comes from the zero bytes of a failed request
        if (version > 0) {
            UiVersion = toUiVersion(version);
            connection = tcp;
        } else {
            tcp.close();
        }
    }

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
        String body = HttpGet.GetDxs("http://" + Host + ":" + httpPort + "/api/dxs.json", new ArrayList<>(Collections.singletonList(dxsId)));
        try {
            JsonElement json = JsonParser.parseString(body);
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

    // SCB (REST) devices are not detected yet: the members below answer with defaults.

    public boolean isScbCapable() {
        return false;
    }

    public int getScbIntValueById(String module, String id) {
        return 0;
    }

    public double getScbDoubleValueById(String module, String id) {
        return 0.0;
    }

    public String getScbSettingsStringValueById(String module, String id) {
        return "";
    }

    public int getScbSettingsIntValueById(String module, String id) {
        return 0;
    }

    public boolean isScbModuleExisting(String module) {
        return false;
    }

    // Steca (XML) devices are not detected yet: the members below answer with defaults.

    public boolean isStecaCapable() {
        return false;
    }

    public double getStecaMeasurementValueDouble(String type) {
        return 0.0;
    }

    public String getStecaDeviceValueString(String attribute) {
        return "";
    }

    public boolean getStecaFeedIn() {
        return false;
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
     * Closes the binary connection; safe to call more than once.
     */
    public void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
