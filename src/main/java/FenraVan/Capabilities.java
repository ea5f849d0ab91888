/*
 * Holds the inverter type text plus string, phase and power-class counts.
 */
package FenraVan;

public class Capabilities {
    public String Type = "";
    public int StringCount = 0;
    public int PhaseCount = 0;
    public int PowerClass = 0;
}
