package FenraVan;

public final class AnalogInputQuery {
    /**
     * Reads four unsigned little-endian 2-byte values with two decimals, e.g. bytes 0x34 0x12 give
     * 4660 / 100 = 46.60 V.
     */
    private static AnalogInput ParseResult(byte[] ba) {
        AnalogInput analogInput = new AnalogInput();

        try {
            // bytes 1 and 2 are the SB header and the expected length.

            // Bytes 5 and 6 contain the ln1 value (Uln 1 = bytes[5] + (bytes[6] * 256) ) / 100)
            analogInput.Aln1 = ByteUtils.toDouble(ByteUtils.subbytes(ba, 5, 7), false, 2);

            // Bytes 7 and 8 contain the ln2 value (Uln 2 = bytes[7] + (bytes[8] * 256) ) / 100)
            analogInput.Aln2 = ByteUtils.toDouble(ByteUtils.subbytes(ba, 7, 9), false, 2);

            // Bytes 9 and 10 contain the ln3 value (Uln 3 = bytes[9] + (bytes[10] * 256) ) / 100)
            analogInput.Aln3 = ByteUtils.toDouble(ByteUtils.subbytes(ba, 9, 11), false, 2);

            // Bytes 11 and 12 contain the ln4 value (Uln 4 = bytes[11] + (bytes[12] * 256) ) / 100)
            analogInput.Aln4 = ByteUtils.toDouble(ByteUtils.subbytes(ba, 11, 13), false, 2);

        } catch (Exception e) {
            // Any read past a short answer resets all channels to 0.0 rather than keeping partly
            // filled values.
            analogInput = new AnalogInput();
        }

        return analogInput;
    }

    /**
     * DXS-capable inverters are read value by value; all others get the short datagram on the SCB
     * channel.
     */
    public static AnalogInput Query(QuatefenPikoInverter Inverter) {
        if (Inverter.isDxsCapable()) {
            AnalogInput analogInput = new AnalogInput();

            analogInput.Aln1 = Inverter.getDxsValueDouble(Dxs.ANALOGINPUT_CH1);
            analogInput.Aln2 = Inverter.getDxsValueDouble(Dxs.ANALOGINPUT_CH2);
            analogInput.Aln3 = Inverter.getDxsValueDouble(Dxs.ANALOGINPUT_CH3);
            analogInput.Aln4 = Inverter.getDxsValueDouble(Dxs.ANALOGINPUT_CH4);

            return analogInput;

        } else {
            // short datagram
            byte[] Method = getMethod( Inverter);
            byte CKS = GenerateCks(Inverter);
            return ParseResult(AbstractQuery.Request(Inverter, Method, CKS, true /* SCB channel */));
        }
    }

    /**
     * With RS485Port 1 this gives 0 - 209 = -209, which wraps to byte 47 (0x2F).
     */
    private static byte GenerateCks(QuatefenPikoInverter Inverter) {
        return (byte) (0 - (207 + 2 * Inverter.RS485Port));
    }

    /**
     protocols: in tcp mode datagrams have the structure:
     byte1  byte2   byte3   byte4      byte5      byte6...n-1     byten
     header size    dstAdr  srcAdr  FC(SCB only)  payload       CKS(only PIKO)
     * */
    private static byte[] getMethod(QuatefenPikoInverter Inverter) {
        // The method byte is the same for every inverter; the parameter is not used.
        return new byte[]{(byte) 0x6a};
    }
}
