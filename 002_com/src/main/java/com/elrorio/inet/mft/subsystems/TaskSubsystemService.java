/*
 * Audit logger that queues each log record on a TaskExecutor as an AuditLogTask instead of writing
 * it inline, and that also handles requests. The constructor takes settings, options, target and
 * executor from a SubsystemSetup, starts the executor, logs an info line naming the domain and
 * binds its events; configure copies the same values back into a SubsystemConfiguration.
 * handleRequest calls settings.perform and marks the request handled or failed. A
 * DomainDestroyedEvent for its own domain makes it destroy itself, stopping the executor before
 * the base cleanup. Static accessors give other classes in the package its settings, domain and
 * logger.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.mft.audit.logging.AbstractAuditLogger;
import com.elrorio.inet.mft.audit.logging.Request;
import com.elrorio.inet.mft.audit.logging.RequestHandler;
import com.elrorio.inet.mft.common.DestroyableListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.LogRecord;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskSubsystemService extends AbstractAuditLogger
        implements DestroyableListener, RequestHandler {

    /**
     * Started in the constructor and stopped in destroy; configure hands this same executor to the
     * configuration.
     */
    private final TaskExecutor executor;
    private final EventListener2 settings;
    private final String target;
    /**
     * Binding key for the domain, loaded on first use and shared by every instance.
     */
    static Class contextEventClass;
    /**
     * Binding key for the enclosed context, loaded on first use and shared by every instance.
     */
    static Class enclosedContextEventClass;
    private static final String[] STRINGS = {decryptString(toScrambledChars("")),
            decryptString(toScrambledChars("")),
            decryptString(toScrambledChars("")),
            decryptString(toScrambledChars("")),
            decryptString(toScrambledChars(""))};

    public TaskSubsystemService(MftDomain domain, SubsystemSetup setup) throws Exception {
        super(domain, true);
        // Settings and options are wrapped together; configure later reads them back from this
        // wrapper.
        this.settings = new EventListener2(setup.getSettings(), setup.getOptions());
        this.target = setup.getTarget();
        this.executor = setup.getExecutor();
        // The executor runs before any event is bound, so it is already running once bindEvents
        // connects this logger.
        this.executor.start();
        logger.log(Level.INFO, new StringBuffer(STRINGS[1]).append(this.domain).toString());
        bindEvents();
    }

    public void configure(SubsystemConfiguration configuration) {
        configuration.setSettings(settings.getSettings());
        configuration.setOptions(settings.getOptions());
        configuration.setTarget(target);
        configuration.setExecutor(executor);
    }

    protected void writeEntry(LogRecord record) {
        // Returns as soon as the task is queued; the record is written later by the executor, not
        // on the caller's thread.
        executor.addTask(new AuditLogTask(this, target, record));
    }

    /**
     * Any exception from perform is caught and passed to setFailed, so nothing propagates to the
     * caller.
     */
    public void handleRequest(Request request) {
        try {
            settings.perform(Operation.REQUEST, STRINGS[0]);
            request.setHandled();
        } catch (Exception e) {
            request.setFailed(e);
        }
    }

    public void handle(DomainDestroyedEvent event) {
        // Compares by identity; destruction of any other domain is ignored.
        if (domain == event.getDomain()) {
            destroy();
        }
    }

    /**
     * The executor is stopped before super.destroy runs the base cleanup.
     */
    public void destroy() {
        if (executor != null) {
            executor.stop();
        }
        super.destroy();
    }

    public String toString() {
        return STRINGS[4];
    }

    /**
     * Base bindings come first, then the domain, then the enclosed context when there is one;
     * unbindEvents removes them in the reverse order.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(contextEventClass == null ? (contextEventClass = loadClass(STRINGS[2])) : contextEventClass, this);
        EventContext context = domain.getEnclosedContext();
        // Without an enclosed context only the domain binding is made.
        if (context != null) {
            context.bind(enclosedContextEventClass == null ? (enclosedContextEventClass = loadClass(STRINGS[3])) : enclosedContextEventClass, this);
        }
    }

    protected synchronized void unbindEvents() {
        domain.unbind(contextEventClass == null ? (contextEventClass = loadClass(STRINGS[2])) : contextEventClass, this);
        EventContext context = domain.getEnclosedContext();
        if (context != null) {
            context.unbind(enclosedContextEventClass == null ? (enclosedContextEventClass = loadClass(STRINGS[3])) : enclosedContextEventClass, this);
        }
        super.unbindEvents();
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps it as the
     * cause.
     */
    static Class loadClass(String c) {
        try {
            return Class.forName(c);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Static accessors reach private or inherited state for other classes in the package.
     */
    static EventListener2 settingsOf(TaskSubsystemService service) {
        return service.settings;
    }

    static EventContext contextOf(TaskSubsystemService service) {
        return service.domain;
    }

    static Logger loggerOf(TaskSubsystemService service) {
        return service.logger;
    }

    // Decodes the obfuscated string constants.
    private static String decryptString(char[] toChars) {
        // In-place XOR of each char with keys 56, 36, 96, 79, 55 chosen by index mod 5; index 5
        // wraps to 5 % 5 = 0, key 56.
        char[] chars = toChars;
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }


    /**
     * A one-char string is XORed with 0x37 before decryptString; other lengths pass through
     * unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

}
