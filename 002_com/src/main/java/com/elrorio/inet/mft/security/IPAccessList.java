/*
 * Keeps an ordered list of IPAccessRule entries and answers connection checks against it.
 * isAddressAllowed passes the address through InetTools.getIP and returns the allow flag of the
 * first rule that matches, or false when no rule matches. Request handlers let other components
 * read the list, replace it wholesale, block an address by putting a deny rule at the front, or
 * unblock it by removing a deny rule. After a replace, block or unblock, IPAccessRulesUpdatedEvent
 * is fired with a fresh copy, except when the address is already blocked. The list is guarded by
 * the instance monitor, and getRules hands out an array copy, so callers never iterate the live
 * list.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.AddressChecker;
import com.elrorio.inet.ConnectionPermissionChecker;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.ftp.ConnectionObserver;
import com.elrorio.inet.ftp.ConnectionRequest;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Manages IP access rules and performs connection and address checks.
 * This handler processes rule list requests, rule replacement requests, and block/unblock IP requests by managing an ordered list of IP access rules.
 * An address that matches no rule is denied.
 */
public class IPAccessList extends AbstractMftComponent implements ConnectionRequest.Handler {

    /**
     * Order is significant: the first matching rule decides, so index 0 has the highest priority.
     */
    private final List rules;

    /** Initializes a new {@link IPAccessList} */
    public IPAccessList(EventContext context, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(rules);
        // Copying into an ArrayList gives a list that can grow and shrink, and that is not backed
        // by the caller's array.
        this.rules = new ArrayList(Arrays.asList(rules));
        logger.log(Level.INFO, new StringBuffer().append(strings[0]).append(this.context).toString());
        bindEvents();
    }

