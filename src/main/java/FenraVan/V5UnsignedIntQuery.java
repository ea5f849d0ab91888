package FenraVan;

/**
 * POST_V5 value query: sends the 12-byte datagram with the 4-byte id (e.g. {0x02, 0x00, 0x07,
 * 0x05}) and reads an unsigned 2-byte value, little-endian, at bytes 5..6 of the reply. A short reply throws.
 */
public final class V5UnsignedIntQuery {
    public static long Query(QuatefenPikoInverter Inverter, byte[] Id) {
        byte[] r = AbstractQuery.Request(Inverter, Id, DatagramHelper.GenerateCks(Inverter, Id), false);
        // Two bytes from offset 5, so the range is 0 to 65535.
        return ByteUtils.toLong(ByteUtils.subbytes(r, 5, 7), false);
    }
}
