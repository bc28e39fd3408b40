// Stand-in for the galbelor engine's program names (the engine is not in the repository).
package com.galbelor.engine.core;

public class Programs {

    public static String getProgram() {
        return "galbelor";
    }

    public static String getProgramDisplayString() {
        return "galbelor (stand-in)";
    }
}
