package com.elrorio.inet.terminal;

/** The syntax of one kind of escape sequence. */
public interface SequenceType {

    /**
     * Each method reads the sequence text gathered so far, held in a StringBuffer.
     */
    boolean isComplete(StringBuffer sequence);

    int[] getParameters(StringBuffer sequence);

    String getCanonicalForm(StringBuffer sequence);
}
