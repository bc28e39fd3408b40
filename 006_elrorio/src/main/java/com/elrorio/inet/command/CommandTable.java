package com.elrorio.inet.command;

import com.elrorio.inet.Session;
import com.elrorio.inet.UnrecognizedCommandEvent;
import com.elrorio.inet.UnsupportedCommandEvent;
import com.elrorio.inet.reply.ErrorReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The FTP control connection's command table: the line codecs (Codec2) of the commands a session
 * understands. readCommand() reads one command line and lets the codecs parse it; accept() writes a
 * reply (ErrorReporter) or a command through the codec of its class.
 */
public class CommandTable {

    private static final byte[] CRLF = { '\r', '\n' };
    private static final String CHARSET = "ISO-8859-1";

    private final List codecs = new ArrayList();

    public synchronized void add(Codec2 codec) {
        if (codec != null && !codecs.contains(codec)) {
            codecs.add(codec);
        }
    }

    public synchronized Codec2[] getCodecs() {
        return (Codec2[]) codecs.toArray(new Codec2[codecs.size()]);
    }

    /**
     * Reads the next command line from the session's connection. A line no codec takes becomes an
     * UnrecognizedCommandEvent, a line whose codec fails on its parameters an UnsupportedCommandEvent.
     */
    public Command readCommand(Session session) throws IOException {
        byte[] line = readLine(session.getConnection().getInputStream());
        Codec2[] all = getCodecs();
        for (int i = 0; i < all.length; i++) {
            Command command;
            try {
                command = all[i].read(session, new ByteArrayInputStream(line));
            } catch (IOException e) {
                return new UnsupportedCommandEvent(session, new String(line, CHARSET));
            } catch (RuntimeException e) {
                return new UnsupportedCommandEvent(session, new String(line, CHARSET));
            }
            if (command != null) {
                return command;
            }
        }
        return new UnrecognizedCommandEvent(session, new String(line, CHARSET));
    }

    /** Writes a reply or a command to the session's connection. */
    public void accept(Command command) throws IOException {
        OutputStream out = command.getSession().getConnection().getOutputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (command instanceof ErrorReporter) {
            writeReply((ErrorReporter) command, buffer);
        } else {
            Codec2 codec = codecFor(command.getClass());
            if (codec == null) {
                throw new IOException("no codec for " + command.getClass().getName());
            }
            codec.write(command, buffer);
            buffer.write(CRLF);
        }
        synchronized (out) {
            out.write(buffer.toByteArray());
            out.flush();
        }
    }

    private synchronized Codec2 codecFor(Class type) {
        for (int i = 0; i < codecs.size(); i++) {
            Codec2 codec = (Codec2) codecs.get(i);
            if (type.equals(codec.getType())) {
                return codec;
            }
        }
        return null;
    }

    /** RFC 959 replies: "code text", or "code-first", inner lines, "code last" for several lines. */
    static void writeReply(ErrorReporter reply, OutputStream out) throws IOException {
        String code = Integer.toString(reply.getCode());
        String[] lines = reply.getMessage().split("\r\n|\r|\n", -1);
        for (int i = 0; i < lines.length; i++) {
            boolean last = i == lines.length - 1;
            String text = (i == 0 || last) ? code + (last ? " " : "-") + lines[i] : lines[i];
            out.write(text.getBytes(CHARSET));
            out.write(CRLF);
        }
    }

    /** One line without its terminator (CR LF or LF); IOException at the end of the stream. */
    static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                byte[] bytes = line.toByteArray();
                int n = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                byte[] result = new byte[n];
                System.arraycopy(bytes, 0, result, 0, n);
                return result;
            }
            line.write(c);
        }
        throw new java.io.EOFException();
    }
}
