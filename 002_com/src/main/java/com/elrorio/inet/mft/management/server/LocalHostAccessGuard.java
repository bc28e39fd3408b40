/*
 * Decides whether a host access check targets this machine. The host name is resolved to all of
 * its addresses, and the check passes only if one of them is an address of a local network
 * interface. Otherwise, or when resolving or listing interfaces throws, the check is marked denied
 * with a PermissionException. A check without a host name is left alone. The constructor binds the
 * guard to the event context under a lazily loaded class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalHostAccessGuard {

    /**
     * eventContext must not be null; Assert.notNull rejects it before the field is set or anything
     * is bound.
     */
    public LocalHostAccessGuard(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        logger = Logger.getLogger(encryptedStrings[3]);
        this.eventContext.bind(resolve(0), this);
    }

    /**
     * The check is only ever changed by a denial; returning without setting anything leaves it as
     * it arrived.
     */
    public void checkAccess(HostAccessCheck hostAccessCheck) {
        int flag = HostAccessCheck.debugFlag;
        String hostName = hostAccessCheck.getAddress().getHost();
        // With no host name there is nothing to resolve, so the check is never denied here.
        if (hostName == null) {
            return;
        }
        try {
            // An unknown host makes getAllByName throw UnknownHostException, which the catch below
            // turns into a denial.
            List addresses = Arrays.asList(InetAddress.getAllByName(hostName));
            // Allowed only when the host resolves to an address of a local network interface.
            boolean allowed = false;
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements() && !allowed) {
                NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                Enumeration inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements() && !allowed) {
                    InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                    // InetAddress.equals compares address bytes, so an interface address matches a
                    // resolved one of the same value even though they are different objects.
                    allowed = addresses.contains(inetAddress);
                    if (flag != 0) {
                        break;
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
            if (!allowed) {
                hostAccessCheck.setDenied(new PermissionException(encryptedStrings[1]));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, encryptedStrings[0]);
            hostAccessCheck.setDenied(new PermissionException(e.getMessage(), e));
        }
    }

    /**
     * Needed only by the constructor for binding, but kept for the guard's lifetime.
     */
    private final EventContext eventContext;

    private final Logger logger;

    static Class bindType;

    /**
     * Only index 0 is known; any other index returns null.
     */
    private static Class resolve(int i) {
        switch (i) {
            case 0:
                if (bindType == null) {
                    bindType = LocalHostAccessGuard.loadClass(encryptedStrings[2]);
                }
                return bindType;
        }
        return null;
    }

    private static final String[] encryptedStrings = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
    };

    /**
     * Only a one-char input has its single char XORed with 111; longer inputs pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] ^= 111;
        }
        return data;
    }

    // XORs each char with a repeating five-value key.
    private static String decryptString(char[] data) {
        // Key index is i % 5; for example, position 3 uses 118 and position 9 uses 111.
        for (int i = 0, l = data.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 53;
                    break;
                case 1:
                    data[i] ^= 80;
                    break;
                case 2:
                    data[i] ^= 56;
                    break;
                case 3:
                    data[i] ^= 118;
                    break;
                default:
                    data[i] ^= 111;
                    break;
            }
        }
        return new String(data).intern();
    }

    /**
     * The ClassNotFoundException becomes the cause of a NoClassDefFoundError, so an Error rather
     * than an Exception reaches the caller.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError fatal = new NoClassDefFoundError();
            throw (NoClassDefFoundError) fatal.initCause(e);
        }
    }
}
