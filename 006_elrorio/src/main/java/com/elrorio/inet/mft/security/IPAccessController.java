package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionDeniedException;
import com.elrorio.inet.ConnectionRequest;
import com.elrorio.inet.ftp.ConnectionValidator;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * The IP access controller is used to restrict access to the MFT server based on an ordered list
 * of IP access rules.
 * <p>
 * When a connection is established with this controller, the remote connection's IP address is
 * matched against each rule in order until a matching rule is found; that rule decides whether
 * access is allowed. If no rule matches, access is denied.
 *
 * @see #getRules
 * @see #isAllowed
 */
public class IPAccessController extends AbstractMftComponent implements ConnectionRequest.Handler, ConnectionValidator.Handler, AccountStoreListener, SecurityEventListener, AccessRulesWriter.Handler {
    /**
     * Creates a new instance of the class.
     *
     * @param domain  the component's domain.
     * @param entries the entries defining the hosts allowed and denied access.
     */
    public IPAccessController(EventContext domain, IPAccessRule[] entries) {
        super(domain);
        Assert.notNull(entries);
        rules = new ArrayList(Arrays.asList(entries));
        logger.log(Level.INFO, encryptedStrings[5] + context);
        bindEvents();
    }

    /**
     * Returns an array of the controller's rules defining the hosts allowed and denied access.
     * <p>
     * Any IP address that does not match an existing rule will be rejected.
     *
     * @return the rules.
     */
    public synchronized IPAccessRule[] getRules() {
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    /**
     * Handles connection requests.
     *
     * @param request the connection request.
     * @see #isAllowed
     */
    public void onConnection(ConnectionRequest request) {
        if (!isAllowed(request.getAddress())) {
            request.setDenied(new ConnectionDeniedException());
        }
    }

    /**
     * Handles IP validation of connections.
     *
     * @param validator the IP address validator.
     * @see #isAllowed
     */
    public void onConnectionValidation(ConnectionValidator validator) {
        if (!isAllowed(validator.getConnection().getRemoteAddress())) {
            validator.setDenied(new ConnectionDeniedException());
        }
    }

    /**
     * Supplies the current rules to the given query.
     *
     * @param event the rules query.
     */
    public void onAccountStoreChanged(AccessRulesReader event) {
        event.setRules(getRules());
    }

    /**
     * Replaces the rules with the given ones and fires an IPAccessRulesUpdatedEvent.
     *
     * @param event the rule update event.
     */
    public void handleRulesUpdate(AccessRulesWriter event) {
        IPAccessRule[] newRules = event.getRules();
        synchronized (this) {
            rules.clear();
            rules.addAll(Arrays.asList(newRules));
        }
        new IPAccessRulesUpdatedEvent(context, getRules()).fire();
        event.setHandled();
    }

    /**
     * Adds the given rule at the front of the list unless it is already present, and fires an
     * IPAccessRulesUpdatedEvent if it was added.
     *
     * @param event the event.
     */
    public void onSecurityEvent(AddIPAccessRuleOperation event) {
        IPAccessRule rule = event.getRule();
        boolean added = false;
        synchronized (this) {
            if (!rules.contains(rule)) {
                rules.add(0, rule);
                added = true;
            }
        }
        if (added) {
            new IPAccessRulesUpdatedEvent(context, getRules()).fire();
        }
        event.setHandled();
    }

    /**
     * Registers the controller for security related events.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();

        context.bind(loginEventClass == null ? (loginEventClass = loadClass(encryptedStrings[2])) : loginEventClass, this);
        context.bind(connectionEventClass == null ? (connectionEventClass = loadClass(encryptedStrings[3])) : connectionEventClass, this);
        context.bind(requestEventClass == null ? (requestEventClass = loadClass(encryptedStrings[1])) : requestEventClass, this);
        context.bind(rulesUpdateEventClass == null ? (rulesUpdateEventClass = loadClass(encryptedStrings[0])) : rulesUpdateEventClass, this);
        context.bind(ruleAddEventClass == null ? (ruleAddEventClass = loadClass(encryptedStrings[4])) : ruleAddEventClass, this);
    }

    /**
     * Removes the controller's listeners.
     */
    protected synchronized void unbindEvents() {
        context.unbind(loginEventClass == null ? (loginEventClass = loadClass(encryptedStrings[2])) : loginEventClass, this);
        context.unbind(connectionEventClass == null ? (connectionEventClass = loadClass(encryptedStrings[3])) : connectionEventClass, this);
        context.unbind(requestEventClass == null ? (requestEventClass = loadClass(encryptedStrings[1])) : requestEventClass, this);
        context.unbind(rulesUpdateEventClass == null ? (rulesUpdateEventClass = loadClass(encryptedStrings[0])) : rulesUpdateEventClass, this);
        context.unbind(ruleAddEventClass == null ? (ruleAddEventClass = loadClass(encryptedStrings[4])) : ruleAddEventClass, this);
        super.unbindEvents();
    }

    private synchronized boolean isAllowed(String address) {
        int counter = IPAccessRule.counter;
        String ip = InetTools.getIP(address);
        for (int i = 0, count = rules.size(); i < count; i++) {
            IPAccessRule rule = (IPAccessRule) rules.get(i);
            if (rule.matches(ip)) {
                return rule.isAllowed();
            }

            if (counter != 0) {
                break;
            }
        }
        return false;
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    private static char[] xorChars(String input) {
        char[] result = input.toCharArray();

        if (result.length == 1) {
            result[0] ^= 5;
        }

        return result;
    }

    private static String decodeString(char[] data) {
        char[] buffer = data;

        for (int i = 0, xorVal; (xorVal = buffer.length) > i; i++) {
            char c = buffer[i];

            switch (i % 5) {
                case 0:
                    xorVal = 17;
                    break;

                case 1:
                    xorVal = 15;
                    break;

                case 2:
                    xorVal = 88;
                    break;

                case 3:
                    xorVal = 113;
                    break;

                default:
                    xorVal = 5;
                    break;
            }

            buffer[i] = (char) (c ^ xorVal);
        }

        return new String(buffer).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    static Class loginEventClass, connectionEventClass, requestEventClass, rulesUpdateEventClass, ruleAddEventClass;

    private final List rules;

    private static final String[] encryptedStrings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars(""))
    };
}
