/*
 * Holds battery readings, defaulting to zero values, the DISCHARGING state and an empty
 * performance triplet.
 */
package FenraVan;

public class BatteryPerformanceData {

    public enum BatteryState {
        CHARGING, DISCHARGING
    }

    public int FullChargeCycles = 0;
    public BatteryState State = BatteryState.DISCHARGING;
    public PerformanceDataTriplet PerformanceData = new PerformanceDataTriplet();
    public Double Temperature = 0.0;
    public Double StateOfCharge = 0.0;
}
