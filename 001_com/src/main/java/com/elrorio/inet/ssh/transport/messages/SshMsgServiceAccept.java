/*
 * Represents SSH transport message type 6, carrying one service name as a length-prefixed string.
 * The static initializer fills labels: labels[0] is the charset name used to convert between bytes
 * and the name on the InputStream/OutputStream path, and labels[1] is the toString prefix. On the
 * SshReader/SshWriter path those classes handle the conversion themselves. Both readFrom variants
 * turn an IOException into a message with an empty service name rather than throwing.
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

    static {
        // XOR-decodes the charset name and the toString prefix
        String[] decoded = new String[2];
        char[] chars = "".toCharArray();
        // Both loops in this block use the same five-key cycle, with character i taking the key
        // for i % 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 36;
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
                    key = 116;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars1[i] = (char) (chars1[i] ^ key);
        }
        decoded[1] = new String(chars1).intern();
        // Both entries are set before labels is published, so every later readFrom, writeTo and
        // toString finds both indexes filled.
        labels = decoded;
    }

    public static SshMsgServiceAccept readFrom(InputStream inputstream) {
        ArgChecks.checkNotNull(inputstream);
        try {
            byte bytes[] = SshString.readByteArrayFrom(inputstream);
            // The String constructor taking a charset name throws UnsupportedEncodingException, a
            // subclass of IOException. An unrecognised charset name is therefore also caught
            // below.
            String s = new String(bytes, labels[0]);
            return new SshMsgServiceAccept(s);
        }
        catch(IOException _ex) {
            // A failed or truncated read produces a valid message with service name "", which
            // callers cannot tell apart from a peer that really sent an empty name.
            return new SshMsgServiceAccept("");
        }
    }

    public static Message readFrom(SshReader sshreader) {
        ArgChecks.checkNotNull(sshreader);
        try {
            String s = sshreader.readString();
            return new SshMsgServiceAccept(s);
        }
        catch(IOException _ex) {
            return new SshMsgServiceAccept("");
        }
    }

    public SshMsgServiceAccept(String s) {
        super(6);
        // Null is rejected here, so getServiceName, writeTo and toString can use the field without
        // further checks. An empty name is allowed.
        ArgChecks.checkNotNull((Object) s);
        serviceName = s;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void writeTo(OutputStream outputstream)
        throws IOException {
        super.writeTo(outputstream);
        // Encodes with the same charset name that readFrom(InputStream) decodes with, so a name
        // written here reads back unchanged.
        SshString.writeByteArrayTo(serviceName.getBytes(labels[0]), outputstream);
    }

    public void writeTo(SshWriter sshwriter)
        throws IOException {
        super.writeTo(sshwriter);
        sshwriter.writeString(serviceName);
    }

    public String toString() {
        // The result is labels[1] followed directly by the name, with no separator added.
        return (new StringBuffer()).append(labels[1]).append(serviceName).toString();
    }

    private static String labels[];

}
