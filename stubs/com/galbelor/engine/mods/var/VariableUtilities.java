// Stand-in for the galbelor engine's variable store (the engine is not in the repository): dynamic
// variables held in memory for the life of the engine.
package com.galbelor.engine.mods.var;

import java.util.concurrent.ConcurrentHashMap;

public class VariableUtilities {

    static final ConcurrentHashMap<String, String> dynamicVariables = new ConcurrentHashMap<String, String>();

    public static void setDynamicVariable(String name, String value) {
        dynamicVariables.put(name, value);
    }
}
