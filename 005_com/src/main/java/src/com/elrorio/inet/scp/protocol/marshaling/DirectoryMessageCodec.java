/*
 * Converts directory messages to and from single text lines. read splits a line from readLine into
 * space-separated fields and builds a DirectoryMessage. write formats the mode and name, then ends
 * the line with EOL.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * Reads / writes directory messages to / from streams.
 * 
 */
public class DirectoryMessageCodec extends CodecBase {

    private static final String[] messages;

    @Override
    public Message read(InputStream in) throws IOException {
        try {
            String str = readLine(in);
            // The first token becomes the command and the second is discarded. After skipping one
            // space, the rest of the line, spaces included, becomes the first constructor
            // argument; for example "a b c d" gives command "a" and remainder "c d".
            Scanner scanner = new Scanner(str).useDelimiter(" ");
            String command = scanner.next();
            scanner.next();
            String userID = scanner.skip(" ").nextLine();

            return new DirectoryMessage(userID, command);
        } catch (Exception e) {
            // Any failure, such as a line with fewer than three fields, is rethrown as an
            // IOException.
            throw StreamUtils.toIOException(e);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        DirectoryMessage m = (DirectoryMessage) message;
        String str = String.format(messages[1], m.directoryMode, m.directoryName);
        out.write(StringUtils.encode(str, messages[0]));
        out.write(EOL);
    }

    static {
        messages = new String[2];
        DirectoryMessageCodec.messages[0] = "".intern();
        DirectoryMessageCodec.messages[1] = "".intern();
    }

}
