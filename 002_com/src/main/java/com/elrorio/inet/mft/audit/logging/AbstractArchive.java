/*
 * Defines the base archive policy, which holds one log directory and builds new log file paths
 * inside it; each subclass supplies its own rule for when a file has expired. newFile formats the
 * current time with a static pattern and appends a static suffix. Both values are built once, at
 * class initialization, by decryptString from toChars output.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractArchive implements ArchiveWorkflow {

    private final String directory;

    /**
     * Built once at class initialization: index 1 is the pattern given to SimpleDateFormat in
     * newFile, and index 0 is appended after the formatted time.
     */
    private final static String[] strings = {decryptString(toChars("")), decryptString(toChars("")) };

    protected AbstractArchive(String directory) {
        // The directory is validated before it is assigned, so a rejected argument never produces
        // an instance.
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public File newFile() {
        // A new formatter is created on every call, so no SimpleDateFormat, which is not
        // thread-safe, is shared between callers.
        String name = new SimpleDateFormat(strings[1]).format(new Date());
        return new File(directory, name + strings[0]);
    }

    /**
     * Copies the string into a char array and XORs the character with 0x54 only when there is
     * exactly one; an empty or longer input is returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    /**
     * Changes the array in place: each char is XORed with one of five keys picked by index mod 5,
     * so positions 0, 5 and 10 share a key. The result is interned.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
