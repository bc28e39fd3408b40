/*
 * Wraps a message whose type has no dedicated class, keeping the type number and a raw byte
 * payload. Writing emits the base Message output and then the bytes verbatim, with no length
 * prefix. It is dispatchable so a dispatcher can still handle unrecognised types.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown extends Message implements TransportDispatchable {

    private final byte[] data;

    public SshMsgUnknown(int type, byte[] data) {
        super(type);
        ArgChecks.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Raw write with no SSH string framing, so the bytes come out exactly as stored.
        out.write(data);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.write(data);
    }

    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgUnknown(this);
    }

    @Override
    public String toString() {
        // Shows only the numeric type, never the payload.
        return "" + type;
    }
}
