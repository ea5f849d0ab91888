/*
 * Reads an inverter's feed-in time from one of several sources, chosen by what the inverter
 * supports. Dxs inverters give it directly as an integer value, and Scb or Steca inverters always
 * get zero. Any other inverter gets a raw request built from a one-byte method code and a
 * checksum, and ParseResult decodes the reply.
 */
package FenraVan;

public final class FeedInTimeQuery {
    private static FeedInTime ParseResult(final QuatefenPikoInverter inverter) {
        final byte[] response = AbstractQuery.Request(inverter, getMethod(inverter), GenerateCks(inverter), true);
        final FeedInTime feedInTime = new FeedInTime();

        try {
            // Bytes 5 to 9 of the reply hold a count that is divided by 3600 with integer
            // division, so 7200 becomes 2 and 5399 becomes 1. If decoding fails, the error is
            // printed and zero is used.
            feedInTime.Time = ByteUtils.toLong(ByteUtils.subbytes(response, 5, 9), false) / 3600;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            feedInTime.Time = 0;
        }

        return feedInTime;
    }

    public static FeedInTime Query(final QuatefenPikoInverter inverter) {
        if (inverter.isDxsCapable()) {
            FeedInTime result = new FeedInTime();
            result.Time = inverter.getDxsValueInteger(Dxs.FEED_IN_TIME);
            return result;
        } else if (inverter.isScbCapable() || inverter.isStecaCapable()) {
            FeedInTime result = new FeedInTime();
            result.Time = 0;
            return result;
        } else {
            return ParseResult(inverter);
        }
    }

    private static byte GenerateCks(final QuatefenPikoInverter inverter) {
        final int method = 87 + 84;
        final int rs485Port = 2 * inverter.RS485Port;

        // The checksum is the negated sum of 171 and twice the RS485 port, cut to a byte. For port
        // 1: 171 + 2 = 173, and -173 as a byte is 83.
        return (byte) (0 - (method + rs485Port));
    }

    private static byte[] getMethod(final QuatefenPikoInverter inverter) {
        return new byte[]{(byte) 70};
    }
}
