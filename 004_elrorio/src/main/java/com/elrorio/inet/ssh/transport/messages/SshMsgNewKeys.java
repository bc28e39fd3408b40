/*
 * Represents the SSH new-keys message (type 21). Both readFrom overloads only check their argument
 * for null and read nothing from it, since the message has no body.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.ArgChecks;

import java.io.InputStream;

/**
 * New keys message. It carries no payload.
 */
public class SshMsgNewKeys extends Message {

    public static final int TYPE = 21;

    public static SshMsgNewKeys readFrom(InputStream in) {
        ArgChecks.checkNotNull(in);
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader in) {
        ArgChecks.checkNotNull(in);
        return new SshMsgNewKeys();
    }

    public SshMsgNewKeys() {
        super(TYPE);
    }

    @Override
    public String toString() {
        return "";
    }

}
