package FenraVan;

/**
 * Holds the total yield in kWh, 0.0 when unavailable.
 */
public class YieldTotal {
    /**
     * Also 0.0 on failure, so a failure looks the same as no yield.
     */
    public Double Energy = 0.0;
}
