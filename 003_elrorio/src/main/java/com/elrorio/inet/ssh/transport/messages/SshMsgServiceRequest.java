/*
 * Represents SSH message type 5, a request that names a service, carried as an SSH string after
 * the base Message output. Unlike the accept message, both readFrom variants let an IOException
 * propagate instead of substituting a fallback name.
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

public class SshMsgServiceRequest extends Message {

    public static final int TYPE = 5;
    private final String serviceName;

    public static SshMsgServiceRequest readFrom(InputStream in) throws IOException {
        ArgChecks.notNull(in);
        // Decodes with the same charset name that writeTo passes to getBytes. If the two diverged,
        // a name written and read back could change.
        String name = new String(SshString.readValue(in), "");
        return new SshMsgServiceRequest(name);
    }

    public static Message readFrom(SshReader reader) throws IOException {
        ArgChecks.notNull(reader);
        // The SshReader path leaves decoding to the reader, so it does not share the charset
        // choice used by the stream path.
        String name = reader.readString();
        return new SshMsgServiceRequest(name);
    }

    public SshMsgServiceRequest(String serviceName) {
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
        // The name's bytes go out as a length-prefixed SSH string, matching what
        // readFrom(InputStream) expects.
        SshString.writeValue(serviceName.getBytes(""), out);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    @Override
    public String toString() {
        return "" + serviceName;
    }
}
