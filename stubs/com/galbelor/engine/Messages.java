// Stand-in for the galbelor engine's message bundle (the engine is not in the repository): a key is its own text.
package com.galbelor.engine;

public class Messages {

    public static String getString(String key) {
        return key;
    }
}
