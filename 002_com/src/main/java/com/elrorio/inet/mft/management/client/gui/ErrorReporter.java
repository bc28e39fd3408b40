/*
 * Turns ErrorEvents on a context into user feedback. Once constructed, the reporter is bound as
 * the handler for an event class resolved by name. Each handled error is logged as a warning,
 * posted as a StatusEvent and shown in a notification. destroy removes the same binding, so an
 * instance stops receiving errors only after it is destroyed. The event class is cached in a
 * static field shared by all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorReporter implements Destroyable, ErrorEvent.Handler {

    private final EventContext context;

    private final Logger logger;

    public ErrorReporter(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The logger name comes from the second stored string and the bound class from the first.
        logger = Logger.getLogger(encodedStrings[1]);
        EventContext target = this.context;
        Class boundClass = eventClass;
        if(boundClass == null) eventClass = boundClass = classForName(encodedStrings[0]);
        target.bind(boundClass, this);
    }

    public void handle(ErrorEvent event) {
        Throwable error = event.getError();
        logger.log(Level.WARNING, "", error);
        // An error without a message falls back to a localized resource text, so the status line
        // and the notification get that text instead of null.
        String message = null == error.getMessage() ? (new StringResource(context, fallbackMessageKey)).toString() : error.getMessage();
        (new StatusEvent(context, message)).fire();
        (new Notification(context, notificationTitleKey, message)).show();
    }

    public void destroy() {
        EventContext target = context;
        Class boundClass = eventClass;
        // Resolves the class the same way the constructor does, so unbind targets the class that
        // was bound.
        if(boundClass == null) eventClass = boundClass = classForName(encodedStrings[0]);
        target.unbind(boundClass, this);
    }

    static Class classForName(String string) {        try {
            return Class.forName(string);
        } catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }
    
    static Class eventClass;
    
	private static final String encodedStrings[];

    private static final String notificationTitleKey;

    private static final String fallbackMessageKey;

    static {
        // These two keys are decoded before the stored-name array. All of them are ready before
        // any constructor or handler runs, because static initialization completes first.
        notificationTitleKey = decodeString(prepareChars(""));
        fallbackMessageKey = decodeString(prepareChars(""));
        String encodedStringArray[] = new String[2];
        encodedStringArray[0] = decodeString(prepareChars(""));
        encodedStringArray[1] = decodeString(prepareChars(""));
        encodedStrings = encodedStringArray;
    }

    private static char[] prepareChars(String string) {
        char ac[] = string.toCharArray();
        if(ac.length == 1) ac[0] ^= 0x48;
        return ac;
    }

    // Decodes an XOR-obfuscated string using a five-character key cycle
    private static String decodeString(char ac[]) {
        int len = ac.length;
        char[] chars = ac;
        for(int j = 0; j < len; j++) {
            int key;
            switch(j % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        return (new String(chars)).intern();
    }

}
