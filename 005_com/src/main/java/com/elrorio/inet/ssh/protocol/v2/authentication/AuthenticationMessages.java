/*
 * Holds the entries for the three user authentication replies (failure 51, success 52 and banner
 * 53), each linking a message number to its codec and message class, and registers them in a
 * MessageCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthBannerCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;

/** The user authentication messages (RFC 4252) shared by every authentication method. */
public class AuthenticationMessages {

    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(51, new SshMsgUserAuthFailureCodec(), SshMsgUserAuthFailure.class),
            new MessageCodec.Entry(52, new SshMsgUserAuthSuccessCodec(), SshMsgUserAuthSuccess.class),
            new MessageCodec.Entry(53, new SshMsgUserAuthBannerCodec(), SshMsgUserAuthBanner.class)
    };

    /**
     * Returns what codec.set returns, so a caller can register this table and pass the codec on in
     * one expression.
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    /**
     * Private, since the class has only static members.
     */
    private AuthenticationMessages() {
    }
}
