/*
 * Denies reads whose offset reaches a fixed maximum file size. The filter registers itself with
 * the component's event registry for one event class. Each ReadOffsetEvent it receives is compared
 * with the limit and marked denied with a FileSizeExceededException when it has reached the limit.
 * The final limit is its only state, so handle needs no lock.
 */
package com.elrorio.inet.mft.security;


import com.elrorio.inet.vfs.ReadOffsetListener;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.FileSizeExceededException;
import com.elrorio.inet.vfs.ReadOffsetEvent;
import com.elrorio.inet.vfs.ReadOffsetHandler;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class MaxFileSizeFilter extends AbstractMftComponent implements ReadOffsetListener {

    private final long maxFileSize;

    public MaxFileSizeFilter(MftDomain domain, long maxFileSize) {
        super(domain);
        // The limit is checked against zero before it is stored.
        Assert.greaterOrEqual(maxFileSize, 0L, strings[1]);
        this.maxFileSize = maxFileSize;

        logger.log(Level.INFO, strings[0] + eventRegistry);

        // Called last so the limit is already stored when events start to arrive.
        bindEvents();
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void handle(ReadOffsetEvent readOffsetEvent) {
        // The bound is inclusive: with a limit of 1024, offset 1023 passes and offset 1024 is
        // denied, and a limit of 0 denies any offset of 0 or more.
        if (readOffsetEvent.getOffset() >= maxFileSize) {
            readOffsetEvent.setDenied(new FileSizeExceededException());
        }
    }

    /**
     * The parent binds first; unbindEvents removes this class's binding before it calls the
     * parent.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();

        // The event class named by strings[2] is loaded once and cached in the static boundClass.
        eventRegistry.bind(boundClass == null ? (boundClass = MaxFileSizeFilter.loadClass(strings[2])) : boundClass, this);
    }

    protected synchronized void unbindEvents() {
        eventRegistry.unbind(boundClass == null ? (boundClass = MaxFileSizeFilter.loadClass(strings[2])) : boundClass, this);

        super.unbindEvents();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError and rethrows it unchecked through
     * sneakyThrow.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static Class boundClass;

    private static final String[] strings = new String[]{xorDecode(toXorArray("")), xorDecode(toXorArray("")), xorDecode(toXorArray(""))};

    // single-character strings get an extra xor on their only character
    private static final char[] toXorArray(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] = (char) (c[0] ^ 0xA);
        return c;
    }

    // xors each character with a repeating five-value key
    private static final String xorDecode(char[] c) {
        int l = (c.length);
        // Position i is xored with key entry i % 5, so index 5 reuses the first entry.
        for (int i = 0; l > i; i++)
            c[i] = (char) (c[i] ^ (xorKey()[i % 5]));
        return (new String(c)).intern();
    }

    private static final int[] xorKey() {
        return new int[]{36, 36, 116, 114, 10};
    }

    /**
     * Any Throwable is rethrown undeclared, because the cast to the erased T is never checked.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
