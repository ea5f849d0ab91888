package FenraVan;

/**
 * POST_V5 value query: sends the 12-byte datagram with the 4-byte id (e.g. {0x02, 0x00, 0x07,
 * 0x05}) and reads an unsigned 4-byte value, little-endian, at bytes 5..8 of the reply. A short reply throws.
 */
public final class V5UnsignedLongQuery {
    public static long Query(QuatefenPikoInverter Inverter, byte[] Id) {
        byte[] r = AbstractQuery.Request(Inverter, Id, DatagramHelper.GenerateCks(Inverter, Id), false);
        // Four bytes from offset 5, so the range is 0 to 4294967295.
        return ByteUtils.toLong(ByteUtils.subbytes(r, 5, 9), false);
    }
}
