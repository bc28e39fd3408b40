/*
 * Drives FtpCommandHandler over an in-memory control connection built from a proxied Connection
 * that hands out byte-array streams. A QueryEvent makes the handler read one line from the input,
 * and a ReceivedEvent carrying a Reply makes it write that reply to the output. The first test
 * expects an unknown command word to come back as an UnrecognizedCommandEvent holding the raw
 * line, and the second expects the reply bytes on the output stream.
 */
package com.elrorio.inet.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.QueryEvent;
import com.elrorio.inet.ReceivedEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.UnrecognizedCommandEvent;
import com.elrorio.inet.reply.Reply;
import com.elrorio.inet.util.connection.Connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;

/** The FTP control connection as FtpCommandHandler runs it through its command table (codecs bind by hidden names, so none are registered). */
public class FtpCommandHandlerTest {

    /**
     * Every Connection method except the two stream getters returns null, so the handler under
     * test can rely only on the streams.
     */
    private static Session session(final InputStream in, final OutputStream out) {
        final Connection connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[] {Connection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getInputStream")) return in;
                    if (method.getName().equals("getOutputStream")) return out;
                    return null;
                });
        return new ConnectionEventContext(null, connection, false);
    }

    private static FtpCommandHandler handler(Session session) {
        FtpCommandHandler handler = new FtpCommandHandler(new ServerConfig() {
            public String getWelcomeMessage() { return ""; }
            public Locale[] getLocales() { return new Locale[] {Locale.ENGLISH}; }
            public long getTimeout() { return 0; }
            public boolean isAllowLocalConnections() { return false; }
            public boolean isAllowRemoteConnections() { return false; }
        });
        handler.initCommandTable(session);
        return handler;
    }

    @Test
    public void aLineNoCodecTakesIsUnrecognized() throws Exception {
        // The CRLF terminator is sent, but the expected line has none, so the handler strips it
        // before reporting the line.
        Session session = session(new ByteArrayInputStream("XYZZY plugh\r\n".getBytes("ISO-8859-1")), new ByteArrayOutputStream());
        QueryEvent query = new QueryEvent(session);
        handler(session).handle(query);
        assertTrue(query.getMessage() instanceof UnrecognizedCommandEvent);
        assertEquals("XYZZY plugh", ((UnrecognizedCommandEvent) query.getMessage()).getLine());
    }

    @Test
    public void aReplyIsWrittenAsCodeAndText() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Session session = session(new ByteArrayInputStream(new byte[0]), out);
        ReceivedEvent sent = new ReceivedEvent(session, new Reply(session, 200, "OK"));
        handler(session).handle(sent);
        assertTrue(sent.isHandled());
        // Code and text are joined by one space, and the reply ends in CRLF.
        assertEquals("200 OK\r\n", out.toString("ISO-8859-1"));
    }
}
