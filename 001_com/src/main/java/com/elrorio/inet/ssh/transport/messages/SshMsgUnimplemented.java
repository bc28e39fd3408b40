/*
 * Represents SSH transport message type 3, whose payload is one unsigned 32-bit number identifying
 * another message. Both readFrom variants read that number into a long, and the writeTo pair
 * writes it back in the same form, so reading and writing mirror each other. toString appends the
 * number to a prefix built once in the static initializer. Unlike the ignore and unknown messages,
 * this class has no accept method.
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
     * Held as a long because an unsigned 32-bit value can reach 4294967295, which is beyond int's
     * maximum of 2147483647.
     */
    private final long messageNo;

    static {
        // XOR-decodes the toString prefix
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        label = new String(chars).intern();
    }

    public static SshMsgUnimplemented readFrom(InputStream inputstream)
        throws IOException {
        ArgChecks.checkNotNull(inputstream);
        long l = SshUint32.readLongFrom(inputstream);
        return new SshMsgUnimplemented(l);
    }

    public static Message readFrom(SshReader sshreader)
        throws IOException {
        ArgChecks.checkNotNull(sshreader);
        long l = sshreader.readUint32();
        return new SshMsgUnimplemented(l);
    }

    /**
     * Any long is accepted as given; only 0 to 4294967295 fits the 32-bit field that writeTo
     * emits.
     */
    public SshMsgUnimplemented(long l) {
        super(3);
        messageNo = l;
    }

    public long getMessageNo() {
        return messageNo;
    }

    public void writeTo(OutputStream outputstream)
        throws IOException {
        super.writeTo(outputstream);
        SshUint32.writeLongTo(messageNo, outputstream);
    }

    public void writeTo(SshWriter sshwriter)
        throws IOException {
        super.writeTo(sshwriter);
        sshwriter.writeUint32(messageNo);
    }

    public String toString() {
        // For messageNo 42 the result is the prefix immediately followed by "42".
        return (new StringBuffer()).append(label).append(messageNo).toString();
    }

    private static String label;

}
