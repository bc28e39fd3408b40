package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.util.ArgChecks;

public class KeyboardInteractiveRegexClientAuthentication$Entry {

    public final String regex;
    public final String response;
    private static final String[] TO_STRING_PARTS;

    static {
        String[] parts = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\f';
        int index = -1;
        // each segment is preceded by its length, except the first one
        while (true) {
            index++;
            char[] chars = encoded.substring(index, Math.min(index + segmentLength, encoded.length())).toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 7) {
                    case 0:
                        key = 12;
                        break;
                    case 1:
                        key = 115;
                        break;
                    case 2:
                        key = 16;
                        break;
                    case 3:
                        key = 88;
                        break;
                    case 4:
                        key = 19;
                        break;
                    case 5:
                        key = 104;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (16 ^ key));
            }
            parts[count++] = new String(chars).intern();
            if ((index += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(index);
                continue;
            }
            break;
        }
        TO_STRING_PARTS = parts;
    }

    public KeyboardInteractiveRegexClientAuthentication$Entry(String pattern, String response) {
        ArgChecks.requireNonNull((Object) pattern);
        this.regex = pattern;
        ArgChecks.requireNonNull((Object) response);
        this.response = response;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append(TO_STRING_PARTS[1]).append(regex).append('\'')
                .append(TO_STRING_PARTS[0]).append(response).append('\'')
                .append('}').toString();
    }

}
