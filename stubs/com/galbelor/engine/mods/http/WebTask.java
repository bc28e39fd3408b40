// Stand-in for the galbelor engine's HTTP proxy settings (the engine is not in the repository): no proxy.
package com.galbelor.engine.mods.http;

public class WebTask {

    public static boolean isHttpProxyEnabled() {
        return false;
    }

    public static String getHttpProxyHost() {
        return "";
    }

    public static int getHttpProxyPort() {
        return 0;
    }
}
