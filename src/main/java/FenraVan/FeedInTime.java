/*
 * Holds one feed-in time value, set by FeedInTimeQuery and starting at zero.
 */
package FenraVan;

public class FeedInTime {
    public long Time = 0;
}
