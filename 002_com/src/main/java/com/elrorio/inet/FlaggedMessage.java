/*
 * Extends a named message with a CodecContext of flags. readFrom reads an unsigned id, a name
 * string and a CodecContext, in that order, and then sets the id on the message it builds. writeTo
 * appends the flags after whatever NamedMessageBase writes, so that prefix must match the
 * id-and-name order that readFrom expects. toString adds a separator and the flags to the
 * superclass text.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedMessage extends NamedMessageBase {

    private static final String STRINGS = decodeStrings(toObfuscatedChars(""));
    private final CodecContext flags;

    public static Message readFrom(InputStream in) throws IOException {
        long id = UnsignedInt.readUIntStrict(in);
        String name = BytesCodec2.readString(in);
        // Assumes that CodecContext.read returns a CodecContext. Any other result makes the cast
        // throw ClassCastException.
        CodecContext readFlags = (CodecContext) CodecContext.read(in);
        Message message = new FlaggedMessage(name, readFlags);
        // The id is set after construction because the constructor takes only the name and the
        // flags.
        message.setId(id);
        return message;
    }

    /**
     * Null flags are rejected, so writeTo and toString can use flags without checking it.
     */
    public FlaggedMessage(String name, CodecContext flags) {
        super(name);
        Assert.notNull(flags);
        this.flags = flags;
    }

    public CodecContext getFlags() {
        return flags;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        flags.writeTo(out);
    }

    public String toString() {
        return super.toString() + STRINGS + flags;
    }

    /**
     * Only a one-char input is XORed here, using the key from the default case of decodeStrings.
     */
    private static char[] toObfuscatedChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 31;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decodeStrings(char[] chars) {
        // Each char is XORed in place with a key chosen by index modulo 5, and the decoded text is
        // interned.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char decoded = buffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 31;
                    break;
            }
            buffer[i] = (char) (decoded ^ key);
        }
        return new String(buffer).intern();
    }
}
