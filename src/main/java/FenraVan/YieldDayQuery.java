package FenraVan;

/**
 * Reads the day yield; DXS reports it in Wh, SCB in Wh and the binary reply as an unsigned
 * 4-byte Wh value at bytes 5..8. Steca has no source and reports zero.
 */
public final class YieldDayQuery {
    private static YieldDay ParseResult(final QuatefenPikoInverter inverter) {
        // For example, address 1: 0x65 + 0x9D + 2 = 260, which gives 0xFC as one byte.
        final byte[] response = AbstractQuery.Request(inverter, new byte[]{(byte) 0x9D}, GenerateCks(inverter), true);
        final YieldDay result = new YieldDay();

        try {
            // Wh scaled down by 10^3 gives kWh.
            result.Energy = ByteUtils.toDouble(ByteUtils.subbytes(response, 5, 9), false, 3);
        } catch (Exception ex) {
            result.Energy = 0.0;
        }

        return result;
    }

    public static YieldDay Query(final QuatefenPikoInverter inverter) {
        if (inverter.isDxsCapable()) {
            YieldDay result = new YieldDay();
            // DXS gives Wh, e.g. 4560 becomes 4.56 kWh.
            result.Energy = inverter.getDxsValueDouble(Dxs.YIELD_DAY) / 1000;
            return result;
        } else if (inverter.isScbCapable()) {
            YieldDay result = new YieldDay();
            result.Energy = inverter.getScbDoubleValueById(Scb.Modules.SCB_STATISTIC_ENERGYFLOW, "Statistic:Yield:Day") / 1000;
            return result;
        } else if (inverter.isStecaCapable()) {
            // Reports 0.0 because Steca has no day yield source.
            return new YieldDay();
        } else {
            return ParseResult(inverter);
        }
    }

    /**
     * checksum = -(0x65 + method + 2 * addr)
     */
    private static byte GenerateCks(final QuatefenPikoInverter inverter) {
        // Wraps to one byte, e.g. address 255: 101 + 157 + 510 = 768, which gives 0x00.
        return (byte) (0 - (0x65 + 0x9D + 2 * inverter.RS485Port));
    }
}
