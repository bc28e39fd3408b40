/*
 * Tracks the open sessions of each user of a domain and closes them on request. The constructor
 * binds the instance to the event context under two handler classes, which are looked up by name
 * once and cached in static fields. Login events add the event's session to the user's list.
 * Logout events remove it and drop the list once it is empty. disconnect() takes a user's whole
 * list out of the map and closes its sessions. Each of the three methods locks the map, so their
 * changes to it do not interleave.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainSession implements UserLoginEvent.Handler, UserLogoutEvent.Handler {

    /**
     * Maps a user name to a List of Session objects. A user with no session has no key at all,
     * never an empty list.
     */
    private final Map sessionsByUser;

    /**
     * Class names for the two bind calls, built once when the class loads by passing each literal
     * through toChars and then decode.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    /**
     * Filled on the first constructor call; later instances reuse the cached class and skip the
     * lookup.
     */
    static Class eventListenerClass;
    static Class sessionListenerClass;

    public DomainSession(EventContext eventContext) {
        this.sessionsByUser = new HashMap();
        eventContext.bind(eventListenerClass == null
                ? (eventListenerClass = classForName(strings[1]))
                : eventListenerClass, this);
        eventContext.bind(sessionListenerClass == null
                ? (sessionListenerClass = classForName(strings[0]))
                : sessionListenerClass, this);
    }

    public void handle(UserLoginEvent userLoginEvent) {
        synchronized (sessionsByUser) {
            String user = userLoginEvent.getUsername();
            List sessions = (List) sessionsByUser.get(user);
            if (sessions == null) {
                sessions = new ArrayList();
                sessionsByUser.put(user, sessions);
            }
            // List allows duplicates, so a session reported twice is stored twice and needs two
            // logouts to be removed.
            sessions.add(userLoginEvent.getSession());
        }
    }

    public void handle(UserLogoutEvent userLogoutEvent) {
        synchronized (sessionsByUser) {
            String user = userLogoutEvent.getUsername();
            List sessions = (List) sessionsByUser.get(user);
            if (sessions != null) {
                // List.remove(Object) drops only the first matching entry; a session not in the
                // list leaves it unchanged.
                sessions.remove(userLogoutEvent.getSession());
                if (sessions.size() == 0) {
                    sessionsByUser.remove(user);
                }
            }
        }
    }

    public void disconnect(String profile) {
        boolean breakLoops = ServerFlags.breakAfterSingleEntry;
        synchronized (sessionsByUser) {
            // The list leaves the map before any session closes, so a logout for this user handled
            // during the loop finds no list and does nothing.
            List sessions = (List) sessionsByUser.remove(profile);
            if (sessions == null) {
                return;
            }
            for (int i = 0, sessionsSize = sessions.size(); i < sessionsSize; i++) {
                final Session session = (Session) sessions.get(i);
                session.close();
                // With ServerFlags.breakAfterSingleEntry set, only the first session of the list
                // is closed.
                if (breakLoops) {
                    break;
                }
            }
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an Error that keeps it as the cause, so the
            // constructor does not have to declare it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character array is changed, by an XOR with 0x12; empty and longer inputs pass
        // through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The characters are XORed in place, so the array passed in is changed. Interning makes
        // equal decoded results share one String instance.
        return new String(chars).intern();
    }
}
