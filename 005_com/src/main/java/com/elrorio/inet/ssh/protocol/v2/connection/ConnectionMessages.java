/*
 * Lists the connection messages that do not depend on channel type: global request 80 and request
 * failure 82, then channel open failure, window adjust, data, extended data, EOF, close, success
 * and failure (92 to 100). Each entry links a message number to the codec that reads and writes it
 * and the message class it produces. init registers the whole table in a given MessageCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelCloseCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelDataCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelEofCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelExtendedDataCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelWindowAdjustCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgGlobalRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgRequestFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;

/** The connection protocol messages (RFC 4254) that do not depend on the channel type. */
public class ConnectionMessages {

    /**
     * Number 80 is paired with the unknown global request class. Numbers 81, 90, 91 and 98 are not
     * in this table, so registering only this table leaves them without entries.
     */
    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(80, new SshMsgGlobalRequestCodec(), SshMsgGlobalRequestUnknown.class),
            new MessageCodec.Entry(82, new SshMsgRequestFailureCodec(), SshMsgRequestFailure.class),
            new MessageCodec.Entry(92, new SshMsgChannelOpenFailureCodec(), SshMsgChannelOpenFailure.class),
            new MessageCodec.Entry(93, new SshMsgChannelWindowAdjustCodec(), SshMsgChannelWindowAdjust.class),
            new MessageCodec.Entry(94, new SshMsgChannelDataCodec(), SshMsgChannelData.class),
            new MessageCodec.Entry(95, new SshMsgChannelExtendedDataCodec(), SshMsgChannelExtendedData.class),
            new MessageCodec.Entry(96, new SshMsgChannelEofCodec(), SshMsgChannelEof.class),
            new MessageCodec.Entry(97, new SshMsgChannelCloseCodec(), SshMsgChannelClose.class),
            new MessageCodec.Entry(99, new SshMsgChannelSuccessCodec(), SshMsgChannelSuccess.class),
            new MessageCodec.Entry(100, new SshMsgChannelFailureCodec(), SshMsgChannelFailure.class)
    };

    /**
     * Returns what codec.set returns, so registrations from several tables can be chained.
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    /**
     * Private, since the class has only static members.
     */
    private ConnectionMessages() {
    }
}
