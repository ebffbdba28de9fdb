/*
 * Drives SocketCommandClient against a ServerSocket in the same process that plays the device.
 * Frames in both directions are a four-byte little-endian body length followed by the body bytes.
 * The first test covers a normal reply, a failed call after the device drops mid-frame, and a
 * fresh connection on the next call. The second test feeds back a negative length.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class SocketCommandClientTest {

    /**
     * For "pong" this builds 4,0,0,0 followed by the four letters, the form in which the device
     * replies.
     */
    private static byte[] frame(String body) {
        byte[] bytes = body.getBytes();
        return ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).put(bytes).array();
    }

    @Test
    void sendsFramedCommandAndReconnectsAfterFailure() throws Exception {
        // Port 0 lets the system pick a free port, which getLocalPort then passes to the client.
        try (ServerSocket server = new ServerSocket(0)) {
            SocketCommandClient client = new SocketCommandClient(server.getLocalPort(), "127.0.0.1");
            Thread device = new Thread(() -> {
                try {
                    // First connection: checks the frame of "{}", replies, then dies mid-reply.
                    try (Socket s = server.accept()) {
                        byte[] got = new byte[6];
                        new DataInputStream(s.getInputStream()).readFully(got);
                        // 2,0,0,0 is the length 2 of "{}" in little-endian order, so this proves
                        // the client framed its command this way.
                        assertArrayEquals(new byte[] {2, 0, 0, 0, '{', '}'}, got);
                        OutputStream out = s.getOutputStream();
                        out.write(frame("pong"));
                        // Only two bytes of a further length prefix are sent before the socket
                        // closes. The next read of a reply therefore hits end of stream partway
                        // through its header.
                        out.write(new byte[] {9, 0});
                        out.flush();
                    }
                    // Second connection: the client came back.
                    try (Socket s = server.accept()) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        byte[] length = new byte[4];
                        in.readFully(length);
                        // The body is read by the length just decoded and thrown away, so the
                        // device accepts any command on this second connection.
                        in.readFully(new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()]);
                        s.getOutputStream().write(frame("again"));
                        // Blocks until the client closes, which keeps the socket open while the
                        // client reads "again".
                        s.getInputStream().read();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            device.start();
            assertEquals("pong", client.sendCommand("{}", 2000));
            // The leftover 9,0 and the close that follows make this call's reply unreadable.
            assertThrows(IOException.class, () -> client.sendCommand("x", 2000));
            // This can succeed only on a new connection, because the first socket is already
            // closed.
            assertEquals("again", client.sendCommand("{\"a\":1}", 2000));
            client.close();
            // The bounded join keeps a stuck device thread from hanging the test.
            device.join(5000);
        }
    }

    @Test
    void rejectsNegativeLength() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            SocketCommandClient client = new SocketCommandClient(server.getLocalPort(), "127.0.0.1");
            Thread device = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // Reads the five bytes of "q" as framed: four length bytes and one body byte.
                    s.getInputStream().read(new byte[5]);
                    // Read little-endian, 0,0,0,0x80 is Integer.MIN_VALUE, and the client must
                    // turn that length into an IOException.
                    s.getOutputStream().write(new byte[] {0, 0, 0, (byte) 0x80});
                    s.getInputStream().read();
                } catch (IOException ignored) {
                }
            });
            device.start();
            assertThrows(IOException.class, () -> client.sendCommand("q", 2000));
            client.close();
            device.join(5000);
        }
    }
}
