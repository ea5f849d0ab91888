package FenraVan;

/**
 * Holds the serial number, empty when the inverter could not be identified.
 */
public class SerialNumber {
    /**
     * Starts empty, and every failure path also leaves it "".
     */
    public String SerialNumber = "";
}
