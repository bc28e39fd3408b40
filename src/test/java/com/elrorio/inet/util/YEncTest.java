/*
 * Calls YEnc's private splitLines through reflection and checks that text without a line end still
 * comes back unchanged as one line.
 */
package com.elrorio.inet.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

public class YEncTest {

    @Test
    public void finalLineWithoutLineEndIsKept() throws Exception {
        Method split = YEnc.class.getDeclaredMethod("splitLines", char[].class);
        split.setAccessible(true);
        // The cast to Object passes the char array as the single argument instead of spreading it
        // as varargs.
        Vector lines = (Vector) split.invoke(new YEnc(), (Object) "=yend size=0".toCharArray());
        assertEquals(1, lines.size());
        assertEquals("=yend size=0", new String((char[]) lines.get(0)));
    }
}
