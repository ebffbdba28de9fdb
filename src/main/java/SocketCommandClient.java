/*
 * Sends string commands over one reused TCP connection using length-prefixed frames and returns
 * each reply as a string. sendCommand connects on demand; sendPayload writes a 4-byte
 * little-endian length followed by the command bytes, and readResponse reads a 4-byte
 * little-endian length through readResponseLength and then exactly that many bytes. The socket is
 * the only shared state. An IOException during a send or read closes it, so the next sendCommand
 * reconnects. Both directions encode text with the platform default charset.
 */
import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;
import com.sun.xml.messaging.saaj.util.ByteOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.io.IOUtils;

class SocketCommandClient
{
    private Socket          socket = null;
    private int             port;
    private String          host;
    /**
     * Read timeout in milliseconds, set at connect time; it governs reading the length prefix,
     * while readResponse swaps in the per-call timeout only for the body.
     */
    private int             timeout = 20000;

    public SocketCommandClient(int port, String host)
    {
        this.port = port;
        this.host = host;
    }

    /**
     * Requests and replies are paired strictly in order on one socket with no locking, so a caller
     * must finish one sendCommand before starting the next.
     */
    public String sendCommand(String command, int timeout) throws IOException
    {
        if (this.socket == null || this.socket.isClosed())
        {
            // A failed connect is only printed, and the unconnected socket it leaves makes
            // sendPayload throw, which the catch below then handles.
            connect();
        }
        try
        {
            sendPayload(command);
            return readResponse(timeout);
        }
        catch (IOException e)
        {
            System.out.println("could not use permanent connection (timeout=" + timeout + ") " + e.getMessage());
            // Closing before rethrowing discards a connection that may still hold part of a reply,
            // so the next call starts on a fresh connection instead of misreading leftover bytes.
            this.socket.close();
            throw e;
        }

    }

    public void close()
    {
        IOUtils.closeQuietly(socket);
    }

    protected void connect()
    {
        try
        {
            this.socket = new Socket();
            // The connection attempt waits up to 10000 ms, separately from the 20000 ms read
            // timeout set next.
            this.socket.connect(new InetSocketAddress(this.host, this.port), 10000);
            this.socket.setSoTimeout(this.timeout);
            System.out.println("created Paltiel connection");
        }
        catch (Exception e)
        {
            // Any failure is printed and swallowed, and this.socket still refers to the new,
            // unconnected socket.
            System.out.println("Could not create permanent connection to  " + this.port + " " + e.getMessage());
        }
    }

    /**
     * Returns -1 without reading when there is no open socket.
     */
    protected int readResponseLength() throws IOException
    {
        if (this.socket == null || this.socket.isClosed())
        {
            return -1;
        }

        final byte[] lengthBuffer = new byte[4];

        // A single read may return fewer than 4 bytes, so this loops until all four arrive,
        // offsetting each read by the bytes already received.
        for(int i = 0; i < 4;)
        {
            int read = this.socket.getInputStream().read(lengthBuffer,i,4-i);
            if (read < 0)
            {
                throw new EOFException("connection closed while reading response length");
            }
            i+= read;
        }

        final ByteBuffer buffer = ByteBuffer.wrap(lengthBuffer);
        // If number in big endian format use BIG_ENDIAN instead
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Little-endian decode, so bytes 10 00 00 00 give 16 and 00 01 00 00 give 256.
        return buffer.getInt();
    }

    /**
     * Returns "" without reading when there is no open socket; otherwise it blocks until the whole
     * declared body has arrived or a timeout or end of stream ends the read.
     */
    protected String readResponse(int _timeout) throws IOException
    {
        String result = "";
        if (this.socket == null || this.socket.isClosed())
        {
            result = "";
        }
        else
        {
            final int responseLength = readResponseLength();
            // Rejects a prefix with its high bit set, which decodes as a negative length.
            if (responseLength < 0)
            {
                throw new IOException("invalid response length " + responseLength);
            }
            int oldTimeout = this.socket.getSoTimeout();
            // The saved timeout is restored after the body is read; if a read throws instead,
            // sendCommand closes the socket, so the changed timeout does not carry over.
            this.socket.setSoTimeout(_timeout);
            //noinspection IOResourceOpenedButNotSafelyClosed
            LittleEndianDataInputStream dis = new LittleEndianDataInputStream(this.socket.getInputStream());
            final byte[] chunk = new byte[8192];
            // The initial capacity is capped at 8192, so a large declared length is not allocated
            // up front; the buffer grows as chunks arrive.
            final ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream(Math.min(responseLength, chunk.length));
            int remaining = responseLength;
            while (remaining > 0)
            {
                // Reading at most the remaining count leaves the bytes of any following frame in
                // the stream; a 10000-byte reply takes at least two reads, such as 8192 and then
                // 1808.
                int read = dis.read(chunk, 0, Math.min(chunk.length, remaining));
                if (read < 0)
                {
                    throw new EOFException("connection closed while reading response");
                }
                responseBuffer.write(chunk, 0, read);
                remaining -= read;
            }
            this.socket.setSoTimeout(oldTimeout);
            result = new String(responseBuffer.toByteArray());
        }
        return result;
    }

    protected void sendPayload(String payload) throws IOException
    {
        // With no open socket nothing is sent and no error is raised.
        if (this.socket != null && !this.socket.isClosed())
        {
            final byte[] payloadBytes = payload.getBytes();
            // The frame buffer is sized for the 4-byte prefix plus the payload.
            try(ByteOutputStream frame = new ByteOutputStream(payloadBytes.length+4);
                LittleEndianDataOutputStream os = new LittleEndianDataOutputStream(frame);){

                // A 5-byte payload gives the frame 05 00 00 00 followed by those five bytes, 9
                // bytes in all.
                os.writeInt(payloadBytes.length);
                os.write(payloadBytes);

                this.socket.getOutputStream().write(frame.getBytes());
            }
        }
    }
}
