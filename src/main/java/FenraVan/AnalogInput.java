/*
 * Holds four analog input readings, each starting at 0.0, and prints them on one line with a V
 * after each value.
 */
package FenraVan;

public class AnalogInput {

    public Double Aln1 = 0.0;
    public Double Aln2 = 0.0;
    public Double Aln3 = 0.0;
    public Double Aln4 = 0.0;

    @Override
    public String toString() {
        //noinspection StringBufferReplaceableByString
        return new StringBuilder().append("Aln1: ").append(Aln1).append("V, ").append("Aln2: ").append(Aln2).append("V, ").append("Aln3: ").append(Aln3).append("V, ").append("Aln4: ").append(Aln4).append("V").toString();
    }
}
