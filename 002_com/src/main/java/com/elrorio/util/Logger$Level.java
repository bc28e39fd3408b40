package com.elrorio.util;

public final class Logger$Level implements Comparable {
    public static final Logger$Level FINE = new Logger$Level(decryptString(prepareChars("")), 1);
    public static final Logger$Level INFO = new Logger$Level(decryptString(prepareChars("")), 2);
    public static final Logger$Level ERROR = new Logger$Level(decryptString(prepareChars("")), 3);
    public static final Logger$Level OFF = new Logger$Level(decryptString(prepareChars("")), 4);
    private String name;
    private int value;

    protected Logger$Level(String name, int value) {
        Assert.notNull(name);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int intValue() {
        return value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return name;
    }

    public int compareTo(Object o) {
        Logger$Level l = (Logger$Level) o;
        if (value > l.value) {
            return 1;
        } else if (value < l.value) {
            return -1;
        } else {
            return 0;
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (char) 8);
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 61;
                break;
            case 1:
                key = 26;
                break;
            case 2:
                key = 13;
                break;
            case 3:
                key = 110;
                break;
            default:
                key = 8;
                break;
            }
            charArray[i] ^= (char) key;
        }
        return new String(charArray).intern();
    }
}
