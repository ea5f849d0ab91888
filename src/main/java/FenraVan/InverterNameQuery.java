/*
 * Reads an inverter's name from a source chosen by what the inverter supports. Dxs inverters give
 * a string value, Scb inverters give their Hostname setting, and Steca inverters give their device
 * name. Any other inverter gets a raw request, and that path branches on the UI version. POST_V5
 * uses a four-byte method code with a checksum from DatagramHelper. Older versions use one method
 * byte with a checksum computed locally.
 */
package FenraVan;

public final class InverterNameQuery {
    private static InverterName ParseResult(final QuatefenPikoInverter inverter) {
        // getMethod and GenerateCks both branch on the same UI version, so the method bytes and
        // the checksum always match.
        final byte[] response = AbstractQuery.Request(inverter, getMethod(inverter), GenerateCks(inverter), false);
        final InverterName name = new InverterName();

        try {
            if (inverter.UiVersion.equals(QuatefenPikoInverter.InverterUiVersion.POST_V5)) {
                // POST_V5 takes the name from bytes 5 to 21, while older versions stop one byte
                // earlier, at 20. If decoding fails, the error is printed and the name is empty.
                name.Name = ByteUtils.toString(ByteUtils.subbytes(response, 5, 21));
            } else {
                name.Name = ByteUtils.toString(ByteUtils.subbytes(response, 5, 20));
            }

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            name.Name = "";
        }

        return name;
    }

    public static InverterName Query(final QuatefenPikoInverter inverter) {
        if (inverter.isDxsCapable()) {
            InverterName result = new InverterName();
            result.Name = inverter.getDxsValueString(Dxs.INVERTER_NAME);
            return result;
        } else if (inverter.isScbCapable()) {
            InverterName result = new InverterName();
            result.Name = inverter.getScbSettingsStringValueById(Scb.Modules.SCB_NETWORK, "Hostname");
            return result;
        } else if (inverter.isStecaCapable()) {
            InverterName result = new InverterName();
            result.Name = inverter.getStecaDeviceValueString(Steca.Name);
            return result;
        } else {
            return ParseResult(inverter);
        }
    }

    private static byte GenerateCks(final QuatefenPikoInverter inverter) {
        if (inverter.UiVersion.equals(QuatefenPikoInverter.InverterUiVersion.POST_V5)) {
            return DatagramHelper.GenerateCks(inverter, getMethod(inverter));
        } else {
            final int method = 87 + 82;
            final int rs485Port = 2 * inverter.RS485Port;

            // Older versions negate 169 plus twice the RS485 port and cut the result to a byte.
            // For port 1: 169 + 2 = 171, and -171 as a byte is 85.
            return (byte) (0 - (method + rs485Port));
        }
    }

    private static byte[] getMethod(final QuatefenPikoInverter inverter) {
        if (inverter.UiVersion.equals(QuatefenPikoInverter.InverterUiVersion.POST_V5)) {
            return new byte[]{(byte) 1, (byte) 0, (byte) 3, (byte) 0};
        } else {
            return new byte[]{(byte) 68};
        }
    }
}
