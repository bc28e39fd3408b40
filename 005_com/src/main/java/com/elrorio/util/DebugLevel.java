package com.elrorio.util;

import java.util.logging.Level;

/**
 * How much a {@link DebugLogger} writes: nothing or everything.
 */
public class DebugLevel extends Level {

    /**
     * Uses the value of Level.OFF, so a logger at this level lets no record through.
     */
    public static final DebugLevel NONE = new DebugLevel("NONE", Level.OFF.intValue());
    /**
     * Uses the value of Level.ALL, so every level passes.
     */
    public static final DebugLevel ALL = new DebugLevel("ALL", Level.ALL.intValue());

    protected DebugLevel(String name, int value) {
        super(name, value);
    }
}
