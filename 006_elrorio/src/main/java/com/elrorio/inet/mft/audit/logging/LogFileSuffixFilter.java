/*
 * Filename filter that accepts names ending with a fixed suffix, which is decoded once at class
 * load. The directory argument is ignored.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileSuffixFilter implements FilenameFilter
{
    private static final String decodedText = LogFileSuffixFilter.xorDecode(
        toXorChars(""));


    LogFileSuffixFilter() {}


    /**
     * The test is case-sensitive and matches only at the end, so a name that contains the suffix
     * elsewhere is rejected.
     */
    public boolean accept(File dir, String name)
    {
        return name.endsWith(decodedText);
    }




    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? '}' : i % 5 == 1 ? 'G' : i % 5 == 2 ? '\u0012' : i % 5 == 3 ? '_' : '2';
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 50;
        }
        return chars;
    }
}
