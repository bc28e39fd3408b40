/*
 * Gives a read-only DataSource over a class-path resource. The resource is looked up through
 * Class.getResourceAsStream on the runtime class of the instance. A name without a leading '/' is
 * therefore resolved against the package of that class.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceSource implements DataSource {

    private final String resourceName;

    public ResourceSource(String resourceName) {
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    /**
     * getResourceAsStream returns null for a missing resource, so close throws
     * NullPointerException and the catch reports false. A stream that does open is closed straight
     * away.
     */
    public boolean isAvailable() {
        try {
            getInputStream().close();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Can return null when the resource does not exist; it does not throw in that case.
     */
    public InputStream getInputStream() throws IOException {
        return getClass().getResourceAsStream(resourceName);
    }

    /**
     * Always throws, because a class-path resource cannot be written through this source.
     */
    public OutputStream getOutputStream() throws IOException {
        throw new IOException(strings[1]);
    }

    public String toString() {
        return new StringBuffer()
                .append(strings[0]).append(resourceName).append('\'')
                .append("").toString();
    }

    private static char[] toScrambledChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1) {
            ca[0] ^= 0x51;
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        for(int i = 0; ca.length > i; i++) {
            ca[i] ^= (i % 5) == 0 ? 0xe : (i % 5) == 1 ? 0x4f : (i % 5) == 2 ? 0x28 : (i % 5) == 3 ? 0x3d : 0x51;
        }
        return new String(ca).intern();
    }

    private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

}
