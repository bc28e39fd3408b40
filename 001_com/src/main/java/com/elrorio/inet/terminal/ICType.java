/*
 * Sequence type that is complete at exactly three characters, has no parameters and uses the whole
 * text as its canonical form; everyone shares one instance.
 */
package com.elrorio.inet.terminal;

public class ICType implements SequenceType {

    private static final ICType INSTANCE;

    static {
        INSTANCE = new ICType();
    }

    public static ICType getInstance() {
        return INSTANCE;
    }

    private ICType() {
    }

    public boolean isComplete(StringBuffer sb) {
        int length = sb.length();
        if (!Terminal.disabled) {
            // Maps length 3 to 1 and every other length to 0, so the bit test below is true only
            // at three characters.
            length = length == 3 ? 1 : 0;
        }

        return (length & 1) != 0;
    }

    public int[] getParameters(StringBuffer sb) {
        return new int[0];
    }

    public String getCanonicalForm(StringBuffer sb) {
        return sb.toString();
    }
}
