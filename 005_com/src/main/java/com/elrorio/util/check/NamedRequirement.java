/*
 * Holds the state of one named, possibly required argument. The name and required flag are fixed
 * at construction. The done flag starts false, markDone sets it when a matching item is found (as
 * ValueMarker does), and reset clears it. toString joins the name, required flag and done flag
 * with text from a static table built once at class load.
 */
package com.elrorio.util.check;

import com.elrorio.util.Config;

public class NamedRequirement implements Requirement {
    private final String name;
    private final boolean required;
    /**
     * The only mutable state, toggled by markDone and reset with no synchronization.
     */
    private boolean done;
    private static final String[] messages;

    public NamedRequirement(String name, boolean required) {
        // The name is checked before it is stored; ValueMarker calls getName().equals(...) on it.
        Config.checkNotNull((Object) name);
        this.name = name;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public void reset() {
        done = false;
    }

    public void markDone() {
        done = true;
    }

    @Override
    public String toString() {
        // Table slots are used in the order 2, 0, 1 rather than index order, and the name is
        // followed by a literal quote character.
        return messages[2] + name + '\'' + messages[0] + required + messages[1] + done + '}';
    }

    // decodes the message table
    static {
        // Same three-pass fill as the other tables: slot 0, then slot 1, then slot 2, each from
        // its own XOR pass.
        String[] strings = new String[3];
        String[] strings1 = strings;
        int n = 0;
        String string = "";
        int n2 = -1;

        decode:
        while (true) {
            int n3 = n2;
            char[] charArray = string.toCharArray();
            int length = charArray.length;
            int n4 = length;
            char[] array = charArray;
            for (int i = 0; n4 > i; i++) {
                char[] array2 = array;
                int n5 = i;
                int key;
                // Keys cycle 58, 68, 59, 55, 67 by position mod 5, so position 5 wraps back to key
                // 58.
                switch (i % 5) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 59;
                        break;
                    case 3:
                        key = 55;
                        break;
                    default:
                        key = 67;
                }
                array2[n5] = (char) (array[i] ^ key);
            }
            string = new String(array).intern();
            switch (n3) {
                case 0:
                    strings1[n] = string;
                    strings1 = strings;
                    n = 2;
                    string = "";
                    n2 = 1;
                    continue;
                case 1:
                    strings1[n] = string;
                    break decode;
            }
            strings1[n] = string;
            strings1 = strings;
            n = 1;
            string = "";
            n2 = 0;
        }
        messages = strings;
    }
}
