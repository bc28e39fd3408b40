/*
 * Runs the identification exchange for each new session. handle first dispatches a connection
 * request so that permission can be refused, applies the timeout to the connection, and writes the
 * optional banner followed by the local identification line. It then reads and parses the peer's
 * line, calls process, and marks the event handled. The sent identification is published and
 * stored through BaseOptions.setListener, and the received one through BaseOptions.setHandler. Any
 * throwable closes the session: a refused permission is not logged, and every other failure is
 * logged as a warning.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BannerExchange extends AbstractLineHandler implements RequestEvent2.Handler {
    /** Every SSH identification line starts so (RFC 4253). */
    private static final byte[] PREFIX = {'S', 'S', 'H', '-'};


    /**
     * Text written ahead of the identification line; an empty string means no banner lines are
     * sent.
     */
    protected final String bannerText;
    protected final IdentificationString identification;
    protected final Logger logger;
    /**
     * Indexed constants built once at class load. Index 2 names the logger, index 1 is the charset
     * for the identification line, index 3 is the encoding passed for the banner, and indexes 0
     * and 4 are failure messages.
     */
    private static final String[] strings = new String[]
            {
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars(""))};

    public BannerExchange(long timeout, String bannerText, IdentificationString identification)
    {
        super(timeout);
        Assert.notNull(bannerText);
        this.bannerText = bannerText;
        Assert.notNull(identification);
        this.identification = identification;
        logger = Logger.getLogger(strings[2]);
    }

    /**
     * The steps run in a fixed order: permission before any byte is written, the local line sent
     * before the peer's is read, and setHandled reached only if every step returns normally.
     */
    public void handle(RequestEvent2 event)
    {
        Session session = event.getSession();
        try
        {
            checkPermission(session);
            session.getConnection().setTimeout(timeout);
            sendIdentification(session);
            receiveIdentification(session);
            process(session);
            event.setHandled();
        }
        catch(PermissionException e)
        {
            // A refused connection is closed quietly, without a log entry.
            session.close();
        }
        catch(Throwable e)
        {
            logger.log(Level.WARNING, strings[4], e);
            // Errors as well as exceptions end up here; nothing is rethrown, so the caller only
            // sees that the event stayed unhandled.
            session.close();
        }
    }

    private void checkPermission(Session session)
        throws PermissionException
    {
        // If a listener raises PermissionException during dispatch, it propagates to handle, which
        // closes the session before any bytes go out.
        ConnectionRequest request = new ConnectionRequest(
                session, session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(), true);
        request.dispatch();
    }

    private void sendIdentification(Session session)
        throws IOException
    {
        Buffer buffer = new Buffer(100);
        appendBanner(buffer);
        buffer.append(StringTools.encode(identification.toString(), strings[1]));
        // The line ending depends on the version: major version 1 ends with NEWLINE alone, and any
        // other major version ends with CRLF.
        buffer.append(identification.getMajor() != 1 ? CRLF : NEWLINE);
        // The banner and the identification line leave in a single write from the buffer's filled
        // length.
        session.getConnection().getOutputStream().write(buffer.getBuffer(), 0, buffer.getLength());
        new IdentificationNotice(session, identification).publish();
        BaseOptions.setListener(session, identification);
    }

    private void appendBanner(Buffer buffer)
    {
        if(bannerText.length() == 0)
            return;
        buffer.append(StringTools.encode(bannerText, strings[3]));
        // A terminator is added only when the encoded banner lacks one, so the identification
        // always starts on a fresh line.
        if(!buffer.endsWith(LINE_TERMINATORS))
            buffer.append(LINE_TERMINATORS);
    }

    private void receiveIdentification(Session session)
        throws IOException
    {
        Buffer buffer = new Buffer(100);
        InputStream input = session.getConnection().getInputStream();
        // Only PREFIX.length bytes are read first, so a peer that does not open with the prefix is
        // rejected before the rest of its line is consumed.
        IOTools.read(buffer, PREFIX.length, input);
        if(!buffer.startsWith(PREFIX))
            throw new IOException(strings[0]);
        // The rest of the line, through NEWLINE, is read into the same buffer, so the text handed
        // to the parser still begins with the prefix.
        IOTools.readSequence(input, buffer, NEWLINE, true);
        stripTerminator(buffer);
        // The IdentificationString constructor asserts that the whole text matches its pattern, so
        // malformed peer lines fail here and reach the generic catch in handle.
        IdentificationString ident = new IdentificationString(new String(buffer.getBuffer(), 0, buffer.getLength(), strings[1]));
        new ResponseWriter2(session, ident).publish();
        BaseOptions.setHandler(session, ident);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == (1)) {
            chars[0] ^= 0x6F;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five keys, chosen by index modulo 5, and returns the
     * interned string; the array passed in is overwritten.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        int index = 0;
        char[] result = source;
        if (length > index) {
            int next;
            do {
                char c = source[index];
                switch(index % 5) {
                    case 0:
                        c ^= 0x31;
                        break;
                    case 1:
                        c ^= 0x41;
                        break;
                    case 2:
                        c ^= 0x4A;
                        break;
                    case 3:
                        c ^= 0x9;
                        break;
                    default:
                        c ^= 0x6F;
                }

                source[index] = c;
                next = ++index;
                result = source;
                length = source.length;
            } while(next < length);
        }

        return (new String(result)).intern();
    }
}
