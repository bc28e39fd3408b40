package com.elrorio.util.gui.tools;

/**
 * A step of a wizard: whether the user may go on or back from it.
 */
public interface WizardPanel {

    /**
     * Whether the user may go on to the next step now.
     */
    boolean allowsNext();

    /**
     * Whether the user may go back to the previous step now.
     */
    boolean allowsPrevious();
}
