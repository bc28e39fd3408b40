package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedMessage extends HandleMessage2 {
    private final MessageFlags flags;
    private static final String flagsPrefix = xorDecode(toXorChars(""));

    public static Message readFrom(InputStream inputStream) throws IOException {
        long id = LongIO.readUIntStrict(inputStream);
        byte[] payload = BytesCodec2.readStrict(inputStream);
        MessageFlags messageFlags = (MessageFlags) MessageFlags.read(inputStream);
        Message msg = new FlaggedMessage(payload, messageFlags);
        msg.setId(id);
        return msg;
    }

    public FlaggedMessage(byte[] payload, MessageFlags flags) {
        super(payload);
        Assert.notNull(flags);
        this.flags = flags;
    }

    public MessageFlags getFlags() {
        return this.flags;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        this.flags.writeTo(outputStream);
    }

    public String toString() {
        return super.toString() + flagsPrefix + this.flags;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'D';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String xorDecode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 73;
                break;
            case 1:
                key = 20;
                break;
            case 2:
                key = 108;
                break;
            case 3:
                key = 123;
                break;
            default:
                key = 68;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }


}