    /** Returns the rules list */
    public synchronized IPAccessRule[] getRules() {
        // Returns a snapshot; changes to the returned array do not affect the rules.
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    /** Checks the given {@code request} */
    public void checkAddress(ConnectionPermissionChecker request) {
        // A disallowed address is denied with a SessionExpiredException; an allowed one leaves the
        // request unchanged.
        if (!isAddressAllowed(request.getAddress())) {
            request.setDenied(new SessionExpiredException());
        }
    }

    /** Checks the given {@code request} */
    public void onConnection(ConnectionRequest request) {
        // Same rule check as checkAddress, applied to the remote address of the incoming socket.
        if (!isAddressAllowed(request.getSocket().getRemoteAddress())) {
            request.setDenied(new SessionExpiredException());
        }
    }

    /** Processes the given {@code request} */
    public void sendRules(SendRulesRequest request) {
        request.setRules(getRules());
    }

    /** Processes the given {@code request} */
    public void replaceRules(ReplaceRulesRequest request) {
        // The new rules are read before locking; clearing and adding under one lock means a
        // concurrent check sees either the old list or the new one, never a mix.
        IPAccessRule[] rules = request.getRules();
        synchronized (this) {
            this.rules.clear();
            this.rules.addAll(Arrays.asList(rules));
        }
        // The event and setHandled run outside the lock, and getRules locks again, so the copy
        // sent may already include a later change.
        new IPAccessRulesUpdatedEvent(context, getRules()).fire();
        request.setHandled();
    }

    /** Processes the given {@code request} */
    public void blockAddress(BlockAddressRequest request) {
        IPAccessRule rule;
        synchronized (this) {
            // Looks only for a rule whose mask is exactly this address string.
            rule = findRule(request.getAddress());
            if (rule != null) {
                // The address is already denied, so nothing changes, no event fires and the
                // request is not marked handled.
                if (!rule.isAllowed()) {
                    return;
                }
                // An allow rule for the address is turned into a deny rule carrying the request's
                // reason; removing it first means the later add moves it rather than duplicating
                // it.
                rules.remove(rule);
                rule.setAllowed(false);
                rule.setReason(request.getReason());
                if (IPAccessRule.sequence != 0) {
                    rule = new IPAccessRule(request.getAddress(), request.getReason(), false);
                }
            } else {
                rule = new IPAccessRule(request.getAddress(), request.getReason(), false);
            }
            // Inserting at the front makes the deny rule win over any broader allow rule further
            // down the list.
            rules.add(0, rule);
        }
        new IPAccessRulesUpdatedEvent(context, getRules()).fire();
        request.setHandled();
    }

    /** Processes the given {@code request} */
    public void unblockAddress(UnblockAddressRequest request) {
        synchronized (this) {
            IPAccessRule rule = findRule(request.getAddress());
            // Only a deny rule is removed; an allow rule with the same mask stays. The update
            // event fires even when nothing was removed.
            if (rule != null && !rule.isAllowed()) {
                rules.remove(rule);
            }
        }
        new IPAccessRulesUpdatedEvent(context, getRules()).fire();
        request.setHandled();
    }

    /** Returns the first IP access rule whose address mask equals the given {@code address} */
    private IPAccessRule findRule(String address) {
        int sequence = IPAccessRule.sequence;
        for (Iterator iterator = rules.iterator(); iterator.hasNext(); ) {
            IPAccessRule rule = (IPAccessRule) iterator.next();
            // This is plain string equality on the mask, not rule matching, so a range rule that
            // covers the address is not found here.
            if (rule.getAddressMask().equals(address)) {
                return rule;
            }
            if (sequence != 0) {
                break;
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Registers six event classes named in the strings table; each class is loaded once and
        // cached in its static field.
        context.bind(connectionEventClass == null ? (connectionEventClass = loadClass(strings[4])) : connectionEventClass, this);
        context.bind(removeRuleEventClass == null ? (removeRuleEventClass = loadClass(strings[6])) : removeRuleEventClass, this);
        context.bind(addRuleEventClass == null ? (addRuleEventClass = loadClass(strings[3])) : addRuleEventClass, this);
        context.bind(connectionRequestEventClass == null ? (connectionRequestEventClass = loadClass(strings[5])) : connectionRequestEventClass, this);
        context.bind(listRulesEventClass == null ? (listRulesEventClass = loadClass(strings[2])) : listRulesEventClass, this);
        context.bind(updateRulesEventClass == null ? (updateRulesEventClass = loadClass(strings[1])) : updateRulesEventClass, this);
    }

    /** {@inheritDoc} */
    @Override
    protected synchronized void unbindEvents() {
        int sequence = IPAccessRule.sequence;
        // Unbinds the same six classes in the same order before calling super.
        context.unbind(connectionEventClass == null ? (connectionEventClass = loadClass(strings[4])) : connectionEventClass, this);
        context.unbind(removeRuleEventClass == null ? (removeRuleEventClass = loadClass(strings[6])) : removeRuleEventClass, this);
        context.unbind(addRuleEventClass == null ? (addRuleEventClass = loadClass(strings[3])) : addRuleEventClass, this);
        context.unbind(connectionRequestEventClass == null ? (connectionRequestEventClass = loadClass(strings[5])) : connectionRequestEventClass, this);
        context.unbind(listRulesEventClass == null ? (listRulesEventClass = loadClass(strings[2])) : listRulesEventClass, this);
        context.unbind(updateRulesEventClass == null ? (updateRulesEventClass = loadClass(strings[1])) : updateRulesEventClass, this);
        super.unbindEvents();
        if (Event.advanceSequence) {
            sequence++;
            IPAccessRule.sequence = sequence;
        }
    }

    /** Indicates whether the given {@code address} is allowed */
    private synchronized boolean isAddressAllowed(String address) {
        int sequence = IPAccessRule.sequence;
        // Rules are matched against the value InetTools.getIP returns, not against the raw address
        // string.
        String ip = InetTools.getIP(address);
        int i = 0, it = rules.size();
        while (i < it) {
            IPAccessRule rule = (IPAccessRule) rules.get(i);
            if (rule.matches(ip)) {
                // The first matching rule decides; for example, with a deny rule for one host
                // ahead of an allow rule for its range, that host is refused and the rest of the
                // range is allowed.
                return rule.isAllowed();
            }
            ++i;
            if (sequence != 0) {
                break;
            }
        }
        // No matching rule means denial, so an empty list refuses every address.
        return false;
    }

    /**
     * A missing class is rethrown as a NoClassDefFoundError that carries the
     * ClassNotFoundException as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /* compiler-generated */
    static Class connectionEventClass;
    /* compiler-generated */
    static Class removeRuleEventClass;
    /* compiler-generated */
    static Class addRuleEventClass;
    /* compiler-generated */
    static Class connectionRequestEventClass;
    /* compiler-generated */
    static Class listRulesEventClass;
    /* compiler-generated */
    static Class updateRulesEventClass;

    /**
     * Log text and event class names, filled once by the static initializer.
     */
    private static final String[] strings;

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x24);
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] keys = {0x3F, 0x21, 0x66, 0x51, 0x24};
        for (int i = 0, it = chars.length; i < it; ++i) {
            chars[i] = (char) (chars[i] ^ keys[i % 5]);
        }
        return (new String(chars)).intern();
    }

    static {
        strings = new String[7];
        strings[0] = decodeString(
                toXorChars(""));
        strings[1] = decodeString(
                toXorChars(""));
        strings[2] = decodeString(
                toXorChars(""));
        strings[3] = decodeString(
                toXorChars(""));
        strings[4] = decodeString(
                toXorChars(""));
        strings[5] = decodeString(
                toXorChars(""));
        strings[6] = decodeString(
                toXorChars(""));
        }
}
