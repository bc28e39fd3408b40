/*
 * Serves one incoming connection. handle sets the socket timeout, reads the client's lines and
 * identification, and publishes a response. It then runs the inherited process step on the session
 * and marks the event handled. If any step fails the session is closed: a SecurityException closes
 * it without logging, and every other Throwable is logged as a warning first.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionHandler extends AbstractLineHandler implements RequestEvent2.Handler {
    private static final String[] strings;
    /**
     * Each instance gets its logger by a name taken from the class-load string table.
     */
    private final Logger logger;

    static {
        String[] array = new String[4];
        array[0] = xorDecode(toXorChars(""));
        array[1] = xorDecode(toXorChars(""));
        array[2] = xorDecode(toXorChars(""));
        array[3] = xorDecode(toXorChars(""));
        strings = array;
    }

    public ConnectionHandler(long timeout) {
        super(timeout);
        logger = Logger.getLogger(strings[3]);
    }

    public void handle(RequestEvent2 event) {
        Session session = event.getSession();
        try {
            // The timeout is set before any read, so the blocking reads in readRequest are limited
            // by it.
            session.getSocket().setTimeout(timeout);
            readRequest(session);
            reserveBuffer(session);
            process(session);
            event.setHandled();
        } catch (SecurityException e) {
            // A SecurityException ends the connection quietly. Only other failures reach the
            // warning log below.
            session.close();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[0], e);
            session.close();
        }
    }

    // Reads lines until the identification line, then answers and logs it.
    private void readRequest(final Session session) throws IOException {
        Buffer line = new Buffer(100);
        InputStream input = session.getSocket().getInputStream();
        StringBuffer text = new StringBuffer();
        // The buffer is reset before each read, so when the loop exits it still holds the line
        // that matched EMPTY. Earlier lines are only gathered into text for the connection log.
        while (true) {
            line.reset();
            IOTools.readSequence(input, line, NEWLINE, true);
            if (line.startsWith(EMPTY)) {
                break;
            }
            // Each earlier line is decoded with the strings[1] charset, and the final
            // identification line with strings[2].
            text.append(new String(line.getBuffer(), 0, line.getLength(), strings[1]));
        }
        stripTerminator(line);
        String identification2 = new String(line.getBuffer(), 0, line.getLength(), strings[2]);
        IdentificationString identification = new IdentificationString(identification2);
        // The response is published before either log entry is written, so the client is answered
        // first.
        new ResponseWriter2(session, identification).publish();
        ConnectionLog.logText(session, text.toString());
        ConnectionLog.logIdentification(session, identification);
    }

    private void reserveBuffer(Session session) throws IOException {
        Buffer line = new Buffer(100);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x3a;
        return c;
    }

    private static String xorDecode(char[] chars) {
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            chars[i] ^= i % 5 == 0 ? 0x52 : i % 5 == 1 ? 0x57 : i % 5 == 2 ? 0x13 : i % 5 == 3 ? 0xb : 0x3a;
        }
        return new String(chars).intern();
    }
}
