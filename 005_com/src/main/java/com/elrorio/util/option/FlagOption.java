/*
 * A named command-line flag with a required marker and a mutable set state. RequiredFlagValidator
 * turns the state on through markSet when it finds the flag's name among the parse candidates, and
 * clear turns it off again so the instance can be reused for another parse.
 */
package com.elrorio.util.option;

import com.elrorio.util.ArgChecks;

public class FlagOption implements Argument {

    private final String name;
    /**
     * Read by RequiredFlagValidator to decide whether an absent flag is an error.
     */
    private final boolean required;

    /**
     * Starts out false and changes only through markSet and clear.
     */
    private boolean set;

    public FlagOption(String name, boolean required) {
        ArgChecks.notNull((Object) name);
        this.name = name;
        this.required = required;
    }

    public String getName() { return name; }

    public boolean isRequired() { return required; }

    @Override
    public boolean isSet() { return set; }

    @Override
    public void clear() {
    	set = false;
    }

    public void markSet() {
        this.set = true;
    }

    @Override
    public String toString() {
        // Builds the text from STRINGS entries placed around the name, required and set values,
        // with a quote after the name and a closing brace at the end.
        return STRINGS[0] +
                name + '\'' +
                STRINGS[1] + required +
                STRINGS[2] + set +
                '}';
    }

    private static final String[] STRINGS = new String[] { decode(""), decode(""), decode("") };

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
