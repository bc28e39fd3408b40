/*
 * Immutable record of a file's name, path, start and end times and a count, with toString joining
 * the first four between five labels. The labels are computed once at class load by passing each
 * constant through decodeChars and then decodeString. Name and path pass through
 * CollectionUtils.normalizeSeparators on construction.
 */
package com.elrorio;

public class FileInfo2 {
    private String name;
    private String path;
    private long startTime;
    private long endTime;
    private int count;

    private static final String [] labels = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public FileInfo2(String name, String path, long startTime, long endTime, int count) {
        // A null name or path skips normalization and stays null.
        if (name != null)
            this.name = CollectionUtils.normalizeSeparators(name);
        if (path != null)
            this.path = CollectionUtils.normalizeSeparators(path);
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String toString() {
        boolean g = TransferSpec.eventsSuppressed;
        // The labels are used in the order 1, 4, 3, 0, 2, and count is not part of the text.
        String toStr = labels[1] + name + labels[4] + path +
                labels[3] + startTime + labels[0] + endTime + labels[2];
        if (com.elrorio.util.event.Event.flag) {
            TransferSpec.eventsSuppressed = !g;
        }
        return toStr;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getCount() {
        return count;
    }



    private static char[] decodeChars(String encoded)   {
        char[] chars = encoded.toCharArray();
        // Only a one-char input is changed here, by XOR with 0x37; longer input comes back as is.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x37);
        }
        return chars; 
    }   


    private static String decodeString(char[] obfuscatedValue)  {
        int len = obfuscatedValue.length;
        // Position i gets getMask(i), so index 6 uses the case 1 mask; the array is changed in
        // place.
        for (int i = 0; i < len; i++) {
            obfuscatedValue[i] = (char) ((int) obfuscatedValue[i] ^ getMask(i));    
        }   
        return new String(obfuscatedValue).intern();            
    }   

    private static int getMask(int i)  {
        switch (i % 5) {
        case 0: 
            return 0x3C;
        case 1:
            return 0x02;
        case 2:
            return 0x2C;
        case 3:
            return 0x2E;
        }
        return 0x37;
    }
}
