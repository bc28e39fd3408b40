// Stand-in for the galbelor engine's Windows registry reader (the engine is not in the repository): no registry here.
package com.galbelor.engine.utils;

public class WinRegistry {

    public static String readString(int hkey, String key, String valueName) {
        return null;
    }
}
