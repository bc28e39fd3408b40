/*
 * Access-check component that denies upload permission checks once the request's count reaches a
 * fixed non-negative threshold. The constructor validates the threshold, logs, and registers the
 * instance with the domain context for one event class. That class is loaded by name on first use
 * and cached in a static field shared by all instances. unbindEvents undoes bindEvents in reverse
 * order. handle flags the request by attaching a WriteAccessException instead of throwing.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.vfs.AccessCheckHandler;
import com.elrorio.inet.vfs.UploadPermissionCheck;
import com.elrorio.inet.vfs.WriteAccessException;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;

import java.util.logging.Level;

/**
 * Denies a request whose level is not lower than a configurable maximum level number.
 */
public class MaxLevelDenialHandler extends AbstractMftComponent implements AccessCheckHandler {

    private final int level;

    static Class handledEventClass;

    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    public MaxLevelDenialHandler(MftDomain domain, int level) {
        super(domain);
        // A zero threshold is allowed and denies any request whose count is zero or more.
        Assert.greaterOrEqual(level, 0L, strings[1]);
        this.level = level;

        logger.log(Level.INFO, strings[0] + context);
        bindEvents();
    }

    public int getLevel() {
        return level;
    }

    public void handle(UploadPermissionCheck request) {
        // Example: level 3 allows counts 0, 1 and 2 and denies 3 or more; callers must inspect the
        // request for the result.
        if (request.getCount() >= level) {
            request.setDenied(new WriteAccessException());
        }
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(handledEventClass == null ? (handledEventClass = loadClass(strings[2])) : handledEventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(handledEventClass == null ? (handledEventClass = loadClass(strings[2])) : handledEventClass, this);
        super.unbindEvents();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an unchecked error that keeps it as cause, so binding
            // needs no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes a string constant of this class
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra mask; longer input reaches decode
            // unchanged.
            chars[0] ^= 0x19;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index modulo 5, so index 7 uses the same key as index 2.
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
