package com.elrorio.inet.codec;

/** The codecs' flow flag (like ssh MessageCodec.getState()): null unless set, and nothing sets it. */
public final class FlowState {

    private static int[] state;

    private FlowState() {
    }

    public static int[] getState() {
        // Returns the static array itself, not a copy.
        return state;
    }
}
