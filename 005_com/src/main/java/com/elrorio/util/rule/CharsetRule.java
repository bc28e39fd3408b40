/*
 * Defines a rule that is always required and treats its name as a set of allowed characters. A
 * token with any character outside name is handed to ArgChecks.checkArgument rather than skipped.
 */
package com.elrorio.util.rule;

import com.elrorio.util.ArgChecks;

public class CharsetRule extends CharsetBase {

    // obfuscated text, decoded at class load
    private static final String MESSAGE = decode("");

    public CharsetRule(String name, int priority) {
        super(name, true, priority);
    }

    @Override
    protected boolean matches(String s) {
        // Each character is looked up with indexOf; a miss goes to checkArgument instead of
        // producing false, so false is never returned and an empty token passes.
        for (int i = 0; i < s.length(); i++) {
            ArgChecks.checkArgument(name.indexOf(s.charAt(i)) >= 0, MESSAGE);
        }
        return true;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
