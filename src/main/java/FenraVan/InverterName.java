/*
 * Holds an inverter name, set by InverterNameQuery; it starts as an empty string.
 */
package FenraVan;

public class InverterName {
    public String Name = "";
}
