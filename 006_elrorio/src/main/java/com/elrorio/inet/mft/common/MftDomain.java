/*
 * A named event context for one MFT domain, holding a settable path, a started flag and a daemon
 * timer that runs a DomainTimerTask once a minute. When created inside another context, it
 * registers itself there for two event classes and answers a DomainLookup whose name matches its
 * own. start and stop act only when the state really changes, and they fire the matching event.
 * destroy stops the domain, cancels the timer, announces the destruction to the enclosing context
 * and then removes its bindings.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MftDomain extends CommonEventContext implements Destroyable, LookupHandler, Visitable {

    /**
     * 1000 * 60 = 60000 ms. The timer waits one minute before its first run and then repeats every
     * minute.
     */
    private static final long scheduleIntervalMillis = 1000 * 60;

    private String path;

    private boolean started;

    private final Timer timer;

    private final Logger logger;
    
    // constructors

    public MftDomain(String name, String path) {
        // With no enclosing context, the domain registers nowhere, and destroy fires no
        // DomainDestroyedEvent.
        this(null, name, path);
    }

    public MftDomain(EventContext context, String name, String path) {
        super(context, name);

        Assert.notNull(path);
        this.path = path;

        // Binding only happens when the superclass kept a non-null enclosing context.
        if (enclosedContext != null) {
            enclosedContext.bind(contextClass == null ? (contextClass = loadClass(decodedStrings[0])) : contextClass, this);
            enclosedContext.bind(domainClass == null ? (domainClass = loadClass(decodedStrings[1])) : domainClass, this);
        }

        // A daemon timer does not keep the JVM alive. Its thread still runs until destroy cancels
        // it.
        timer = new Timer(true);
        timer.schedule(new DomainTimerTask(this), scheduleIntervalMillis, scheduleIntervalMillis);

        logger = Logger.getLogger(decodedStrings[2]);
        logger.log(Level.INFO, new StringBuffer().append(decodedStrings[4]).append(this.name).append(decodedStrings[3]).toString());
    }

    // accessors

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    public AbstractMftComponent[] getEntries() {
        // Builds a new collection on each call, so the array is a snapshot of the components found
        // at that moment.
        return new ComponentCollector(this).collect().getComponents();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        // Guarded so that calling start twice fires DomainStartedEvent only once. stop follows the
        // same rule for DomainStoppedEvent.
        if (!started) {
            started = true;
            new DomainStartedEvent(this).fire();
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            new DomainStoppedEvent(this).fire();
        }
    }

    // dispatching

    public void dispatch(DomainLookup lookup) {
        // The lookup receives this domain only when its name equals this domain's name exactly.
        // Any other name leaves the lookup unchanged.
        if (name.equals(lookup.getName())) {
            lookup.setDomain(this);
        }
    }

    // visitor

    public void accept(DomainVisitor visitor) {
        visitor.visit(this);
    }

    // lifecycle

    public void destroy() {
        // Stopping first means listeners see DomainStoppedEvent before the timer ends and before
        // the destroyed event.
        stop();
        timer.cancel();

        if (enclosedContext != null) {
            // The destroyed event is fired while the domain is still bound, and the bindings are
            // removed only afterwards.
            new DomainDestroyedEvent(enclosedContext, this).fire();

            enclosedContext.unbind(contextClass == null ? (contextClass = loadClass(decodedStrings[0])) : contextClass, this);
            enclosedContext.unbind(domainClass == null ? (domainClass = loadClass(decodedStrings[1])) : domainClass, this);
        }
    }

    // object overrides

    public String toString() {
        return name;
    }

    // class loading hook

    static Class loadClass(String name) {
        // A missing class becomes a NoClassDefFoundError with the original exception as its cause.
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // decoding of the obfuscated string constants
    private static char[] xor(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x1b;
        }

        return c;
    }

    /**
     * XORs each character in place with one of five keys chosen by index modulo 5 and returns the
     * interned string.
     */
    private static String decode(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 0x58;
                    break;
                case 1:
                    c[i] ^= 0x64;
                    break;
                case 2:
                    c[i] ^= 0x7e;
                    break;
                case 3:
                    c[i] ^= 0x4b;
                    break;
                default:
                    c[i] ^= 0x1b;
                    break;
            }
        }

        return new String(c).intern();
    }

    private static final String[] decodedStrings = {
            decode(xor("")), // 00
                                                                        decode(xor("")), // 01
                                                                        decode(xor("")), // 02
                                                                        decode(xor("")), // 03
                                                                        decode(xor("")), // 04
    };

    // statics

    static Class contextClass;
    /**
     * Cached results of loadClass, filled on first use by the bind and unbind calls.
     */
    static Class domainClass;

    public static int activeCount;

}
