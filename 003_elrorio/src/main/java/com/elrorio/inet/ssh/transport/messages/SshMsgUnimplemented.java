/*
 * Represents SSH message type 3, which carries the number of a message as a uint32. The number is
 * held as a long because a uint32 can exceed Integer.MAX_VALUE. Both read paths return it widened,
 * both write paths emit it after the base Message output, and read failures propagate as
 * IOException.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented extends Message {

    public static final int TYPE = 3;
    /**
     * The valid range is 0 to 4294967295; for example, 4294967295 fits in a long but would be -1
     * as an int. The constructor does not check the range.
     */
    private final long messageNo;

    public static SshMsgUnimplemented readFrom(InputStream in) throws IOException {
        ArgChecks.notNull(in);
        long messageNo = SshUint32.readLongFrom(in);
        return new SshMsgUnimplemented(messageNo);
    }

    public static Message readFrom(SshReader reader) throws IOException {
        ArgChecks.notNull(reader);
        long messageNo = reader.readUint32();
        return new SshMsgUnimplemented(messageNo);
    }

    public SshMsgUnimplemented(long messageNo) {
        super(TYPE);
        this.messageNo = messageNo;
    }

    public long getMessageNo() {
        return messageNo;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(messageNo, out);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(messageNo);
    }

    @Override
    public String toString() {
        // Prints the carried message number, not this message's own type.
        return "" + messageNo;
    }
}
