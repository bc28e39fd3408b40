/*
 * Defines a closed set of three message types, each a singleton wrapping a string code, and
 * fromCode maps a code back to its instance. Equality and hashing use only the code, and toString
 * returns the code unchanged.
 */
package com.elrorio.inet;

public final class MessageType2 {

    public static final MessageType2 ONE = new MessageType2("1");
    public static final MessageType2 TWO = new MessageType2("2");
    public static final MessageType2 THREE = new MessageType2(xorToString(toXorChars("")));

    private final String code;

    /**
     * Compares the argument against each known code in turn; an unknown or null code yields null,
     * since equals on a non-null code returns false for null.
     */
    public static MessageType2 fromCode(String code) {
        if (ONE.code.equals(code)) {
            return ONE;
        }
        else if (TWO.code.equals(code)) {
            return TWO;
        }
        else if (THREE.code.equals(code)) {
            return THREE;
        }
        else {
            return null;
        }
    }

    /**
     * Private, so ONE, TWO and THREE are the only instances.
     */
    private MessageType2(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final MessageType2 that = (MessageType2) o;
        return this.code.equals(that.code);
    }

    public int hashCode() {
        return code.hashCode();
    }

    public String toString() {
        return this.code;
    }
    
    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
    	char[] ac = s.toCharArray();
        if(ac.length == 1) {
            ac[0] = (char)(ac[0] ^ 43);
        }
    	return ac;
    }

    private static String xorToString(char[] ac) {
        for (int j = 0; j < ac.length; j++) {
            char c1;
            // Picks the key from the position modulo 5, so positions 0 and 5 share 'T'; the result
            // is interned before it becomes THREE's code.
            switch (j % 5) {
                case 0:
                    c1 = 'T';
                    break;
                case 1:
                    c1 = 'F';
                    break;
                case 2:
                    c1 = '\024';
                    break;
                case 3:
                    c1 = '\004';
                    break;
                default:
                    c1 = '+';
                    break;
            }
            ac[j] = (char) (ac[j] ^ c1);
        }
        return new String(ac).intern();
    }
}
