package FenraVan;

/**
 * A mutable pair, e.g. the two nibbles of a byte.
 */
public class Tuple<X, Y> {
    /**
     * Public mutable fields without equals or hashCode, so pairs compare by identity.
     */
    public X x;
    public Y y;

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }
}
