package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class KeyExchangeReply extends Command {

    /**
     * Creates a new instance.
     * @param session
     * @param hostKey  the host key.
     * @param value    the key exchange value.
     * @param signature  the signature.
     */
    public KeyExchangeReply(Session session, byte[] hostKey, byte[] value, byte[] signature) {
        super(session);
        Assert.notNull(hostKey);
        this.hostKeyBytes = hostKey;

        Assert.notNull(value);
        this.valueBytes = value;

        Assert.notNull(signature);
        this.signatureBytes = signature;
    }

    /**
     * Returns the host key.
     */
    public byte[] getHostKeyBytes() {
        return hostKeyBytes;
    }

    /**
     * Returns the key exchange value.
     */
    public byte[] getValueBytes() {
        return valueBytes;
    }

    /**
     * Returns the key exchange value, decoded as BigInteger.
     * @see #getValueBytes()
     */
    public BigInteger getValue() {
        return new BigInteger(valueBytes);
    }

    /**
     * Returns the signature.
     */
    public byte[] getSignatureBytes() {
        return signatureBytes;
    }

    /**
     * Returns the name of this message.
     */
    public String getName() {
        return strings[0];
    }

    /**
     * Returns the formatted content of this message.
     */
    public String getParametersString() {
        return strings[4] + id + strings[1] + HexFormat.formatData(hostKeyBytes) + strings[3] + HexFormat.formatData(valueBytes) + strings[2] + HexFormat.formatData(signatureBytes);
    }

    protected void accept(EventHandler handler) {
        Handler visitor = (Handler)handler;
        visitor.onKeyExchangeReply(this);
    }

    /** Receives SSH_MSG_KEXDH_REPLY (the client side of the exchange). */
    public interface Handler extends EventHandler {
        void onKeyExchangeReply(KeyExchangeReply reply);
    }

    private final byte[] hostKeyBytes;
    private final byte[] valueBytes;
    private final byte[] signatureBytes;

    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    // Reverses the XOR masking applied to the string constants.
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 77; break;
                case 1: key = 73; break;
                case 2: key = 86; break;
                case 3: key = 54; break;
                default: key = 125; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
