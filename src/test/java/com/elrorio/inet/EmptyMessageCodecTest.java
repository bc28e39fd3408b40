/*
 * Checks that EmptyMessageCodec writes nothing but its own name for a SimpleCommand2.
 */
package com.elrorio.inet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The codec of the command without arguments writes that command. */
public class EmptyMessageCodecTest {

    @Test
    public void writesTheCommandOfItsType() throws Exception {
        // cachedClass is static, so this assignment stays in effect for later tests in the same
        // JVM.
        SimpleCommand2.cachedClass = SimpleCommand2.class;
        EmptyMessageCodec codec = new EmptyMessageCodec();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(new SimpleCommand2(null), out);
        // The output must equal the name exactly, with nothing appended; out.toString() decodes it
        // with the platform charset.
        assertEquals(codec.getName(), out.toString());
    }
}
