/*
 * Holds one static mutable tag shared by every subclass through static accessors, set to an empty
 * string at class load if still null.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.messages;

public abstract class Message {

    private static String tag;

    static {
        if (getTag() == null) {
            setTag("");
        }
    }

    public static void setTag(String tag) {
        Message.tag = tag;
    }

    public static String getTag() {
        return tag;
    }
}
