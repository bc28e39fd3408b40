/*
 * Represents SSH transport message type 21, which carries no payload beyond what the base Message
 * writes. Both readFrom variants check their source for null and return a fresh instance without
 * consuming any bytes. writeTo is not overridden, so only the base Message output is produced.
 * toString returns a fixed label built once at class load.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.ArgChecks;

import java.io.InputStream;

public class SshMsgNewKeys extends Message {

    public static final int TYPE = 21;

    static {
        // XOR-decodes the toString label
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        label = new String(chars).intern();
    }

    /**
     * Nothing is read from the stream, so its position is the same after the call as before.
     */
    public static SshMsgNewKeys readFrom(InputStream inputstream) {
        ArgChecks.checkNotNull(inputstream);
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader sshreader) {
        ArgChecks.checkNotNull(sshreader);
        return new SshMsgNewKeys();
    }

    public SshMsgNewKeys() {
        super(21);
    }

    public String toString() {
        return label;
    }

    /**
     * Left without an initializer so the assignment made by the earlier static block is kept.
     */
    private static String label;

}
