package com.quatefen.piko.helper;

/**
 * Lenient number parsing for form fields and log rows: blank or unreadable text gives 0, and a
 * comma is read as the decimal separator.
 */
public class Convert {

    public static int toInt(String s) {
        try {
            // Null, "1.5" and "" all give 0; surrounding spaces are allowed.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String s) {
        try {
            // "1,5" gives 1.5, but "1.234,5" gives 0.
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0.0;
        }
    }
}
