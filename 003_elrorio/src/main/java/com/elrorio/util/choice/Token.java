package com.elrorio.util.choice;

import com.elrorio.util.ArgChecks;

/**
 * A {@link Token} models a single candidate option string found on a command
 * line (or any cursor carrying them).
 *
 */
public class Token {

    private final String text;
    private boolean selected;

    public Token(String text) {
        ArgChecks.checkNotNull(text);
        this.text = text;
        selected = false;
    }

    /**
     * @return the text of this option for e.g. <code>/h</code> or <code>-x</code>
     */
    public String getText() {
        return text;
    }

    /**
     * @return if this token has been selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Accessor for selected property.
     *
     * @param selected the selected value
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder().append(text);

        String label = labels[0];
        if (!Option.enabled) {
            buffer = buffer.append(label);
            label = selected ? labels[2] : labels[1];
        }

        return buffer.append(label).toString();
    }

    private static final String[] labels;

    static {
        String[] texts = new String[3];
        texts[0] = "".intern();
        texts[1] = "".intern();
        texts[2] = "".intern();
        labels = texts;
    }
}
