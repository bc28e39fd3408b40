/*
 * Publishes domain events for command traffic on a session. handle(RequestEvent) binds this object
 * on the session under two classes loaded by name. After that, each MessageDispatcher callback
 * fires a ReplySentEvent and each ResponseSender callback fires a CommandReceivedEvent. Both
 * events carry the MftDomain, the local and remote address and port of the session's connection,
 * the login of the session's Account or null, and the message. Only handle(RequestEvent) binds;
 * the two message callbacks just read the session and its connection.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.MessageDispatcher;
import com.elrorio.inet.ResponseSender;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class CommandEventHandler implements ConnectionHandler2, MessageDispatcher.Handler, ResponseSender.Handler {
    
    private final MftDomain server;

    /**
     * Classes are loaded on first use and kept for later sessions, so Class.forName is skipped
     * once a field is set.
     */
    static Class eventClass1;
    static Class eventClass2;
    /**
     * These are resolved once at class initialisation through toChars and decode. Index 0 is the
     * option key for the session's Account, and indices 1 and 2 are the class names bound in
     * handle(RequestEvent).
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };
    
    public CommandEventHandler(MftDomain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(RequestEvent re) {
        Session s = re.getSession();
        s.bind((eventClass1 == null) ? (eventClass1 = loadClass(strings[1])) : eventClass1, this);
        s.bind((eventClass2 == null) ? (eventClass2 = loadClass(strings[2])) : eventClass2, this);
    }

    public void handle(MessageDispatcher re) {
        Session s = re.getSession();
        Connection c = s.getConnection();
        new ReplySentEvent(server, c.getLocalAddress(), c.getLocalPort(), c.getRemoteAddress(), c.getRemotePort(),
                           getLoginName(s), re.getMessage()).fire();
    }

    public void handle(ResponseSender cre) {
        Session s = cre.getSession();
        Connection c = s.getConnection();
        new CommandReceivedEvent(server, c.getLocalAddress(), c.getLocalPort(),
                                 c.getRemoteAddress(), c.getRemotePort(), getLoginName(s), cre.getMessage()).fire();
    }

    private String getLoginName(Session s) {
        // Returns null when no Account is stored under the key, so fired events can carry a null
        // login.
        Account a = (Account)s.getOption(strings[0]);
        return (a != null) ? a.getLogin() : null;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Wraps the checked ClassNotFoundException in an unchecked error with the original as
            // its cause, so the handlers need no throws clause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
    
    /**
     * A one-char input is XORed with the fifth key here and then again with the first key in
     * decode; any other length passes through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ '\032');
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by index mod 5, so index 7 uses the
     * third key. The result is interned so that equal names share one String.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ '#');
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ '\020');
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ '\'');
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ '\021');
                break;
            default:
                chars[i] = (char)(chars[i] ^ '\032');
                break;
            }
        }
        return new String(chars).intern();
    }
}
