/*
 * An event that carries one piece of text from its source. It reaches an EventVisitor through
 * accept, and its text form is the text with a fixed prefix in front, built once when the class
 * loads.
 */
package com.elrorio;

public class TextEvent extends BaseEvent {

    private String s;

    /**
     * Constructor
     *
     * @param source The object on which the event occurred.
     */
    public TextEvent(Object source, String text) {
        super(source);
        this.s = text;
    }

    /**
     * Returns the value of s.
     *
     * @return Returns the s.
     */
    public String getText() {
        return s;
    }

    /**
     * A null visitor is ignored. Otherwise the visitor gets this object typed as TextEvent.
     */
    public void accept(EventVisitor v) {
        if (v != null) {
            v.visit(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // A null text is added as the word "null", because string concatenation turns a null into
        // that word.
        return prefix + s;
    }
    private static final String prefix = xorString(xorChars(""));

    /**
     * XORs the character with 46 only when the input is one character long. Any other input passes
     * through unchanged.
     */
    private static char[] xorChars(String text) {
        char values[] = text.toCharArray();
        if (values.length == 1) {
            values[0] ^= 46;
        }
        return values;
    }

    private static String xorString(char[] values) {
        int length = values.length;
        for (int index = 0; length > index; index++) {
            values[index] ^= (char) (switch (index % 5) {
                case 0 ->
                    64;
                case 1 ->
                    53;
                case 2 ->
                    14;
                case 3 ->
                    77;
                default ->
                    46;
            });
        }
        return new String(values).intern();
    }
}
