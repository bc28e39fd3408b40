package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserSessionTracker implements UserLoginEvent.Handler, UserLogoutEvent.Handler {

    private final Map sessionsByUser;

    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    public UserSessionTracker(EventContext eventContext) {
        this.sessionsByUser = new HashMap();
        eventContext.bind(ManagementServer.eventListenerClass == null
                ? (ManagementServer.eventListenerClass = ManagementServer.classForName(strings[1]))
                : ManagementServer.eventListenerClass, this);
        eventContext.bind(ManagementServer.sessionListenerClass == null
                ? (ManagementServer.sessionListenerClass = ManagementServer.classForName(strings[0]))
                : ManagementServer.sessionListenerClass, this);
    }

    public void handle(UserLoginEvent userLoginEvent) {
        synchronized (sessionsByUser) {
            String user = userLoginEvent.getUsername();
            List sessions = (List) sessionsByUser.get(user);
            if (sessions == null) {
                sessions = new ArrayList();
                sessionsByUser.put(user, sessions);
            }
            sessions.add(userLoginEvent.getSession());
        }
    }

    public void handle(UserLogoutEvent userLogoutEvent) {
        synchronized (sessionsByUser) {
            String user = userLogoutEvent.getUsername();
            List sessions = (List) sessionsByUser.get(user);
            if (sessions != null) {
                sessions.remove(userLogoutEvent.getSession());
                if (sessions.size() == 0) {
                    sessionsByUser.remove(user);
                }
            }
        }
    }

    public void removeSessions(String profile) {
        boolean breakLoops = ControlFlags.breakLoops;
        synchronized (sessionsByUser) {
            List sessions = (List) sessionsByUser.remove(profile);
            if (sessions == null) {
                return;
            }
            for (int i = 0, sessionsSize = sessions.size(); i < sessionsSize; i++) {
                final Session session = (Session) sessions.get(i);
                session.disconnect();
                if (breakLoops) {
                    break;
                }
            }
        }
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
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
        return new String(chars).intern();
    }
}
