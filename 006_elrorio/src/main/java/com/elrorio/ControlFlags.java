package com.elrorio;

/**
 * Switches of the com.elrorio classes, read and stored by their loops.
 */
public class ControlFlags {

    /**
     * Static fields: one value shared by every class that uses these switches.
     */
    public static int flag;
    public static int counter;
    public static int loopExit;
}
