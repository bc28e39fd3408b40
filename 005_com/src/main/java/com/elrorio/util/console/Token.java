/*
 * Wraps one input string with a used flag that matchers set when they claim it. One list of Tokens
 * is shared by all rules during a MatcherSet load, so this flag keeps two rules from taking the
 * same token.
 */
package com.elrorio.util.console;

import com.elrorio.util.ArgChecks;

public class Token {

    private static final String[] labels;

    // Decodes the packed label table.
    static {
        // packed is split into chunks, the first nine long and each later one as long as the
        // character after the previous chunk; every character is XORed with 108 ^ a seven-step
        // key.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 89;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 45;
                        break;
                    case 4:
                        key = 47;
                        break;
                    case 5:
                        key = 8;
                        break;
                    default:
                        key = 117;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (108 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        labels = decoded;
    }

    public final String text;
    /**
     * Public and mutable for pick; MatcherSet builds new Tokens on each load, so flags start
     * false.
     */
    public boolean used;

    public Token(String text) {
        ArgChecks.checkNotNull((Object) text);
        this.text = text;
        used = false;
    }

    @Override
    public String toString() { return labels[1] + text + '\'' + labels[0] + used + '}'; }
}
