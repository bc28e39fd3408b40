package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.ArgChecks;

import java.net.InetAddress;
import java.security.PublicKey;

public class HostKeyVerificationService$InvalidHostKeyException extends HostKeyVerificationService$OperationException {

    private static final long serialVersionUID = 1361814658990574111L;

    public final InetAddress host;
    public final PublicKey key;
    private static final String defaultMessage;

    static {
        // Unscramble the message text.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 82;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 74;
                    break;
                case 5:
                    mask = 116;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (122 ^ mask));
        }
        defaultMessage = new String(chars).intern();
    }

    public HostKeyVerificationService$InvalidHostKeyException(InetAddress host, PublicKey key) {
        super(defaultMessage);
        ArgChecks.requireNonNull(host);
        this.host = host;
        ArgChecks.requireNonNull(key);
        this.key = key;
    }
}
