/*
 * Sequence type that is complete at exactly two characters, has no parameters and uses the whole
 * text as its canonical form; everyone shares one instance.
 */
package com.elrorio.inet.terminal;

public class SimpleType implements SequenceType {

    private static final SimpleType INSTANCE;

    static {
        INSTANCE = new SimpleType();
    }

    public static SimpleType getInstance() {
        return INSTANCE;
    }

    private SimpleType() {
    }

    public boolean isComplete(StringBuffer sb) {
        int length = sb.length();
        if (!Terminal.disabled) {
            // Maps length 2 to 1 and every other length to 0, so the bit test below is true only
            // at two characters.
            length = length == 2 ? 1 : 0;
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
