/*
 * Holds a transport message whose type number is supplied by the caller, together with its payload
 * as raw bytes. Both writeTo variants emit the base Message output and then the stored bytes
 * exactly, with no length prefix, so the payload passes through unparsed. accept hands the message
 * to the dispatcher's onSshMsgUnknown, and toString reports the type number.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown extends Message implements TransportDispatchable {

    private final byte data[];

    static {
        // XOR-decodes the toString prefix
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        label = new String(chars).intern();
    }

    /**
     * Any type number is accepted. The payload array is kept by reference rather than copied.
     */
    public SshMsgUnknown(int i, byte bytes[]) {
        super(i);
        ArgChecks.checkNotNull(bytes);
        data = bytes;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream outputstream)
        throws IOException {
        super.writeTo(outputstream);
        // The bytes are written verbatim, unlike the ignore message, which writes its payload as a
        // length-prefixed string.
        outputstream.write(data);
    }

    public void writeTo(SshWriter sshwriter)
        throws IOException {
        super.writeTo(sshwriter);
        sshwriter.write(data);
    }

    public boolean accept(TransportMessageDispatcher transportmessagedispatcher) {
        return transportmessagedispatcher.onSshMsgUnknown(this);
    }

    public String toString() {
        // Uses the inherited type field, so a message built with type 99 prints as the prefix
        // followed by "99".
        return (new StringBuffer()).append(label).append(type).toString();
    }

    private static String label;

}
