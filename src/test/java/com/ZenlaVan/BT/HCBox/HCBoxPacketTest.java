/*
 * Checks that HCBoxPacket builds frames from a command and optional data and parses them back into
 * fields, and that a buffer shorter than its declared length leaves the checked fields at zero or
 * null.
 */
package com.ZenlaVan.BT.HCBox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HCBoxPacketTest {

    @Test
    public void composedPacketsDecomposeBack() {
        byte[] withData = new HCBoxPacket((byte) 0x10, new byte[] {1, 2, (byte) 0xF0}).buffer;
        // Expected frame: 0xB0, a two-byte length read low byte first (8, 0 gives packet_length 8,
        // the whole frame), the command, the data, then the low byte of 0x10 + 0x01 + 0x02 + 0xF0
        // = 0x103, which is 0x03.
        assertArrayEquals(new byte[] {(byte) 0xB0, 8, 0, 0x10, 1, 2, (byte) 0xF0, 0x03}, withData);
        HCBoxPacket received = new HCBoxPacket(withData);
        assertEquals(8, received.packet_length);
        assertEquals(0x10, received.packet_command);
        assertArrayEquals(new byte[] {1, 2, (byte) 0xF0}, received.packet_data);
        assertEquals(0x03, received.packet_crc);

        byte[] noData = new HCBoxPacket((byte) 0x21).buffer;
        // With no data the frame is five bytes, the last byte equals the command 0x21 alone, and
        // parsing gives null data rather than an empty array.
        assertArrayEquals(new byte[] {(byte) 0xB0, 5, 0, 0x21, 0x21}, noData);
        received = new HCBoxPacket(noData);
        assertEquals(0x21, received.packet_command);
        assertNull(received.packet_data);

        // Command 0xB4 is expected to produce a one-byte buffer holding only the command; the data
        // is dropped.
        assertArrayEquals(new byte[] {(byte) 0xB4}, new HCBoxPacket((byte) 0xB4, new byte[] {1}).buffer);
    }

    @Test
    public void shortBufferResets() {
        // Four bytes against a declared length of 5.
        HCBoxPacket received = new HCBoxPacket(new byte[] {(byte) 0xB0, 5, 0, 0x21});
        assertEquals(0, received.packet_command);
        assertEquals(0, received.packet_length);
        assertNull(received.buffer);

        // Six bytes against a declared length of 9: neither the command nor the data is kept.
        received = new HCBoxPacket(new byte[] {(byte) 0xB0, 9, 0, 0x10, 1, 2});
        assertEquals(0, received.packet_command);
        assertNull(received.packet_data);
    }
}
