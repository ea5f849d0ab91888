/*
 * Holds inverter readings as three DC-side and three AC-side triplets. Each triplet is created up
 * front, so callers can set its fields directly. The getters add current, voltage or power across
 * the three AC or the three DC entries.
 */
package FenraVan;

public class InverterPerformanceData {
    public PerformanceDataTriplet DC1 = new PerformanceDataTriplet();
    public PerformanceDataTriplet DC2 = new PerformanceDataTriplet();
    public PerformanceDataTriplet DC3 = new PerformanceDataTriplet();
    public PerformanceDataTriplet AC1 = new PerformanceDataTriplet();
    public PerformanceDataTriplet AC2 = new PerformanceDataTriplet();
    public PerformanceDataTriplet AC3 = new PerformanceDataTriplet();

    public Double getAcCurrentSum() {
        return AC1.Current + AC2.Current + AC3.Current;
    }

    public Double getAcVoltageSum() {
        return AC1.Voltage + AC2.Voltage + AC3.Voltage;
    }

    public Double getAcPowerSum() {
        return AC1.Power + AC2.Power + AC3.Power;
    }

    public Double getDcCurrentSum() {
        return DC1.Current + DC2.Current + DC3.Current;
    }

    public Double getDcVoltageSum() {
        return DC1.Voltage + DC2.Voltage + DC3.Voltage;
    }

    public Double getDcPowerSum() {
        return DC1.Power + DC2.Power + DC3.Power;
    }
}
