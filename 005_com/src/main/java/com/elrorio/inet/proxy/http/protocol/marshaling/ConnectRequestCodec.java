/*
 * Writes an HTTP proxy connect request, taken from a ConnectRequest message, onto a stream. write
 * formats a first line from host and port and appends a Base64-encoded credential line when a
 * username is present. It then adds a closing string and sends everything in one write, using a
 * charset taken from the static block. The format strings and the charset are both set by the
 * static initializer before any write can run.
 */
package com.elrorio.inet.proxy.http.protocol.marshaling;

import com.elrorio.inet.proxy.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.Base64Format;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        return null;
    }

    @Override
    public void write(Message msg, OutputStream output) throws IOException {
        // The static MessageCodec.counter is read once; the request is built and written only when
        // it is zero.
        int counter = MessageCodec.counter;
        ConnectRequest request = (ConnectRequest) msg;

        // strings[0] takes host, then port, as its two format arguments.
        StringBuilder sb = new StringBuilder(String.format(strings[0], request.host, request.port));

        if (counter == 0) {
            // A null password becomes empty, so the encoded user info never contains the text null
            // that String.format would print.
            if (request.username != null) {
                String password = request.password;
                if (password == null) {
                    password = "";
                }
                String userInfo = String.format(strings[2], request.username, password);
                // The user-info bytes, taken in charset, are Base64 encoded and then placed into
                // strings[1].
                String encoding = Base64Format.formatData(userInfo.getBytes(charset));
                sb.append(String.format(strings[1], encoding));
            }
            sb.append(strings[3]);

            // The whole request goes out in a single write; MessageCodec.write flushes afterwards.
            output.write(sb.toString().getBytes(charset));
        }
        if (counter != 0) {
            com.elrorio.inet.sftp.protocol.messages.Message.switchFlag = !com.elrorio.inet.sftp.protocol.messages.Message.switchFlag;
        }
    }

    private static final String[] strings;
    /**
     * Charset name used both for the user-info bytes and for the request bytes.
     */
    private static final String charset;

    // Decodes the charset name and the string table
    static {
        String charsetValue = null;
        strings = new String[4];
        String[] target = strings;
        int index = 0;
        String s = "";
        byte next = 3;
        // Starts in state 3, which stores the charset and moves to the default state. After that,
        // the default state and states 0, 1 and 2 fill strings indices 0 to 3, and state 2 ends
        // the loop.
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
                    case 0 -> 'y';
                    case 1 -> 'D';
                    case 2 -> '5';
                    case 3 -> '|';
                    default -> '4';
                };
                out[at] = (char)(c ^ key);
                ++pos;
            }
            String decoded = new String(buffer).intern();
            switch (current) {
                case 0: {
                    target[index] = decoded;
                    target = strings;
                    index = 2;
                    s = "";
                    next = 1;
                    break;
                }
                case 1: {
                    target[index] = decoded;
                    target = strings;
                    index = 3;
                    s = "";
                    next = 2;
                    break;
                }
                case 2: {
                    target[index] = decoded;
                    break decode;
                }
                case 3: {
                    charsetValue = decoded;
                    s = "";
                    next = -1;
                    break;
                }
                default: {
                    target[index] = decoded;
                    target = strings;
                    index = 1;
                    s = "";
                    next = 0;
                }
            }
        } while (true);
        charset = charsetValue;
    }
}
