package FenraVan;

/**
 * Voltage (V), current (A) and power (W) of one channel; values never read stay 0.0.
 */
public class PerformanceDataTriplet {
    /**
     * These start at 0.0 rather than null, so unread values unbox without error.
     */
    public Double Voltage = 0.0;
    public Double Current = 0.0;
    public Double Power = 0.0;
}
