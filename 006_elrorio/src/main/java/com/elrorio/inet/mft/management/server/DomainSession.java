package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in sessions of a domain by user (from the domain's UserLoginEvent/UserLogoutEvent), so that
 * a user can be kicked (KickUserMsg): disconnect(login) closes all of that user's sessions.
 * (002 calls it UserSessionTracker.)
 */
public class DomainSession implements UserLoginEvent.Handler, UserLogoutEvent.Handler {

    private final Map sessionsByUser = new HashMap();

    public DomainSession(EventContext domain) {
        domain.bind(UserLoginEvent.class, this);
        domain.bind(UserLogoutEvent.class, this);
    }

    public void handle(UserLoginEvent event) {
        if (!event.isSuccess() || event.getSession() == null) {
            return;
        }
        synchronized (sessionsByUser) {
            List sessions = (List) sessionsByUser.get(event.getUsername());
            if (sessions == null) {
                sessions = new ArrayList();
                sessionsByUser.put(event.getUsername(), sessions);
            }
            sessions.add(event.getSession());
        }
    }

    public void handle(UserLogoutEvent event) {
        synchronized (sessionsByUser) {
            List sessions = (List) sessionsByUser.get(event.getUsername());
            if (sessions != null) {
                sessions.remove(event.getSession());
                if (sessions.isEmpty()) {
                    sessionsByUser.remove(event.getUsername());
                }
            }
        }
    }

    /** Closes every session of the user. */
    public void disconnect(String login) {
        List sessions;
        synchronized (sessionsByUser) {
            sessions = (List) sessionsByUser.remove(login);
        }
        if (sessions == null) {
            return;
        }
        for (int i = 0; i < sessions.size(); i++) {
            ((Session) sessions.get(i)).close();
        }
    }
}
