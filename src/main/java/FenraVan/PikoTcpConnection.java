package FenraVan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * One TCP connection to the binary port of an inverter; requests are sent one after the other.
 */
public class PikoTcpConnection {
    private static final int TIMEOUT = 5000;
    private static final int SILENCE = 150;

    private final Socket socket;

    /**
     * Connects at once; throws if the port cannot be reached within the timeout.
     */
    public PikoTcpConnection(String host, int port) throws java.io.IOException {
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
        } catch (java.io.IOException e) {
            // Closes the unconnected socket so that a failed connect leaves no descriptor open.
            socket.close();
            throw e;
        }
    }

    /**
     * Sends the datagram and collects the reply until the line stays silent for a moment. A
     * failure or an empty reply gives 128 zero bytes, like AbstractQuery without a connection.
     */
    public byte[] Request(byte[] datagram) {
        try {
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            out.write(datagram);
            out.flush();

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // The first read may wait the full timeout for the inverter to answer.
            socket.setSoTimeout(TIMEOUT);
            int n = in.read(buffer);
            // After that, a 150 ms pause ends the reply. Each request sets both timeouts again.
            socket.setSoTimeout(SILENCE);
            // A return of -1 means the peer closed the connection, which also ends the reply.
            while (n > 0) {
                reply.write(buffer, 0, n);
                try {
                    n = in.read(buffer);
                } catch (SocketTimeoutException silent) {
                    break;
                }
            }
            // Fixed-offset parsers read zeros here instead of running past the end.
            if (reply.size() == 0) {
                return new byte[128];
            }
            return reply.toByteArray();
        } catch (Exception e) {
            return new byte[128];
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }
}
