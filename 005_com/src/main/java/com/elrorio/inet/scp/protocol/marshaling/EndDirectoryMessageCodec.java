/*
 * Handles the end-of-directory marker, which is a single byte: read accepts only a newline byte,
 * and write emits EOL.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EndDirectoryMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) throws IOException {
        // Masking with 0xFF keeps only the low eight bits before the value is compared with the
        // newline character.
        int b = ByteCodec.readByte(in) & 0xFF;
        if (b != '\n') {
            // Any other byte throws with the decoded error message. The resulting message carries
            // no data, so nothing more is read.
            throw new IOException(errorMessage);
        }
        return new EndDirectoryMessage();
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The message's contents are ignored, and only the terminator that read expects is
        // written.
        out.write(EOL);
    }

    private static final String errorMessage;

    // Decodes the error message string.
    static {
        // Each character is XORed with 17 combined with a key that cycles every seven positions.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 83; break;
                case 1: key = 1; break;
                case 2: key = 25; break;
                case 3: key = 35; break;
                case 4: key = 4; break;
                case 5: key = 45; break;
                default: key = 24; break;
            }
            chars[i] = (char) (chars[i] ^ (17 ^ key));
        }
        errorMessage = new String(chars).intern();
    }
}
