/*
 * Encodes the times body as one text line of four numbers. Seconds on the wire become milliseconds
 * in TimeMessage, and back again on write.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The times line: modification seconds, 0, access seconds, 0; the message holds milliseconds. */
public class TimeMessageCodec extends CodecBase {

    private static final long MILLIS = 1000L;

    @Override
    public Message read(InputStream in) throws IOException {
        try {
            // Scanner splits the line on whitespace.
            Scanner scanner = new Scanner(readLine(in));
            long modificationTime = scanner.nextLong();
            // The second field is read and dropped.
            scanner.nextLong();
            long accessTime = scanner.nextLong();
            // Seconds become milliseconds, e.g. 12 becomes 12000.
            return new TimeMessage(modificationTime * MILLIS, accessTime * MILLIS);
        } catch (Exception e) {
            // Any failure, such as a missing or non-numeric field, is rethrown as an IOException.
            throw IoUtils.toIOException(e);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        TimeMessage time = (TimeMessage) message;
        // Integer division drops sub-second parts, e.g. 12999 ms is written as 12. The second and
        // fourth fields are always 0.
        StringBuilder line = new StringBuilder()
                .append(time.modificationDate / MILLIS).append(' ').append(0).append(' ')
                .append(time.accessTime / MILLIS).append(' ').append(0);
        out.write(line.toString().getBytes(StandardCharsets.UTF_8));
        out.write(EOL);
    }
}
