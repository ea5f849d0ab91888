/*
 * Decodes a six-character WRID. Characters 0–3 give a version (major plus minor tenths), and
 * characters 4–5 give an RS485 address. A wrong length or a parse failure gives -1.0 or 255.
 */
package com.quatefen.piko.helper;

public class InverterHelper {

    public static Double Wrid2UiVersion(String WRID)
    {
            if(WRID.length() != 6)
                return -1.0;

            try
            {
                Double major = 0.0;
                Double minor = 0.0;

                major = Convert.toDouble(WRID.substring(0, 2));
                minor = Convert.toDouble(WRID.substring(2, 4));

                return major + minor / 10;
            }
            catch (Exception e)
            {
                return -1.0;
            }
    }

    public static Integer Wrid2RS485(String WRID)
    {
        if(WRID.length() != 6)
            return 255;

        try {

            // The address is parsed as hexadecimal, so "0A" gives 10.
            return Integer.parseInt(WRID.substring(4, 6),16 );
        }
        catch (Exception e) {
            return 255;
        }
    }

}
