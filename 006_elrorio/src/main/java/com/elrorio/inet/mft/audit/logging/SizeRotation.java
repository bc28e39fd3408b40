/*
 * Size-based rotation policy. A log file is due once its length exceeds a byte limit fixed at
 * construction.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;

public final class SizeRotation extends LogRotationPolicy {

    private final long maxSize;

    public SizeRotation(String directory, long size) {
        super(directory);
        // The limit is checked with Assert.greater against 0 before it is stored.
        Assert.greater(size, 0L, sizeMessage);
        maxSize = size;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public boolean shouldRotate(File file) {
        // The test is strictly greater than: with a limit of 1024, a file of 1024 bytes stays and
        // one of 1025 rotates. File.length returns 0 for a missing file, so a missing file never
        // rotates.
        return file.length() > maxSize;
    }

    private static final String sizeMessage = xorDecode(toXorChars(""));

    // Helpers
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 'R';
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            chars[i] ^= (i % 5 == 0 ? 'Y' :
                    i % 5 == 1 ? '~' :
                            i % 5 == 2 ? 'A' :
                                    i % 5 == 3 ? '_' :
                                            'R');
        }
        return new String(chars).intern();
    }
}
