/*
 * Holds the settings of a file-based log service: a directory, a strategy name and a file size.
 * The strategy names and the two messages are constants built once at class load through prepare
 * and decode. Getters fill in defaults, DEFAULT_STRATEGY for a null strategy name and
 * DEFAULT_FILE_SIZE for a size of zero or less. Equality and hashing depend on the directory
 * alone.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileLogServiceDescriptor implements LogServiceDescriptor {
    public static final String WEEKLY_STRATEGY = decode(prepare(""));
    public static final String DAILY_STRATEGY = decode(prepare(""));
    public static final String FILE_SIZE_STRATEGY = decode(prepare(""));
    public static final String MONTHLY_STRATEGY = decode(prepare(""));
    public static final String DEFAULT_STRATEGY = decode(prepare(""));
    /**
     * Equals 100 * 1024; getFileSize returns this value whenever the stored size is not positive.
     */
    public static final long DEFAULT_FILE_SIZE = 102400L;
    private String directory;
    private String strategyName;
    private long fileSize;
    /**
     * messages[0] is the toString text, and messages[1] is the failure message that setFileSize
     * passes to Assert.greaterOrEqual.
     */
    private static final String[] messages = new String[]{decode(prepare("")), decode(prepare(""))};
    /**
     * Declared after the strategy constants it lists, since Java runs static initializers in
     * textual order and an earlier position would fill it with nulls; DAILY_STRATEGY is not among
     * its four entries.
     */
    public static final String[] ALL_STRATEGIES = new String[]{DEFAULT_STRATEGY, WEEKLY_STRATEGY, MONTHLY_STRATEGY, FILE_SIZE_STRATEGY};

    /**
     * The directory must pass Assert.isValidString, but strategyName is stored unchecked, so any
     * string, including one outside ALL_STRATEGIES, is accepted.
     */
    public FileLogServiceDescriptor(String directory, String strategyName, long fileSize) {
        this.setDirectory(directory);
        this.setStrategyName(strategyName);
        this.setFileSize(fileSize);
    }

    public FileLogServiceDescriptor() {
    }

    public FileLogServiceDescriptor(FileLogServiceDescriptor descriptor) {
        // Goes back through the three-argument constructor, so the copied directory and size are
        // checked again.
        this(descriptor.directory, descriptor.strategyName, descriptor.fileSize);
    }

    public String getDirectory() {
        return this.directory != null?this.directory:"";
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getStrategyName() {
        return this.strategyName != null?this.strategyName:DEFAULT_STRATEGY;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public long getFileSize() {
        // setFileSize(0), or never calling it, leaves 0 stored and this returns 102400;
        // setFileSize(5000) makes it return 5000; negatives are already refused by the setter's
        // Assert.
        return this.fileSize > 0L?this.fileSize:102400L;
    }

    public void setFileSize(long fileSize) {
        Assert.greaterOrEqual(fileSize, 0L, messages[1]);
        this.fileSize = fileSize;
    }

    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj != null && this.getClass() == obj.getClass()) {
            FileLogServiceDescriptor that = (FileLogServiceDescriptor)obj;
            // Exact class required; strategy and size take no part, so only the directory decides
            // equality.
            return this.directory.equals(that.directory);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.directory.hashCode();
    }

    public String toString() {
        return messages[0];
    }

    // Reverses the XOR obfuscation of the string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    /**
     * Selects one of five keys by index modulo 5, XORs the character with it in place, and interns
     * the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
