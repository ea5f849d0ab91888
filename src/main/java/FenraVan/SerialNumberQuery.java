/*
 * Reads an inverter's serial number over whichever protocol detection chose: a DXS entry, the SCB
 * setting Properties:SerialNo of devices:local, the Steca Device attribute Serial, or a binary
 * request. Query picks the branch from the capability flags. Each branch gives an empty string
 * rather than throwing when nothing can be read.
 */
package FenraVan;

public final class SerialNumberQuery {
    /**
     * POST_V5 asks for the serial id in the 12-byte datagram (text at bytes 5..20); older versions
     * send method 0x50 (text at bytes 5..17). Both read up to the first zero byte.
     */
    private static SerialNumber ParseResult(final QuatefenPikoInverter inverter) {
        final SerialNumber serial = new SerialNumber();

        try {
            if (inverter.UiVersion.equals(QuatefenPikoInverter.InverterUiVersion.POST_V5)) {
                // These id bytes also feed GenerateCks, which builds the checksum from them, as in
                // the V5 value queries.
                final byte[] method = new byte[]{(byte) 1, (byte) 0, (byte) 2, (byte) 0};
                final byte[] response = AbstractQuery.Request(inverter, method, DatagramHelper.GenerateCks(inverter, method), false);
                serial.SerialNumber = ByteUtils.toString(ByteUtils.subbytes(response, 5, 21));
            } else {
                // checksum = -(0x65 + 0x50 + 2 * addr)
                final byte cks = (byte) (0 - (0x65 + 0x50 + 2 * inverter.RS485Port));
                final byte[] response = AbstractQuery.Request(inverter, new byte[]{(byte) 0x50}, cks, false);
                serial.SerialNumber = ByteUtils.toString(ByteUtils.subbytes(response, 5, 18));
            }
        } catch (Exception ex) {
            // Any exception from the request or the slice ends here and keeps the serial empty.
            serial.SerialNumber = "";
        }

        return serial;
    }

    public static SerialNumber Query(final QuatefenPikoInverter inverter) {
        // Detection sets at most one of these flags, so the order of the checks does not change
        // the result. With none set, the binary protocol is used.
        if (inverter.isDxsCapable()) {
            SerialNumber result = new SerialNumber();
            result.SerialNumber = inverter.getDxsValueString(Dxs.INVERTER_SERIALNUMBER);
            return result;
        } else if (inverter.isScbCapable()) {
            SerialNumber result = new SerialNumber();
            result.SerialNumber = inverter.getScbSettingsStringValueById(Scb.Modules.DEVICES_LOCAL, "Properties:SerialNo");
            return result;
        } else if (inverter.isStecaCapable()) {
            SerialNumber result = new SerialNumber();
            result.SerialNumber = inverter.getStecaDeviceValueString(Steca.Serial);
            return result;
        } else {
            return ParseResult(inverter);
        }
    }
}
