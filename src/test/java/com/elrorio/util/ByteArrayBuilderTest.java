/*
 * Checks that insert adds the inserted length to the builder's count, so a later append lands
 * after all bytes: ABC, then XY inserted at index 1, then Z gives AXYBCZ.
 */
package com.elrorio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteArrayBuilderTest {

    @Test
    public void insertAddsItsLengthToTheCount() throws Exception {
        ByteArrayBuilder builder = new ByteArrayBuilder(3);
        builder.append("ABC".getBytes("US-ASCII"));
        builder.insert(1, "XY".getBytes("US-ASCII"), 0, 2);
        builder.append((byte) 'Z');
        assertEquals("AXYBCZ", new String(builder.toByteArray(), "US-ASCII"));
    }
}
