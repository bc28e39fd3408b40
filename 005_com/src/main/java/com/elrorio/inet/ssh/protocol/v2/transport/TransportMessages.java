/*
 * Builds the codec table for the SSH transport layer messages and installs it into a MessageCodec.
 * Each entry binds a message number to the codec that marshals that message and to the message
 * class. init passes the whole array to codec.set and returns whatever set returns.
 */
package com.elrorio.inet.ssh.protocol.v2.transport;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgDebugCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgDisconnectCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgIgnoreCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgNewKeysCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgServiceAcceptCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgServiceRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUnimplementedCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUnimplemented;

/** The transport layer messages (RFC 4253) every session codec starts with. */
public class TransportMessages {

    /**
     * The numbers are the RFC 4253 message numbers: 1 to 6 for disconnect, ignore, unimplemented,
     * debug, service request and service accept, then 20 for key exchange init and 21 for new
     * keys. Numbers 7 to 19 are not listed.
     */
    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(1, new SshMsgDisconnectCodec(), SshMsgDisconnect.class),
            new MessageCodec.Entry(2, new SshMsgIgnoreCodec(), SshMsgIgnore.class),
            new MessageCodec.Entry(3, new SshMsgUnimplementedCodec(), SshMsgUnimplemented.class),
            new MessageCodec.Entry(4, new SshMsgDebugCodec(), SshMsgDebug.class),
            new MessageCodec.Entry(5, new SshMsgServiceRequestCodec(), SshMsgServiceRequest.class),
            new MessageCodec.Entry(6, new SshMsgServiceAcceptCodec(), SshMsgServiceAccept.class),
            new MessageCodec.Entry(20, new SshMsgKexInitCodec(), SshMsgKexInit.class),
            new MessageCodec.Entry(21, new SshMsgNewKeysCodec(), SshMsgNewKeys.class)
    };

    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    /**
     * Private so that the class serves only as a holder for ENTRIES and init.
     */
    private TransportMessages() {
    }
}
