/*
 * Determines the inverter type, DC string count, AC phase count and power class. Query checks
 * Steca, then SCB, then DXS capability. It returns fixed values for the first two and DXS lookups
 * for the third. Other inverters are sent a 0x90 datagram, and ParseResult decodes the reply at
 * fixed offsets according to the UI version. Any exception while parsing yields a default
 * Capabilities.
 */
package FenraVan;

public final class CapabilitiesQuery {

    private static Capabilities ParseResult(QuatefenPikoInverter Inverter) {
        Capabilities capabilities = new Capabilities();

        try {

            // 0 - 4 are typical parts of every answer
            // indices 5 - 20 hold the plant type
            // index 21 holds strings (DC channels)
            // index 28 holds phases (AC)
            // indices 29 - 32 hold the power class

            switch (Inverter.UiVersion) {
                // Older UI versions send the datagram without the SCB flag and read no power
                // class, so PowerClass stays 0.
                case PRE_V35:
                case PRE_V4: {
                    byte[] CapabilitiesResult = AbstractQuery.Request(Inverter, getMethod(Inverter), GenerateCks(Inverter), false);

                    // Sixteen bytes at offsets 5 to 20 are decoded as US-ASCII; no terminator is
                    // searched, so any zero bytes stay in the string.
                    capabilities.Type = new String(ByteUtils.subbytes(CapabilitiesResult, 5, 21), "US-ASCII");

                    capabilities.StringCount = (int) ByteUtils.toLong(ByteUtils.subbytes(CapabilitiesResult, 21, 22), false);
                    capabilities.PhaseCount = (int) ByteUtils.toLong(ByteUtils.subbytes(CapabilitiesResult, 28, 29), false);
                    break;
                }
                // These versions set the SCB flag, which makes DatagramHelper build the short
                // 8-byte datagram even for POST_V5.
                case PRE_V5:
                case POST_V5: {
                    byte[] CapabilitiesResult = AbstractQuery.Request(Inverter, getMethod(Inverter), GenerateCks(Inverter), true);

                    capabilities.Type = new String(ByteUtils.subbytes(CapabilitiesResult, 5, 21), "US-ASCII");

                    capabilities.StringCount = (int) ByteUtils.toLong(ByteUtils.subbytes(CapabilitiesResult, 21, 22), false);
                    capabilities.PhaseCount = (int) ByteUtils.toLong(ByteUtils.subbytes(CapabilitiesResult, 28, 29), false);
                    // The power class is a four-byte little-endian value at offsets 29 to 32; for
                    // example {0x10, 0x27, 0x00, 0x00} gives 10000.
                    capabilities.PowerClass = (int) ByteUtils.toLong(ByteUtils.subbytes(CapabilitiesResult, 29, 33), false);
                    break;
                }
                default:
                    // other UI versions are not queried
                    break;
            }

        } catch (Exception e) {
            // Replacing the object also drops fields set before the failure, such as Type, when a
            // later offset cannot be read.
            capabilities = new Capabilities();
        }

        return capabilities;
    }

    public static Capabilities Query(QuatefenPikoInverter Inverter) {
        // Steca is checked first, so an inverter reporting several capabilities gets the Steca
        // values.
        if (Inverter.isStecaCapable()) {
            Capabilities capabilities = new Capabilities();
            capabilities.Type = "STECA or compatible";
            capabilities.StringCount = 1;
            capabilities.PhaseCount = 1;
            capabilities.PowerClass = 0;

            return capabilities;

        } else if (Inverter.isScbCapable()) {

            Capabilities capabilities = new Capabilities();
            capabilities.Type = "PLENTICORE or compatible";
            capabilities.StringCount = 2;
            capabilities.PhaseCount = 3;
            capabilities.PowerClass = 0;

            return capabilities;

        } else if (Inverter.isDxsCapable()) {

            Capabilities capabilities = new Capabilities();

            capabilities.Type = Inverter.getDxsValueString(Dxs.TYPE);
            capabilities.StringCount =  Inverter.getDxsValueInteger(Dxs.NUMBER_OF_STRINGS);
            capabilities.PhaseCount = Inverter.getDxsValueInteger(Dxs.NUMBER_OF_PHASES);
            capabilities.PowerClass = Inverter.getDxsValueInteger(Dxs.POWER_ID);

            return capabilities;

        } else {
            return ParseResult(Inverter);
        }
    }

    private static byte GenerateCks(QuatefenPikoInverter Inverter) {
        // The checksum byte is the negation of 245 + 2 × port, truncated to a byte; port 1 gives
        // -247, which is 9 as an unsigned byte.
        return (byte) (0 - (245 + 2 * Inverter.RS485Port));
    }

    /**
     * One method byte is enough because every call here leads to the short datagram, which reads
     * only Method[0].
     */
    private static byte[] getMethod(QuatefenPikoInverter Inverter) {
        byte[] answer = new byte[1];
        answer[0] = ((byte) 0x90);
        return answer;
    }
}
