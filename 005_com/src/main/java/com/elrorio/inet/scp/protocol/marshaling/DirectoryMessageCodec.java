/*
 * Reads and writes a directory header line. read splits one line on single spaces into a mode, a
 * second field that is skipped, and a name made of the rest of the line. write fills the mode and
 * name into the decoded header format and ends the line with EOL. Any failure while parsing, such
 * as too few fields, is passed to IoUtils.toIOException and the result is thrown.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class DirectoryMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) throws IOException {
        try {
            String string = readLine(in);
            Scanner scanner = new Scanner(string).useDelimiter(" ");
            String directoryMode = scanner.next();
            // The second field is read and thrown away, so its value is never checked.
            scanner.next();
            // skip(" ") consumes the single space after the second field, and nextLine takes the
            // remainder, so names with spaces survive. For mode x my dir, the name is my dir.
            String directoryName = scanner.skip(" ").nextLine();
            DirectoryMessage directoryMessage = new DirectoryMessage(directoryName,
                    directoryMode);
            return directoryMessage;
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Any other Message subtype fails this cast with a ClassCastException.
        DirectoryMessage directoryMessage = (DirectoryMessage) message;
        out.write(String.format(headerFormat,
                        directoryMessage.directoryMode,
                        directoryMessage.directoryName).getBytes(StandardCharsets.UTF_8));
        out.write(EOL);
    }

    private static final String headerFormat;

    // Decodes the header format string.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 31; break;
                case 1: key = 13; break;
                case 2: key = 58; break;
                case 3: key = 20; break;
                case 4: key = 5; break;
                case 5: key = 25; break;
                default: key = 23; break;
            }
            chars[i] = (char) (chars[i] ^ (74 ^ key));
        }
        headerFormat = new String(chars).intern();
    }
}
