package com.elrorio.inet.terminal;

/** The US ASCII set: every character shows as itself. */
public class USAscii implements CharacterSet {

    /**
     * There is one shared instance. The private constructor keeps any other from being made.
     */
    private static final USAscii instance = new USAscii();

    public static USAscii getInstance() {
        return instance;
    }

    private USAscii() {
    }

    @Override
    public char encode(char input) {
        return input;
    }
}
