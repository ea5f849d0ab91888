package FenraVan;

/**
 * Holds the day yield in kWh, 0.0 when unavailable.
 */
public class YieldDay {
    /**
     * Also 0.0 on failure, so a failure looks the same as no yield.
     */
    public Double Energy = 0.0;
}
