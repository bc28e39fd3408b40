/*
 * Blocks permission requests that concern authentication services. On each request it loads the
 * current set of authentication service classes, and only when the requested class is one of them
 * does it ask the request for a handler of each class. A handler that is found causes a denial
 * whose message includes the request's server context. The filter binds itself to the event
 * context when it is built, under a lazily loaded class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AccessFilter;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class ServiceAccessFilter implements AccessFilter, PermissionRequestHandler {

    public ServiceAccessFilter(EventContext eventContext) {
        // A null eventContext is rejected before the field is set or anything is bound.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(resolve(0), this);
    }

    public void handlePermission(ServicePermissionRequest request) {
        int flag = PermissionChecker.debugFlag;
        // A new AuthenticationServiceLoader is created and loaded on every call; nothing is cached
        // between requests.
        Class[] services = (new AuthenticationServiceLoader(eventContext)).load().getServiceClasses();
        int i = 0;
        // Finder returns null when no element equals the requested class. For example, a request
        // for a class not in services returns here with no denial set.
        if ((new Finder(new EqualityCriterion(request.getServiceClass()))).find(services) == null) {
            return;
        }

        // Walks the service classes in order, asking the request for a handler of each. setDenied
        // may be called more than once if several handlers are found.
        while (i < services.length) {
            ServiceHandler handler = request.findHandler(services[i]);
            if (handler != null) {
                request.setDenied(new PermissionException(encryptedStrings[1] + request.getServerContext() + ""));
            }
            i++;
            if (flag != 0) {
                break;
            }
        }
        if (Event.debugMode) {
            flag++;
            PermissionChecker.debugFlag = flag;
        }
    }

    /**
     * Used for binding and for each service loader built in handlePermission.
     */
    private final EventContext eventContext;

    static Class bindType;

    /**
     * Only index 0 is known; any other index returns null.
     */
    private static Class resolve(int i) {
        switch (i) {
            case 0:
                if (bindType == null) {
                    bindType = ServiceAccessFilter.loadClass(encryptedStrings[0]);
                }
                return bindType;
        }
        return null;
    }

    /**
     * Slot 0 names the bind class; slot 1 starts the denial message.
     */
    private static final String[] encryptedStrings = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
    };

    /**
     * Only a one-char input has its single char XORed with 82; longer inputs pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] ^= 82;
        }
        return data;
    }

    // XORs each char with a repeating five-value key.
    private static String decryptString(char[] data) {
        // Key index is i % 5; for example, position 5 wraps back to 56.
        for (int i = 0, l = data.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 56;
                    break;
                case 1:
                    data[i] ^= 26;
                    break;
                case 2:
                    data[i] ^= 64;
                    break;
                case 3:
                    data[i] ^= 84;
                    break;
                default:
                    data[i] ^= 82;
                    break;
            }
        }
        return new String(data).intern();
    }

    /**
     * The ClassNotFoundException becomes the cause of a NoClassDefFoundError, so a missing class
     * fails the constructor with an Error.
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
