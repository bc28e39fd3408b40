/*
 * Prepares a new session before it is processed. It sets the connection timeout and reads
 * terminated sequences until one starts with versionPrefix. It negotiates the protocol version
 * from that sequence and stores the client's introduction text and the version on the session. It
 * then calls processSession and marks the request handled. Any failure closes the session: a
 * SecurityException closes it silently, and any other Throwable is logged at WARNING first.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Request handler that reads the client's introduction text and protocol
 * version from a new session and then processes the session. On failure
 * the session is closed.
 */
public class RequestHandler extends AbstractRequestHandler {

    /**
     * The static block runs at class initialization, before any instance exists, so strings is
     * already set when this instance field is initialized.
     */
    private final Logger logger = Logger.getLogger(strings[1]);
    
    private static final String[] strings;
    
    public RequestHandler(long timeout) {
        super(timeout);
    }
    
    @Override
    public void handleRequest(SessionRequest r) {
        Session session = r.getSession();
        try {
            // The timeout is set before any read, so the introduction reads happen under it.
            session.getConnection().setTimeout(timeout);
            readCommand(session);
            initBuffer(session);
            processSession(session);
            // Reached only when every earlier step succeeds; otherwise the request stays unhandled
            // and the catch blocks close the session.
            r.setHandled();
        } catch (SecurityException ex) {
            // not logging
            session.close();
        } catch (Throwable ex) {
            logger.log(Level.WARNING, strings[0], ex);
            session.close();
        }
    }

    /**
     * Each sequence that does not start with versionPrefix is decoded with the charset in
     * strings[2] and appended to clientIntro, with nothing added between them. The first sequence
     * that does start with it ends the loop.
     */
    private void readCommand(Session session) throws IOException {
        Buffer buffer = new Buffer(100);
        InputStream is = session.getConnection().getInputStream();
        StringBuffer clientIntro = new StringBuffer();
        // eat the client's text data
        for(;;) {
            // Reset on each pass so every read fills an empty buffer.
            buffer.reset();
            IOTools.readSequence(is, buffer, terminator, true); 
            if (!buffer.startsWith(versionPrefix)) {
                clientIntro.append(new String(buffer.getBuffer(), 0, buffer.getLength(), strings[2]));
                continue;
            }

            break;
        }

        // extractVersion works on the buffer before it is decoded with strings[3]. Negotiation
        // runs before either option is stored, so if it fails, the session keeps neither the
        // introduction nor the version.
        extractVersion(buffer);
        // get the protocol version
        String verString = new String(buffer.getBuffer(), 0, buffer.getLength(), strings[3]);
        ProtocolVersion pv = new ProtocolVersion(verString);
        new VersionNegotiation(session, pv).execute();
        BaseOptions.setClientIntroduction(session, clientIntro.toString());
        BaseOptions.setProtocolVersion(session, pv);
    }

    private void initBuffer(Session s) throws IOException {
        new Buffer(100);
    }

    static {
        String[] array = new String[4];
        array[0] = xorToString(toCharArrayXor(""));
        array[1] = xorToString(toCharArrayXor(""));
        array[2] = xorToString(toCharArrayXor(""));
        array[3] = xorToString(toCharArrayXor(""));
        strings = array;
    }

    // XOR-decodes a string constant
    private static String xorToString(char[] chars) {
        int length = chars.length;

        int i;
        for (i = 0; length > i; ++i) {
            switch (i % 5) {
            case 0:
                chars[i] = (char) (chars[i] ^ 92);
                break;
            case 1:
                chars[i] = (char) (chars[i] ^ 112);
                break;
            case 2:
                chars[i] = (char) (chars[i] ^ 64);
                break;
            case 3:
                chars[i] = (char) (chars[i] ^ 72);
                break;
            default:
                chars[i] = (char) (chars[i] ^ 126);
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharArrayXor(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '~';
        }

        return charArray;
    }
}
