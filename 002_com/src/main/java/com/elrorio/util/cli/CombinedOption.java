package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * Provides Unix style combined switch support.<br>
 * Every character of a matching argument must be one of the characters
 * of this option's name.<br>
 * This option takes no additional value.
 */
public class CombinedOption extends SingleOption {

    /**
     * Construct a new required instance with the given name and unique position.<br>
     *
     * @param name     the name object
     * @param position the unique position of the new option
     */
    public CombinedOption(String name, int position) {
        super(name, true, position);
    }

    protected boolean found(String argument) {
        int counter = AbstractOption.counter;
        for (int i = 0; i < argument.length(); i++) {
            Assert.isTrue(name.indexOf(argument.charAt(i)) >= 0, errorMessage);
            if (counter != 0) {
                break;
            }
        }
        return true;
    }

    private static final String errorMessage = decodeString(decodeChars(""));

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
