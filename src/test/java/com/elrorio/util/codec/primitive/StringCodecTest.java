/*
 * Checks that StringCodec writes and reads a string as a 4-byte length followed by its encoded
 * bytes, with the length either big-endian or little-endian.
 */
package com.elrorio.util.codec.primitive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class StringCodecTest {

    @Test
    public void lengthPrefixInBothByteOrders() throws Exception {
        ByteArrayOutputStream big = new ByteArrayOutputStream();
        StringCodec.writeString("h\u00e9", "UTF-8", big);
        // é is two bytes in UTF-8, so the length is 3, most significant byte first.
        assertArrayEquals(new byte[] {0, 0, 0, 3, 'h', (byte) 0xc3, (byte) 0xa9}, big.toByteArray());
        assertEquals("h\u00e9", StringCodec.readString("UTF-8", new ByteArrayInputStream(big.toByteArray())));

        ByteArrayOutputStream little = new ByteArrayOutputStream();
        StringCodec.writeStringLittleEndian("ab", "UTF-8", little);
        // The little-endian form puts the low byte of the length first: 2, then three zeros.
        assertArrayEquals(new byte[] {2, 0, 0, 0, 'a', 'b'}, little.toByteArray());
        assertEquals("ab", StringCodec.readStringLittleEndian("UTF-8", new ByteArrayInputStream(little.toByteArray())));
    }
}
