/*
 * Pairs one argument's text with a mutable matched flag. Rules share the same Token objects
 * through a cursor and set the flag to claim an argument, so the rules that check it skip claimed
 * tokens.
 */
package com.elrorio.util.rule;

import com.elrorio.util.ArgChecks;

public class Token {

    // obfuscated texts, decoded at class load
    private static final String[] STRINGS = {decode(""), decode("")};

    public final String text;
    public boolean matched;

    public Token(String text) {
        ArgChecks.checkNotNull((Object) text);
        this.text = text;
        // Each token starts unclaimed, and RuleSet builds new Tokens on every resolve, so flags
        // never carry over between calls.
        matched = false;
    }

    @Override
    public String toString() {
        return STRINGS[1] + text +
                '\'' +
                STRINGS[0] + matched +
                '}';
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
