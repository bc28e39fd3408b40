/*
 * Models the SSH transport message of type 2, which carries an opaque byte payload. Both readFrom
 * variants build the same object from an SSH string, one from a plain InputStream and one from an
 * SshReader. Both writers append the payload as an SSH string after the base Message output. The
 * message also routes itself through a TransportMessageDispatcher.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnore extends Message implements TransportDispatchable {

    public static final int TYPE = 2;
    /**
     * The constructor stores the caller's array and getData returns that same array, so changes
     * made through either are shared.
     */
    private final byte[] data;

    public static SshMsgIgnore readFrom(InputStream source) {
        try {
            byte[] data = SshString.readValue(source);
            return new SshMsgIgnore(data);
        } catch (Exception e) {
            // An unreadable payload is treated as empty ignore data
            return new SshMsgIgnore(new byte[0]);
        }
    }

    public static Message readFrom(SshReader reader) throws IOException {
        ArgChecks.notNull(reader);
        // Unlike the InputStream variant, a failed read here propagates as IOException rather than
        // yielding an empty payload.
        byte[] data = reader.readStringAsByteArray();
        return new SshMsgIgnore(data);
    }

    public SshMsgIgnore(byte[] data) {
        super(TYPE);
        ArgChecks.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(data, out);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(data);
    }

    /**
     * Double dispatch: returns whatever the dispatcher's onSshMsgIgnore handler reports for this
     * message.
     */
    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgIgnore(this);
    }

    @Override
    public String toString() {
        return "";
    }
}
