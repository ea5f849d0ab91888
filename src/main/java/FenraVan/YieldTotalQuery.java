package FenraVan;

/**
 * Reads the total yield; DXS reports it in kWh, SCB in Wh and the binary reply as an unsigned
 * 4-byte Wh value at bytes 5..8. Steca has no source and reports zero.
 */
public final class YieldTotalQuery {
    private static YieldTotal ParseResult(final QuatefenPikoInverter inverter) {
        // For example, address 1: 0x65 + 0x45 + 2 = 172, which gives 0x54 as one byte.
        final byte[] response = AbstractQuery.Request(inverter, new byte[]{(byte) 0x45}, GenerateCks(inverter), true);
        final YieldTotal result = new YieldTotal();

        try {
            // Wh scaled down by 10^3 gives kWh.
            result.Energy = ByteUtils.toDouble(ByteUtils.subbytes(response, 5, 9), false, 3);
        } catch (Exception ex) {
            result.Energy = 0.0;
        }

        return result;
    }

    public static YieldTotal Query(final QuatefenPikoInverter inverter) {
        if (inverter.isDxsCapable()) {
            YieldTotal result = new YieldTotal();
            // Not divided, because the DXS value is already in kWh.
            result.Energy = inverter.getDxsValueDouble(Dxs.YIELD_TOTAL);
            return result;
        } else if (inverter.isScbCapable()) {
            YieldTotal result = new YieldTotal();
            // SCB gives Wh, e.g. 1234000 becomes 1234.0 kWh.
            result.Energy = inverter.getScbDoubleValueById(Scb.Modules.SCB_STATISTIC_ENERGYFLOW, "Statistic:Yield:Total") / 1000;
            return result;
        } else if (inverter.isStecaCapable()) {
            return new YieldTotal();
        } else {
            return ParseResult(inverter);
        }
    }

    /**
     * checksum = -(0x65 + method + 2 * addr)
     */
    private static byte GenerateCks(final QuatefenPikoInverter inverter) {
        // Wraps to one byte, e.g. address 255: 101 + 69 + 510 = 680, which gives 0x58.
        return (byte) (0 - (0x65 + 0x45 + 2 * inverter.RS485Port));
    }
}
