package com.elrorio.util.cli;

/**
 * An option given as one of several words (e.g. block | unblock); its value is the word given.
 */
public class MutuallyExclusiveOption extends AbstractOption {

    private final String[] names;

    public MutuallyExclusiveOption(String[] names, boolean required, int position) {
        // The name is the words joined by '|', so {"block", "unblock"} gives "block|unblock".
        super(join(names), required, position);
        // Copied, so later changes to the caller's array do not change matching.
        this.names = names.clone();
    }

    protected boolean found(String argument) {
        for (int i = 0; i < names.length; i++) {
            // Exact, case-sensitive match.
            if (names[i].equals(argument)) {
                return true;
            }
        }
        return false;
    }

    private static String join(String[] names) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                result.append('|');
            }
            result.append(names[i]);
        }
        return result.toString();
    }
}
