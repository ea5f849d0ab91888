/*
 * Holds home consumption readings: three per-phase AC triplets and four consumption figures, all
 * starting at zero so the sums below never meet null. The getters add current, voltage or power
 * across the three phases.
 */
package FenraVan;

public class HomePerformanceData {
    public PerformanceDataTriplet AC1 = new PerformanceDataTriplet();
    public PerformanceDataTriplet AC2 = new PerformanceDataTriplet();
    public PerformanceDataTriplet AC3 = new PerformanceDataTriplet();
    public Double ConsumptionFromInverter = 0.0;
    public Double ConsumptionFromBattery = 0.0;
    public Double ConsumptionFromGrid = 0.0;
    public Double ConsumptionTotal = 0.0;

    public Double getAcCurrentSum() {
        return AC1.Current + AC2.Current + AC3.Current;
    }

    public Double getAcVoltageSum() {
        return AC1.Voltage + AC2.Voltage + AC3.Voltage;
    }

    public Double getAcPowerSum() {
        return AC1.Power + AC2.Power + AC3.Power;
    }
}
