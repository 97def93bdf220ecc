/*
 * Stand-in for the NTP time library's ServerClock: a small SNTP client (RFC 4330) over UDP port 123.
 * initialize(host) asks the host once and keeps the offset to the device clock; now() applies it.
 */
package ntptime.client.core.clock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class ServerClock {
    private static final int NTP_PORT = 123;
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    private static Long cachedOffset;

    private int timeoutMillis = 30000;

    public ServerClock withConnectionTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    /** Asks the server for its time; keeps the offset of the device clock to it. */
    public void initialize(String serverName) throws IOException {
        byte[] buffer = new byte[48];
        buffer[0] = 0x1B; // version 3, client mode
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMillis);
            InetAddress address = InetAddress.getByName(serverName);
            long sent = System.currentTimeMillis();
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long received = System.currentTimeMillis();
            if (response.getLength() < 48 || (buffer[0] & 0x7) != 4) {
                throw new IOException("not an NTP server answer from " + serverName);
            }
            long serverReceived = readTimestamp(buffer, 32);
            long serverSent = readTimestamp(buffer, 40);
            setOffset(((serverReceived - sent) + (serverSent - received)) / 2);
        }
    }

    private static synchronized void setOffset(long offset) {
        cachedOffset = offset;
    }

    /** The server's time; the device clock until a server has answered. */
    public static synchronized Date now() {
        return new Date(System.currentTimeMillis() + (cachedOffset == null ? 0 : cachedOffset));
    }

    public static synchronized void clearCachedInfo() {
        cachedOffset = null;
    }

    /** Milliseconds since 1970 of the 64-bit NTP timestamp at the offset. */
    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }
}
