package com.elrorio.inet.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.Session;
import com.elrorio.inet.UnrecognizedCommandEvent;
import com.elrorio.inet.reply.ErrorReporter;
import com.elrorio.inet.util.connection.Connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

/** Rules of the FTP command table: unknown lines become UnrecognizedCommandEvent, replies follow RFC 959. */
public class CommandTableTest {

    private static Session session(final InputStream in, final OutputStream out) {
        final Connection connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[] {Connection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getInputStream")) return in;
                    if (method.getName().equals("getOutputStream")) return out;
                    return null;
                });
        return (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class[] {Session.class},
                (proxy, method, args) -> method.getName().equals("getConnection") ? connection : null);
    }

    @Test
    public void aLineNoCodecTakesIsUnrecognized() throws Exception {
        Session session = session(new ByteArrayInputStream("XYZZY plugh\r\n".getBytes("ISO-8859-1")), new ByteArrayOutputStream());
        Command command = new CommandTable().readCommand(session);
        assertTrue(command instanceof UnrecognizedCommandEvent);
        assertEquals("XYZZY plugh", ((UnrecognizedCommandEvent) command).getLine());
    }

    @Test
    public void repliesOfSeveralLinesMarkTheFirstAndTheLast() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Session session = session(new ByteArrayInputStream(new byte[0]), out);
        CommandTable table = new CommandTable();
        table.accept(new ErrorReporter(session, 211, "Features:\n MDTM\nEnd"));
        table.accept(new ErrorReporter(session, 200, "OK"));
        assertEquals("211-Features:\r\n MDTM\r\n211 End\r\n200 OK\r\n", out.toString("ISO-8859-1"));
    }
}
