/*
 * Turns connection life-cycle callbacks into domain events. handle(RequestEvent) binds this object
 * on the session under two classes loaded by name; onConnect then fires a UserConnectEvent and
 * handle(BindingEvent) fires a UserDisconnectEvent. Both events carry the MftDomain and the local
 * and remote address and port of the session's connection.
 */
package com.elrorio.inet.mft.transport;


import com.elrorio.inet.BindingEvent;
import com.elrorio.inet.ConnectEvent;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.ConnectionListener;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

public class ConnectionEventHandler implements ConnectionHandler2, ConnectEvent.Handler, ConnectionListener {
    
    private final MftDomain server;

    /**
     * Loaded lazily and kept for all later sessions.
     */
    static Class eventClass1;
    static Class eventClass2;
    /**
     * Two class names, filled in reverse order: strings[1] goes to eventClass1 and strings[0] goes
     * to eventClass2.
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars(""))
    };
    
    public ConnectionEventHandler(MftDomain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(RequestEvent re) {
        Session s = re.getSession();
        // Binds both classes to this same instance, so one handler object receives both connect
        // and disconnect callbacks.
        s.bind((eventClass1 == null) ? (eventClass1 = loadClass(strings[1])) : eventClass1, this);
        s.bind((eventClass2 == null) ? (eventClass2 = loadClass(strings[0])) : eventClass2, this);
    }

    public void onConnect(ConnectEvent ce) {
        Session s = ce.getSession();
        new UserConnectEvent(server, s.getConnection().getLocalAddress(), s.getConnection().getLocalPort(),
                             s.getConnection().getRemoteAddress(), s.getConnection().getRemotePort()).fire();
    }

    public void handle(BindingEvent be) {
        Session s = be.getSession();
        new UserDisconnectEvent(server, s.getConnection().getLocalAddress(), s.getConnection().getLocalPort(),
                                s.getConnection().getRemoteAddress(), s.getConnection().getRemotePort()).fire();
    }

    /**
     * Keeps Object's identity hash. Since equals is not overridden either, two distinct handlers
     * never compare equal.
     */
    public int hashCode() {
        return super.hashCode();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Rethrows a missing class as NoClassDefFoundError with the ClassNotFoundException as
            // its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
    
    /**
     * XORs a one-char input with the fifth key before decode runs; longer or empty input is
     * returned as is.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'g');
        }
        return chars;
    }

    /**
     * XORs each char in place with the key at position index mod 5, so index 5 wraps back to the
     * first key. The decoded String is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ 'J');
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 'C');
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ '8');
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ '^');
                break;
            default:
                chars[i] = (char)(chars[i] ^ 'g');
                break;
            }
        }
        return new String(chars).intern();
    }
}
