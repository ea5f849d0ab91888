/*
 * Sends a request datagram over the inverter's connection and returns the reply bytes; the first
 * overload builds the datagram through DatagramHelper, then hands it to the second.
 */
package FenraVan;

public final class AbstractQuery {
    public static byte[] Request(QuatefenPikoInverter Inverter, byte[] Method, byte CKS, boolean IsScb) {
        byte[] Datagram = DatagramHelper.GenerateRequestDatagram(Inverter, Method, CKS, IsScb);
        return Request(Inverter, Datagram);
    }

    public static byte[] Request(QuatefenPikoInverter Inverter, byte[] Datagram) {

        // Without a connection a zero-filled 128-byte array is returned, so parsers reading fixed
        // offsets get zeros instead of an index error.
        if (Inverter.connection != null) {
            return Inverter.connection.Request(Datagram);
        } else {
            // invalid client, return empty byte array
            return new byte[128];
        }
    }
}
