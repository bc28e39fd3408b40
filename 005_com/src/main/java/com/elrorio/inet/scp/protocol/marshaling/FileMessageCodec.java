/*
 * Reads and writes a file header line made of a mode, a length and a name. read splits the line on
 * single spaces, parses the length in base 10 and takes the rest of the line as the name. write
 * formats the three fields with the decoded header format and appends EOL. Parse errors, such as a
 * non-numeric length, are passed to IoUtils.toIOException and the result is thrown.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class FileMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) throws IOException {
        try {
            String string = readLine(in);
            Scanner scanner = new Scanner(string).useDelimiter(" ");
            String fileMode = scanner.next();
            // A length that is not a decimal number makes nextLong throw, and the catch turns that
            // into an IOException. For m 1024 a b.txt the length is 1024.
            long fileLength = scanner.nextLong(10);
            // Skipping the single space and taking the rest of the line keeps spaces in names, so
            // the example above gives the name a b.txt.
            String fileName = scanner.skip(" ").nextLine();
            FileMessage fileMessage = new FileMessage(fileName,
                    fileLength,
                    fileMode);
            return fileMessage;
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Any other Message subtype fails this cast with a ClassCastException.
        FileMessage fileMessage = (FileMessage) message;
        out.write(String.format(headerFormat,
                        fileMessage.fileMode,
                        fileMessage.fileLength,
                        fileMessage.fileName).getBytes(StandardCharsets.UTF_8));
        out.write(EOL);
    }

    private static final String headerFormat;

    // Decodes the header format string.
    static {
        // Each character is XORed with 10 combined with a key chosen by its position modulo 7, and
        // the result is interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 116; break;
                case 1: key = 111; break;
                case 2: key = 20; break;
                case 3: key = 105; break;
                case 4: key = 4; break;
                case 5: key = 125; break;
                default: key = 12; break;
            }
            chars[i] = (char) (chars[i] ^ (10 ^ key));
        }
        headerFormat = new String(chars).intern();
    }
}
