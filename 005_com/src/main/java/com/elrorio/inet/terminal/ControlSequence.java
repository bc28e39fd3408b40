package com.elrorio.inet.terminal;

/**
 * The escape sequence being received: it starts with ESC, its second character selects the syntax
 * (CSI after '[', a character set designation after '(', ')' or '#', else a two-character sequence).
 */
public class ControlSequence {

    private static final char ESC = 27;

    private final StringBuffer sequence = new StringBuffer();
    private SequenceType type;

    public void startNew() {
        sequence.setLength(0);
        sequence.append(ESC);
        type = null;
    }

    public void reset() {
        sequence.setLength(0);
        type = null;
    }

    /**
     * startNew leaves ESC in the buffer, so a sequence counts as in progress until reset.
     */
    public boolean inProgress() {
        return sequence.length() > 0;
    }

    public void append(char c) {
        sequence.append(c);
        // The type is chosen once, from the character right after ESC; later characters never
        // change it.
        if (sequence.length() == 2) {
            type = c == '[' ? CSIType.getInstance()
                    : c == '(' || c == ')' || c == '#' ? ICType.getInstance()
                    : SimpleType.getInstance();
        }
    }

    public boolean isComplete() {
        // A lone ESC is never complete; after that the type decides.
        return type != null && sequence.length() > 1 && type.isComplete(sequence);
    }

    public String getCanonicalForm() {
        String form = type.getCanonicalForm(sequence);
        return form;
    }

    /** The numeric parameters; reading them ends the sequence. */
    public int[] getParameters() {
        int[] parameters = type.getParameters(sequence);
        reset();
        return parameters;
    }
}
