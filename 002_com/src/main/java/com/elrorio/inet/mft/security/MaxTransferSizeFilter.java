/*
 * Denies transfers whose length reaches a fixed maximum. The filter binds itself to one event
 * class in the component's event registry. In handle it compares each LengthEvent's length with
 * the limit and sets a TransferSizeExceededException on events at or above it. Apart from the
 * final limit it holds no state.
 */
package com.elrorio.inet.mft.security;


import com.elrorio.inet.vfs.LengthListener;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.LengthHandler;
import com.elrorio.inet.vfs.TransferSizeExceededException;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class MaxTransferSizeFilter extends AbstractMftComponent implements LengthListener {

    private final long maxTransferSize;

    public MaxTransferSizeFilter(MftDomain domain, long maxTransferSize) {
        super(domain);

        // The limit is checked against zero before it is stored.
        Assert.greaterOrEqual(maxTransferSize, 0L, strings[1]);
        this.maxTransferSize = maxTransferSize;

        logger.log(Level.INFO, strings[2] + eventRegistry);

        // Binding last means no LengthEvent can arrive before maxTransferSize is set.
        bindEvents();
    }

    public long getMaxTransferSize() {
        return maxTransferSize;
    }

    public void handle(LengthEvent lengthEvent) {
        // Inclusive bound: with a limit of 500, a length of 499 passes and 500 is denied; a limit
        // of 0 denies every length of 0 or more.
        if (lengthEvent.getLength() >= maxTransferSize) {
            lengthEvent.setDenied(new TransferSizeExceededException());
        }
    }

    /**
     * Parent bindings go first; unbindEvents undoes this class's binding before it calls super.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();

        // The class named by strings[0] is loaded on first use and kept in the static boundClass
        // for every instance.
        eventRegistry.bind(boundClass == null? (boundClass = MaxTransferSizeFilter.loadClass(strings[0])) : boundClass, this);
    }

    protected synchronized void unbindEvents() {
        eventRegistry.unbind(boundClass == null? (boundClass = MaxTransferSizeFilter.loadClass(strings[0])) : boundClass, this);

        super.unbindEvents();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as cause and
     * rethrows it unchecked.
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
            c[0] = (char) (c[0] ^ 2);
        return c;
    }

    // xors each character with a repeating five-value key
    private static final String xorDecode(char[] c) {
        int l = (c.length);
        // Each character is xored with key[i % 5], so the five-entry key repeats along the array.
        for (int i = 0; l > i; i++)
            c[i] = (char) (c[i] ^ (xorKey()[i % 5]));
        return (new String(c)).intern();
    }

    private static final int[] xorKey() {
        return new int[]{20, 35, 40, 19, 2};
    }

    /**
     * The erased cast lets any Throwable escape without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
