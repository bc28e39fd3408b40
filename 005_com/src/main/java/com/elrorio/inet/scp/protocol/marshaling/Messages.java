/*
 * Lists the standard SCP message types with their type codes and codecs. init registers all of
 * them on a MessageCodec.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.OkMessage;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;
import com.elrorio.inet.scp.protocol.messages.WarningMessage;

/** The SCP message types and their type bytes. */
public class Messages {

    /**
     * Codes 0, 1 and 2 are the acknowledgement, the warning and the fatal error. The others are
     * char literals widened to int, so 'C' is 67, the value read() returns for that byte.
     */
    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(0, new OkMessageCodec(), OkMessage.class),
            new MessageCodec.Entry(1, new WarningMessageCodec(), WarningMessage.class),
            new MessageCodec.Entry(2, new FatalErrorMessageCodec(), FatalErrorMessage.class),
            new MessageCodec.Entry('C', new FileMessageCodec(), FileMessage.class),
            new MessageCodec.Entry('D', new DirectoryMessageCodec(), DirectoryMessage.class),
            new MessageCodec.Entry('E', new EndDirectoryMessageCodec(), EndDirectoryMessage.class),
            new MessageCodec.Entry('T', new TimeMessageCodec(), TimeMessage.class)
    };

    /**
     * Returns the same codec, since MessageCodec.set returns this.
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    private Messages() {
    }
}
