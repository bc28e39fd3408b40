/*
 * Represents SSH message type 21, which has no payload, so both readFrom variants only check their
 * argument and read nothing from it. With no writeTo override, its encoding is just the base
 * Message output.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.ArgChecks;

import java.io.InputStream;

public class SshMsgNewKeys extends Message {

    public static final int TYPE = 21;

    public static SshMsgNewKeys readFrom(InputStream source) {
        ArgChecks.notNull(source);
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader reader) {
        ArgChecks.notNull(reader);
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
