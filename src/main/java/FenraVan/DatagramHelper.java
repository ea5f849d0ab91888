/*
 * Builds request datagrams and derives a checksum, a UI version and an RS485 address for the
 * inverter. Every datagram starts with 0x62, the RS485 port, 0x03, the port again and 0x00. A
 * POST_V5 inverter queried without the SCB flag gets a 12-byte datagram carrying a four-byte
 * method. All other cases get an 8-byte datagram with a single method byte.
 */
package FenraVan;

public final class DatagramHelper {
    public static byte[] GenerateRequestDatagram(QuatefenPikoInverter Inverter, byte[] Method, byte CKS, boolean IsScb) {
        if (Inverter.UiVersion.equals(QuatefenPikoInverter.InverterUiVersion.POST_V5) && !IsScb) {
            byte[] RetBa = new byte[12];
            RetBa[0] = (byte) 0x62;
            RetBa[1] = (byte) Inverter.RS485Port;
            RetBa[2] = (byte) 0x03;
            RetBa[3] = (byte) Inverter.RS485Port;
            RetBa[4] = (byte) 0x00;
            RetBa[5] = (byte) 0xF0;
            // The method is written in reverse, so {0x02, 0x00, 0x07, 0x05} appears as 05 07 00 02
            // in bytes 6 to 9; Method must hold at least four bytes here.
            RetBa[6] = Method[3];
            RetBa[7] = Method[2];
            RetBa[8] = Method[1];
            RetBa[9] = Method[0];
            RetBa[10] = CKS;
            // Byte 11 is never set and stays zero; in the short layout, byte 7 after the checksum
            // stays zero in the same way.
            return RetBa;
        } else {
            byte[] RetBa = new byte[8];
            RetBa[0] = (byte) 0x62;
            RetBa[1] = (byte) Inverter.RS485Port;
            RetBa[2] = (byte) 0x03;
            RetBa[3] = (byte) Inverter.RS485Port;
            RetBa[4] = (byte) 0x00;
            RetBa[5] = Method[0];
            RetBa[6] = CKS;
            return RetBa;
        }
    }

    /**
     * The init datagram places 0xCE before its single method byte and the checksum at index 7,
     * leaving index 8 zero.
     */
    public static byte[] GenerateInverterInitRequestDatagram(QuatefenPikoInverter Inverter, byte[] Method, byte CKS) {

        byte[] RetBa = new byte[9];
        RetBa[0] = (byte) 0x62;
        RetBa[1] = (byte) Inverter.RS485Port;
        RetBa[2] = (byte) 0x03;
        RetBa[3] = (byte) Inverter.RS485Port;
        RetBa[4] = (byte) 0x00;
        RetBa[5] = (byte) 0xCE;
        RetBa[6] = Method[0];
        RetBa[7] = CKS;
        return RetBa;

    }

    /**
     * For POST_V5 the checksum is the negated sum of the long datagram's header and method bytes,
     * truncated to a byte; other versions get 0.
     */
    public static byte GenerateCks(QuatefenPikoInverter Inverter, byte[] Method) {
        if (Inverter.UiVersion.equals(QuatefenPikoInverter.InverterUiVersion.POST_V5)) {
            // negated sum of the datagram bytes, the lowest byte is the CKS
            return (byte) (-0x62 - (byte) Inverter.RS485Port - 0x03 - (byte) Inverter.RS485Port - 0x00 - (byte) 0xF0 - Method[3] - Method[2] - Method[1] - Method[0]);
        } else {
            return 0;
        }
    }

    /**
     * WRID holds six characters: two major digits, two minor digits and two hex port digits;
     * "05120A" gives 5 + 12/100 = 5.12, and a wrong length or unparsable text gives -1.0.
     */
    public static Double Wrid2UiVersion (String WRID) {
        if(WRID.length() != 6)
            return  -1.0;

        try {
            Double Major = 0.0;
            Double Minor = 0.0;

            Major = Double.parseDouble( WRID.substring(0, 2) );
            Minor = Double.parseDouble( WRID.substring(2, 4) );

            return Major + (Minor / 100);

        } catch (Exception e) {

            return -1.0;
        }

    }

    /**
     * The last two characters are parsed as hex, so "05120A" gives 10; a wrong length or a parse
     * failure gives 255.
     */
    public static Integer Wrid2RS485 (String WRID) {
        if(WRID.length() != 6)
            return  255;

        try {
            String sRS485;
            Integer iRS485 = 255;

            sRS485 = WRID.substring( 4,6) ;

            iRS485 = Integer.parseInt( sRS485,  16) ;

            return iRS485;

        } catch (Exception e) {

            return 255;
        }
    }
}
