package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.connection.MessageConnection;

public abstract class Message<H extends Message.HandlerBase>{

    public static interface HandlerBase {
    }

    public abstract Class handlerClass();

    public abstract void accept(H handler, MessageConnection<Message> connection);

    public int number;

    private static String stateTag;

    static {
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
}
