/*
 * A transfer command that adds a digest byte array to the fields of its superclass.
 * getParametersString extends the superclass string with a prefix and the digest in hex, keeping
 * only as many bytes as limitLength allows. accept dispatches to a handler cast to
 * DigestEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HexDigestEvent
        extends AbstractTransferCommand {
    private final byte[] digest;
    private static final String encodedName = decodeString(toXorChars(""));

    public HexDigestEvent(Session binding,
                          byte[] commandName,
                          long timestamp,
                          long size,
                          long position,
                          byte[] digest) {
        super(binding, commandName, timestamp, size, position);

        // A null digest is rejected. The array is stored as given, so later changes by the caller
        // show through getDigest.
        Assert.notNull(digest);
        this.digest = digest;
    }

    public byte[] getDigest() {
        return digest;
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer(super.getParametersString());
        buffer.append(encodedName);

        HexFormat hexFormat = new HexFormat();
        // Only the first limitLength(digest.length) bytes are formatted, which bounds the length
        // of the output.
        buffer.append(hexFormat.format(digest, 0, limitLength(digest.length)));

        return buffer.toString();
    }

    protected void accept(EventHandler handler) {
        ((DigestEventHandler) handler).handle(this);
    }

    // Prepares an obfuscated literal for decoding.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input is XORed with 0x57 first.
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating XOR key.
    private static String decodeString(char[] chars) {
        // The key cycles by index mod 5, for example key 87 at index 4, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
