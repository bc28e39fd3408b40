/*
 * Binds itself to the event context for an error event class loaded by name. For each error event
 * it logs the throwable at WARNING, fires a status event and shows a notification, all with the
 * same message. That message is the error's own text or, when that is null, a localized fallback.
 * destroy unbinds using the same class, so it must be called to stop the handler receiving events.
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

public class ErrorEventHandler implements Destroyable, ErrorEvent.Handler {

    private static final String notificationTitle = xorDecode(toXorChars(""));
    private static final String titleText = xorDecode(toXorChars(""));

    private final EventContext context;
    private final Logger logger;

    /**
     * Static cache shared by all instances, filled on first use by the constructor or destroy.
     */
    static Class eventClass;
	private static final String[] names = { xorDecode(toXorChars("")),
											xorDecode(toXorChars("")) };

    public ErrorEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        logger = Logger.getLogger(names[0]);
        this.context.bind((eventClass == null) ? (eventClass = loadClass(names[1])) : (eventClass), this);
    }

    public void handle(ErrorEvent event) {
        Throwable error = event.getError();
        // Logged with an empty message, so the log record carries only the throwable and its stack
        // trace.
        logger.log(Level.WARNING, "", error);

        // Falls back to localized text only when getMessage returns null; an empty message is
        // passed through as is.
        String message = error.getMessage() != null ? error.getMessage() : new StringResource(context, titleText).toString();
        new StatusEvent(context, message).fire();
        new Notification(context, notificationTitle, message).show();
    }

    public void destroy() {
        // Resolves the class the same way as the constructor, so unbinding matches the earlier
        // bind even if the cache was still empty.
        context.unbind((eventClass == null) ? (eventClass = loadClass(names[1])) : (eventClass), this);
    }
    

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as
     * its cause, so callers need no try block.
     */
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	private static String xorDecode(char[] cc) {
	  for (int i = 0, len = cc.length; i < len; i++) {
	final int c = i % 5;
		cc[i] ^= (c == 0 ? 127 : (c == 1 ? 117 : (c == 2 ? 18 : (c == 3 ? 59 : 35))));
	  }
	  return new String(cc).intern();
	}
	private static char[] toXorChars(String s) {
	  final char[] cc = s.toCharArray();
	  if (cc.length == 1) cc[0] ^= 35;
	  
	  return cc;
	}



}
