/*
 * Publishes login and logout events for a session to the MftDomain. handle(RequestEvent) binds
 * this object on the session under two classes loaded by name. handle(LoginResultEvent) then fires
 * a UserLoginEvent with the login and status the event reports, and onLogout fires a
 * UserLogoutEvent with the login of the Account stored on the session. Both callbacks cast the
 * event context to Session, so they expect events raised on a session.
 */
package com.elrorio.inet.mft.transport;


import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.LoginResultEvent;
import com.elrorio.inet.LoginHandler;
import com.elrorio.inet.LogoutEvent;
import com.elrorio.inet.LogoutHandler;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class LoginEventHandler implements ConnectionHandler2, LoginHandler, LogoutHandler {
    
    private final MftDomain server;
    
    static Class eventClass1;
    static Class eventClass2;
    public static int instanceCount;
    /**
     * Index 0 is the session option key for the Account, and indices 1 and 2 are the class names
     * bound in handle(RequestEvent).
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };
    
    public LoginEventHandler(MftDomain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(RequestEvent re) {
        Session s = re.getSession();
        s.bind((eventClass1 == null) ? (eventClass1 = loadClass(strings[1])) : eventClass1, this);
        s.bind((eventClass2 == null) ? (eventClass2 = loadClass(strings[2])) : eventClass2, this);
    }

    public void handle(LoginResultEvent le) {
        // A context that is not a Session throws ClassCastException here, before any event fires.
        Session s = (Session)le.getContext();
        new UserLoginEvent(server, s, le.getLogin(), le.getStatus()).fire();
    }

    public void onLogout(LogoutEvent le) {
        Session s = (Session)le.getContext();
        // The logout login comes from the session's stored Account, not from the event, and is
        // null when none is stored.
        new UserLogoutEvent(server, s, getLoginName(s)).fire();
    }

    private String getLoginName(Session s) {
        Account a = (Account)s.getOption(strings[0]);
        return (a != null) ? a.getLogin() : null;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Rethrows a missing class as NoClassDefFoundError with the original exception
            // attached as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
    
    /**
     * Only a one-char input is pre-XORed, with the fifth key.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'f');
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys picked by index mod 5, so index 4 takes the
     * last key, and interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ 'R');
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ ';');
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ '|');
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 'V');
                break;
            default:
                chars[i] = (char)(chars[i] ^ 'f');
                break;
            }
        }
        return new String(chars).intern();
    }
}
