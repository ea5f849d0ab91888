/*
 * Each constant is compared verbatim with a Measurement's Type attribute or used as a Device
 * attribute name, so its spelling must match the XML exactly. getStecaFeedIn relies on ACPower.
 */
package FenraVan;

/**
 * Steca ids: measurement types of measurements.xml, and the device attributes Name and Serial.
 */
public class Steca {
    public static final String OwnConsumedPower = "OwnConsumedPower";
    public static final String GridConsumedPower = "GridConsumedPower";
    /**
     * The field name differs from its text: lookups use Type GridPower.
     */
    public static final String MeasuredPower = "GridPower";
    public static final String DCVoltage = "DC_Voltage";
    public static final String DCCurrent = "DC_Current";
    public static final String DCPower = "DC_Power";
    public static final String ACVoltage = "AC_Voltage";
    public static final String ACCurrent = "AC_Current";
    public static final String ACPower = "AC_Power";
    public static final String Name = "Name";
    public static final String Serial = "Serial";
}
