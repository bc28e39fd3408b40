/*
 * Represents SSH message type 6, whose only field is a service name carried as an SSH string. Both
 * readFrom variants catch IOException and return an instance built from a fixed fallback name
 * instead of throwing. Callers therefore can't use exceptions to tell a failed read from a real
 * one. The writers emit the name after the base Message output.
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

public class SshMsgServiceAccept extends Message {

    public static final int TYPE = 6;
    private final String serviceName;

    public static SshMsgServiceAccept readFrom(InputStream source) {
        ArgChecks.notNull(source);
        try {
            // The byte-to-String decoding here and the getBytes call in writeTo name the same
            // charset, so a name read and then written keeps its bytes.
            String serviceName = new String(SshString.readValue(source), "");
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException e) {
            return new SshMsgServiceAccept("");
        }
    }

    public static Message readFrom(SshReader reader) {
        ArgChecks.notNull(reader);
        try {
            String serviceName = reader.readString();
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException e) {
            return new SshMsgServiceAccept("");
        }
    }

    public SshMsgServiceAccept(String serviceName) {
        super(TYPE);
        ArgChecks.notNull((Object) serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Encoding must stay in step with the decoding in readFrom(InputStream).
        SshString.writeValue(serviceName.getBytes(""), out);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    @Override
    public String toString() {
        // Only the service name is shown, not the message type.
        return "" + serviceName;
    }
}
