/*
 * Builds a frame from a new WifiCmdPacket(28) and three strings. The constructor encodes them as
 * UTF-8 into length-prefixed fields in payload. toBytes then puts payload behind the header and
 * adds a checksum. The packet constructor wraps a reply instead, which is read through isSuccess
 * and getText.
 */
package com.galbemex.protocol.command;

import android.text.TextUtils;

import com.galbemex.data.WifiCmdPacket;
import com.demo.airpurifier.sdk.CalcSum;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 设置WIFI信息命令
 */
public class SetWifiCredentialsCommand {

    private WifiCmdPacket packet = null;

    private byte[] key;
    private byte[] value;
    private byte[] extra;
    private byte[] output = new byte[17];

    private byte[] payload;

    public SetWifiCredentialsCommand(WifiCmdPacket packet) {
        this.packet = packet;
    }

    public SetWifiCredentialsCommand(String key, String value, String extra) {
        this.packet = new WifiCmdPacket((short) 28);
        this.packet.sequence = 0;

        this.value = encodeString(value);
        this.key = encodeString(key);

        // Each field is a 2-byte little-endian length followed by its bytes; extra is added only
        // when it is neither null nor empty.
        int arrayLength = 2 + this.key.length + 2 + this.value.length;

        if (!TextUtils.isEmpty(extra)) {
            this.extra = encodeString(extra);
            arrayLength += this.extra.length + 2;
        }

        ByteBuffer bf = ByteBuffer.allocate(arrayLength);
        bf.order(ByteOrder.LITTLE_ENDIAN);

        bf.putShort((short) this.key.length);
        bf.put(this.key);

        bf.putShort((short) this.value.length);
        bf.put(this.value);

        // True exactly when extra was added, because the two prefixes alone take 4 bytes. With key
        // "ab" and value "xyz", arrayLength is 9, and 9-2-3 = 4; with extra "q" it is 12, and 12-5
        // = 7.
        if (arrayLength - this.key.length - this.value.length > 4) {
            bf.putShort((short) this.extra.length);
            bf.put(this.extra);
        }
        payload = bf.array();

        this.packet.dataLength = (short) payload.length;
    }

    public byte[] toBytes() {
        int bufferLength = 8 + payload.length;
        ByteBuffer bf = ByteBuffer.allocate(bufferLength + 2);
        bf.order(ByteOrder.LITTLE_ENDIAN);

        // pack head
        bf.put(packet.encode());

        // pack data
        bf.put(payload);

        // pack checksum
        short sum = CalcSum.calcSumSafe(bf.array(), 8 + payload.length);
        bf.putShort(sum);

        return bf.array();
    }

    public boolean isSuccess() {
        return packet.sequence == 0;
    }

    public String getText() {
        // Copies the first 17 reply bytes and decodes them in the default charset without trimming
        // NULs; shorter data throws BufferUnderflowException.
        ByteBuffer.wrap(packet.data).get(output);
        return new String(output, 0, output.length);
    }

    private byte[] encodeString(String text) {
        byte[] bs;
        try {
            // A null string becomes an empty field, so its length prefix is zero.
            if (text == null) {
                bs = "".getBytes();
            } else {
                bs = text.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            bs = text.getBytes();
        }
        return bs;
    }
}
