package com.elrorio.util.io;

import com.elrorio.util.ArrayUtils;

public class Chunk {
    public final byte[] data;
    public int limit;
    public int position;
    private static final String[] strings;

    static {
        // decodes the string table
        String[] stringArray = new String[2];
        int n = 0;
        String string = "";
        int n2 = string.length();
        char c = '\u000e';
        int n3 = -1;
        do {
            char[] chars = string.substring(++n3, Math.min(n3 + c, string.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 83;
                        break;
                    case 4:
                        key = 102;
                        break;
                    case 5:
                        key = 11;
                        break;
                    default:
                        key = 50;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (101 ^ key));
            }
            stringArray[n++] = new String(chars).intern();
            if ((n3 += c) >= n2) break;
            c = string.charAt(n3);
        } while (true);
        strings = stringArray;
    }

    private Chunk(byte[] byArray, int n, int n2) {
        this.data = ArrayUtils.copy(byArray, n, new byte[n2]);
        this.limit = n2;
        this.position = n;
    }

    public boolean isExhausted() {
        return this.position >= this.limit;
    }

    public int read(byte[] byArray, int n, int n2) {
        int n3 = Math.min(this.limit - this.position, n2);
        System.arraycopy(this.data, this.position, byArray, n, n3);
        this.position += n3;
        return n3;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(strings[0]).append(this.limit).append(strings[1]).append(this.position).append('}').toString();
    }

    Chunk(byte[] byArray, int n, int n2, AccessTag accessTag) {
        this(byArray, n, n2);
    }
}
