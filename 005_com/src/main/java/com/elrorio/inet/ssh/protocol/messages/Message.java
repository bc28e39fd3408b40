/*
 * Base type for protocol messages. Each subclass names its handler interface through handlerClass
 * and dispatches itself through accept, and a reader uses this pair to route a message to any
 * object that implements that handler. The class also holds one static string that many setter and
 * getter pairs share under different names, plus a string table of length zero.
 */
package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.connection.MessageConnection;

public abstract class Message<H extends Message.HandlerBase>{

    public static interface HandlerBase {
    }

    public abstract Class handlerClass();

    public abstract void accept(H handler, MessageConnection<Message> connection);

    /**
     * A public, mutable number for each message; nothing in this class sets or checks it.
     */
    public int number;

    private static String stateTag;

    static {
        // stateTag is still null when this runs, so the check always passes and the tag gets its
        // initial value.
        if (getStateTag() == null) {
            setStateTag("");
        }
    }

    public static void setStateTag(String stateTag) {
        Message.stateTag = stateTag;
    }

    public static String getStateTag() {
        return Message.stateTag;
    }

    public static void setState(String state) {
        setStateTag(state);
    }

    public static String getState() {
        return getStateTag();
    }

    public static void setMarker(String marker) {
        setStateTag(marker);
    }

    public static String getMarker() {
        return getStateTag();
    }

    public static void setKey(String key) {
        setStateTag(key);
    }

    public static String getKey() {
        return getStateTag();
    }

    /**
     * Assigns the shared tag like every setter here; it compares nothing.
     */
    public static void checkState(String state) {
        setStateTag(state);
    }

    private static final String[] stringTable = new String[0];

    /** Obfuscator table; never null in normal runs. */
    public static String[] getStringTable() {
        // Returns the same zero-length array on each call, so all callers share one instance.
        return stringTable;
    }

    public static void setTag(String tag) {
        setStateTag(tag);
    }

    public static String getTag() {
        return getStateTag();
    }

    public static void setFlag(String flag) {
        setStateTag(flag);
    }

    public static String getFlag() {
        return getStateTag();
    }

    public static String getSentinel() {
        return getStateTag();
    }
}
