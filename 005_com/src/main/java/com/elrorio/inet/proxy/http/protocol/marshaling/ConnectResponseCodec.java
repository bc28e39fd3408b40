/*
 * Parses the status line of an HTTP proxy's reply into a ConnectResponse; write does nothing.
 * readLine reads bytes up to a CR LF pair and decodes them in the charset from the static block.
 * read splits that line at spaces, drops the first token, takes an integer code and keeps the rest
 * as the message. readLine is public and static, so other code can reuse the same line reading.
 */
package com.elrorio.inet.proxy.http.protocol.marshaling;

import com.elrorio.inet.proxy.http.protocol.messages.ConnectResponse;
import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.Codec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class ConnectResponseCodec implements Codec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        int counter = MessageCodec.counter;
        // For example, HTTP/1.1 200 Connection established gives code 200 and message Connection
        // established.
        String statusLine = readLine(input);
        Scanner sc = new Scanner(statusLine).useDelimiter(" ");
        sc.next();
        // A non-numeric second token makes nextInt throw InputMismatchException.
        int code = sc.nextInt();
        // skip consumes the single space after the code; with no text after the code, skip throws
        // NoSuchElementException.
        String message = sc.skip(" ").nextLine();

        ConnectResponse response = new ConnectResponse(code, message);
        // While the sftp Message.switchFlag is set, each parsed response raises
        // MessageCodec.counter by one.
        if (com.elrorio.inet.sftp.protocol.messages.Message.switchFlag) {
            counter++;
            MessageCodec.counter = counter;
        }
        return response;
    }

    @Override
    public void write(Message msg, OutputStream output) throws IOException {
    }

    public static String readLine(InputStream input) throws IOException {
        byte[] lineBytes = IoUtils.readUntilDelimiter(input, lineTerminator, false);
        // A null result from readUntilDelimiter raises EOFException while MessageCodec.counter is
        // zero.
        if (MessageCodec.counter == 0 && lineBytes == null) {
            throw new EOFException(eofMessage);
        }

        return ByteStrings.decode(lineBytes, charset);
    }

    /**
     * CR LF pair that ends each line of the reply; the false flag above is passed with it to
     * IoUtils.
     */
    private static final byte[] lineTerminator = {'\r', '\n'};
    private static final String charset;
    private static final String eofMessage;

    // Decodes the end-of-stream message and the charset name
    static {
        String charsetValue = null;
        String eofValue = null;
        String s = "";
        byte next = -1;
        // The default state XOR-decodes and stores the end-of-stream message, then state 0 stores
        // the charset and leaves the loop.
        decode:
        do {
            byte current = next;
            char[] chars = s.toCharArray();
            int length = chars.length;
            char[] buffer = chars;
            int pos = 0;
            while ((length = chars.length) > pos) {
                char[] out = buffer;
                int at = pos;
                char c = buffer[at];
                char key = switch (pos % 5) {
                    case 0 -> ']';
                    case 1 -> ',';
                    case 2 -> 'X';
                    case 3 -> 'n';
                    default -> '\u0013';
                };
                out[at] = (char)(c ^ key);
                ++pos;
            }
            String decoded = new String(buffer).intern();
            switch (current) {
                case 0: {
                    charsetValue = decoded;
                    break decode;
                }
                default: {
                    eofValue = decoded;
                    s = "";
                    next = 0;
                }
            }
        } while (true);
        charset = charsetValue;
        eofMessage = eofValue;
    }
}
