/*
 * Represents SSH transport message type 5, a request naming one service, laid out as a single
 * length-prefixed string. labels[0], built in the static initializer, is the charset name for
 * converting the name on the InputStream/OutputStream path; the SshReader/SshWriter pair handles
 * that conversion itself. labels[1] prefixes toString. Both readFrom variants let IOException
 * propagate, so a failed read yields an exception and no message.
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

    static {
        // XOR-decodes the charset name and the toString prefix
        String[] decoded = new String[2];
        char[] chars = "".toCharArray();
        // Character i is XORed with the key chosen by i % 5; the second loop below uses the
        // identical cycle.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        decoded[0] = new String(chars).intern();
        char[] chars1 = "".toCharArray();
        for (int i = 0; i < chars1.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars1[i] = (char) (chars1[i] ^ key);
        }
        decoded[1] = new String(chars1).intern();
        labels = decoded;
    }

    /**
     * Throws IOException on a failed read. It also throws when labels[0] names a charset the
     * platform does not support, since UnsupportedEncodingException extends IOException.
     */
    public static SshMsgServiceRequest readFrom(InputStream inputstream)
        throws IOException {
        ArgChecks.checkNotNull(inputstream);
        byte bytes[] = SshString.readByteArrayFrom(inputstream);
        String s = new String(bytes, labels[0]);
        return new SshMsgServiceRequest(s);
    }

    public static Message readFrom(SshReader sshreader)
        throws IOException {
        ArgChecks.checkNotNull(sshreader);
        String s = sshreader.readString();
        return new SshMsgServiceRequest(s);
    }

    public SshMsgServiceRequest(String s) {
        super(5);
        // After this check serviceName is never null for writeTo and toString; an empty string
        // still passes.
        ArgChecks.checkNotNull((Object) s);
        serviceName = s;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void writeTo(OutputStream outputstream)
        throws IOException {
        super.writeTo(outputstream);
        // Must use the same charset as readFrom(InputStream) so the name round-trips unchanged.
        SshString.writeByteArrayTo(serviceName.getBytes(labels[0]), outputstream);
    }

    public void writeTo(SshWriter sshwriter)
        throws IOException {
        super.writeTo(sshwriter);
        sshwriter.writeString(serviceName);
    }

    public String toString() {
        return (new StringBuffer()).append(labels[1]).append(serviceName).toString();
    }

    /**
     * No initializer here, so the value set by the earlier static block survives; static
     * initializers run top to bottom.
     */
    private static String labels[];

}
