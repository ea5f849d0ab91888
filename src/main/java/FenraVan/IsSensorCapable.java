/*
 * Result holder for whether an inverter has a sensor, false until a query sets it.
 */
package FenraVan;

public class IsSensorCapable {
    public Boolean IsSensorCapable = false;
}
