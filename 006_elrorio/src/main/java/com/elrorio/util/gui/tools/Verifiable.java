package com.elrorio.util.gui.tools;

/**
 * An input panel that can tell whether what the user entered is complete and valid.
 */
public interface Verifiable {

    /**
     * True when the entered data is complete and valid.
     */
    boolean isCorrect();
}
