/*
 * Represents an SSH transport message of type 2 whose payload is a single length-prefixed byte
 * string. The two static readFrom variants parse that payload from either a raw InputStream or an
 * SshReader. The matching writeTo pair emits the base Message output through super and then the
 * same string, so reading and writing mirror each other. accept routes the message to a
 * TransportMessageDispatcher, and toString returns a fixed label built once in the static
 * initializer.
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
    private final byte[] data;

    static {
        // XOR-decodes the toString label
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys chosen by its index modulo 5, so the key
        // pattern repeats every five characters; index 7, for example, uses the key for remainder
        // 2.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        label = new String(chars).intern();
    }

    /**
     * Any exception during the read is swallowed, including a truncated stream, and yields a
     * message with an empty payload. The SshReader variant below instead lets IOException
     * propagate.
     */
    public static SshMsgIgnore readFrom(InputStream inputstream) {
        try {
            byte bytes[] = SshString.readByteArrayFrom(inputstream);
            return new SshMsgIgnore(bytes);
        }
        catch(Exception exception) {
            return new SshMsgIgnore(new byte[0]);
        }
    }

    public static Message readFrom(SshReader sshreader)
        throws IOException {
        ArgChecks.checkNotNull(sshreader);
        byte bytes[] = sshreader.readStringAsByteArray();
        return new SshMsgIgnore(bytes);
    }

    /**
     * The array is stored by reference without copying, so later changes by the caller show
     * through getData and both writeTo methods.
     */
    public SshMsgIgnore(byte bytes[]) {
        super(2);
        ArgChecks.checkNotNull(bytes);
        data = bytes;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream outputstream)
        throws IOException {
        super.writeTo(outputstream);
        SshString.writeByteArrayTo(data, outputstream);
    }

    public void writeTo(SshWriter sshwriter)
        throws IOException {
        super.writeTo(sshwriter);
        sshwriter.writeString(data);
    }

    /**
     * The dispatcher's onSshMsgIgnore decides how the message is handled, and its boolean result
     * is returned unchanged.
     */
    public boolean accept(TransportMessageDispatcher transportmessagedispatcher) {
        return transportmessagedispatcher.onSshMsgIgnore(this);
    }

    public String toString() {
        return label;
    }

    /**
     * Declared without an initializer after the static block; static initializers run in textual
     * order, so an initializer here would overwrite the label the block assigned.
     */
    private static String label;

}
