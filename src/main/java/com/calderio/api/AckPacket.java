package com.calderio.api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The ACK a purifier sends to the phone's UDP port 8091 once it has taken the credentials of an
 * FTC run. It is framed like the device's other packets and carries the fields of its search
 * reply, so the app can connect to it at once:
 * <pre>
 * u16 LE 0x00BB, u16 LE command 29, u16 LE sequence, u16 LE data length (62), then
 * address 16 (ASCII, NUL padded), MAC 18 ("AA:BB:CC:DD:EE:FF", NUL padded),
 * version 11 (NUL padded), handshake key 16, password flag 1 (1 = a password is set).
 * </pre>
 * The getters follow the names its caller (stats.PacketListener) gives them when it builds a
 * DeviceRecord: getName is the device's address, getId its MAC, getAddress its version, getPort
 * the handshake key, getStatus the password flag.
 */
public class AckPacket {

    private static final int COMMAND = 29;
    private static final int DATA_LENGTH = 62;
    private static final int LENGTH = 8 + DATA_LENGTH;

    private final byte[] data;

    public AckPacket(byte[] data) {
        this.data = data;
    }

    public boolean isAck() {
        if (data == null || data.length < LENGTH) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getShort(0) == 0xBB && buffer.getShort(2) == COMMAND
                && buffer.getShort(6) >= DATA_LENGTH;
    }

    /** The device's IPv4 address. */
    public String getName() {
        return text(8, 16);
    }

    /** The device's MAC. */
    public String getId() {
        return text(24, 18);
    }

    /** The device's firmware version. */
    public String getAddress() {
        return text(42, 11);
    }

    /** The device's 16-byte handshake key. */
    public byte[] getPort() {
        byte[] key = new byte[16];
        System.arraycopy(data, 53, key, 0, 16);
        return key;
    }

    /** 1 when the device has a password set. */
    public int getStatus() {
        return data[69] & 0xFF;
    }

    private String text(int offset, int length) {
        int end = offset;
        while (end < offset + length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.US_ASCII);
    }
}
