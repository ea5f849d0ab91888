/*
 * Result holder for whether an inverter has a battery, false until a query sets it.
 */
package FenraVan;

public class IsBatteryCapable {
    public Boolean IsBatteryCapable = false;
}
