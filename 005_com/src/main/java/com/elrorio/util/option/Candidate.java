/*
 * Wraps one command-line string with a marked flag that handlers set once they consume it. Every
 * handler of one dispatch run shares the same candidates, so a marked one is skipped by later
 * handlers.
 */
package com.elrorio.util.option;

import com.elrorio.util.ArgChecks;

public class Candidate {

    private final String value;
    private boolean marked;
    private static final String[] strings = { decode(""), decode("") };

    public Candidate(String value) {
        ArgChecks.checkNotNull((Object) value);
        this.value = value;
        // Every candidate starts unconsumed, whatever its text.
        this.marked = false;
    }

    public String getValue() {
        return value;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * One-way: there is no way to clear the flag, so a consumed argument stays consumed for the
     * rest of the run.
     */
    public void mark() {
        marked = true;
    }

    @Override
    public String toString() {
        return strings[0] + value + '\'' + strings[1] + marked + '}';
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
