/*
 * Publishes domain events for command and reply traffic on a session, wrapping each payload in a
 * StringListPanel built from that session. handle(RequestEvent) binds this object under two
 * classes loaded by name. onReplySent then fires a ReplySentEvent for an IdentificationNotice's
 * reply, and onCommandReceived fires a CommandReceivedEvent for a ResponseWriter2's command. Each
 * event carries the MftDomain, the local and remote address and port of the session's connection,
 * and the login of the session's Account, or null.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.IdentificationNotice;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ResponseWriter2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class CommandReplyEventHandler implements ConnectionHandler2, IdentificationNotice.Handler, ResponseWriter2.Handler {
    
    private final MftDomain server;

    /**
     * Cached on first binding so later sessions reuse the loaded class.
     */
    static Class eventClass1;
    static Class eventClass2;
    /**
     * Indices 0 and 1 are the class names bound per session, and index 2 is the option key under
     * which the session keeps its Account.
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };
    
    public CommandReplyEventHandler(MftDomain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(RequestEvent re) {
        Session s = re.getSession();
        // Loads the class only while the field is still null; afterwards every request binds the
        // cached class.
        s.bind((eventClass1 == null) ? (eventClass1 = loadClass(strings[0])) : eventClass1, this);
        s.bind((eventClass2 == null) ? (eventClass2 = loadClass(strings[1])) : eventClass2, this);
    }

    public void onReplySent(IdentificationNotice re) {
        Session s = re.getSession();
        new ReplySentEvent(server, s.getConnection().getLocalAddress(), s.getConnection().getLocalPort(),
                             s.getConnection().getRemoteAddress(), s.getConnection().getRemotePort(), getLoginName(s),
                             new StringListPanel(s, re.getReply())).fire();
    }

    public void onCommandReceived(ResponseWriter2 cre) {
        // The shared toggle is read before the event fires, so the flip below is based on the
        // value at entry, even if firing changes the field meanwhile.
        boolean t = ConfiguredPassiveSocketService.eventToggle;
        Session s = cre.getSession();
        new CommandReceivedEvent(server, s.getConnection().getLocalAddress(), s.getConnection().getLocalPort(),
                                 s.getConnection().getRemoteAddress(), s.getConnection().getRemotePort(), getLoginName(s),
                                 new StringListPanel(s, cre.getCommand())).fire();
        // When Event.stateFlag is set, the toggle ends as the opposite of its entry value;
        // otherwise it keeps whatever value it now holds.
        if (Event.stateFlag) ConfiguredPassiveSocketService.eventToggle = !t;
    }

    private String getLoginName(Session s) {
        // A missing Account yields a null login in both events.
        Account a = (Account)s.getOption(strings[2]);
        return (a != null) ? a.getLogin() : null;
    }

    static Class loadClass(String c) {
        try {
            return Class.forName(c);
        } catch (ClassNotFoundException ex) {
            // Turns a missing class into NoClassDefFoundError, keeping the original exception as
            // its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
    
    /**
     * Only a one-char input is XORed here, with the same key decode uses at positions 4, 9, 14 and
     * so on.
     */
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ '&');
        }
        return c;
    }

    /**
     * XORs each char in place with one of five keys picked by index mod 5; for example, index 6
     * uses the second key. The result is interned.
     */
    private static String decode(char[] c) {
        for (int i = 0; i < c.length; i++) {
            switch (i % 5) {
            case 0:
                c[i] = (char)(c[i] ^ 'o');
                break;
            case 1:
                c[i] = (char)(c[i] ^ '\'');
                break;
            case 2:
                c[i] = (char)(c[i] ^ '\177');
                break;
            case 3:
                c[i] = (char)(c[i] ^ 'V');
                break;
            default:
                c[i] = (char)(c[i] ^ '&');
                break;
            }
        }
        return new String(c).intern();
    }
}
