package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The words of a text command line (FTP-style), read from and written to the line's bytes:
 * words are separated by spaces; a quoted word may hold spaces ("" stands for a quote).
 */
public final class MessageIO {

    private MessageIO() {
    }

    /** Writes a word: after a space when spaced, in quotes when quoted. */
    public static void writeToken(String value, String charset, boolean quoted, boolean spaced, OutputStream out) throws IOException {
        if (spaced)
            out.write(' ');
        if (quoted)
            value = '"' + StringTools.replace(value, "\"", "\"\"") + '"';
        out.write(StringTools.encode(value, charset));
    }

    /** Reads the next word, or with rest the remainder of the line; "" at the end of the line. */
    public static String readToken(InputStream in, boolean rest, String charset) throws IOException {
        ByteArrayOutputStream word = new ByteArrayOutputStream();
        int c = skipSpaces(in);
        // With rest, spaces are kept and only CR, LF or end of stream stop. The stopping byte is
        // consumed and not returned.
        while (c != -1 && c != '\r' && c != '\n' && (rest || c != ' ')) {
            word.write(c);
            c = in.read();
        }
        return StringTools.decode(word.toByteArray(), charset);
    }

    /** Reads the next word, quoted or not; null at the end of the line. */
    public static String readValue(InputStream in, String charset) throws IOException {
        int c = skipSpaces(in);
        if (c == -1 || c == '\r' || c == '\n')
            return null;
        ByteArrayOutputStream word = new ByteArrayOutputStream();
        // An unterminated quote runs to the end of the stream.
        if (c == '"') {
            for (c = in.read(); c != -1; c = in.read()) {
                if (c == '"') {
                    // Peeks one byte: a second quote is an escaped quote, anything else is pushed
                    // back. The stream must support mark().
                    in.mark(1);
                    if (in.read() != '"') {
                        in.reset();
                        break;
                    }
                }
                word.write(c);
            }
        } else {
            while (c != -1 && c != ' ' && c != '\r' && c != '\n') {
                word.write(c);
                c = in.read();
            }
        }
        return StringTools.decode(word.toByteArray(), charset);
    }

    private static int skipSpaces(InputStream in) throws IOException {
        // Returns the first non-space byte, already consumed, or -1 at end of stream.
        int c = in.read();
        while (c == ' ')
            c = in.read();
        return c;
    }
}
