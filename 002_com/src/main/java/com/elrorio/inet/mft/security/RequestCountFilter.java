/*
 * Denies operations once their request count reaches a fixed maximum. The filter registers itself
 * with the event registry for one event class. In handle it marks an OperationPermissionCheck
 * denied with a RequestCountExceededException when the check's count is at or above the limit. The
 * final limit is its only state.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.OperationPermissionCheck;
import com.elrorio.inet.vfs.OperationPermissionHandler;
import com.elrorio.inet.vfs.RequestCountExceededException;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class RequestCountFilter extends AbstractMftComponent {

    private final int maxRequestCount;

    public RequestCountFilter(MftDomain domain, int maxRequestCount) {
        super(domain);
        // The limit is checked against zero before it is stored.
        Assert.greaterOrEqual(maxRequestCount, 0L, strings[2]);
        this.maxRequestCount = maxRequestCount;

        logger.log(Level.INFO, strings[1] + eventRegistry);

        // Bound last so that handle never runs before maxRequestCount is set.
        bindEvents();
    }

    public int getMaxRequestCount() {
        return maxRequestCount;
    }

    public void handle(OperationPermissionCheck operationPermissionCheck) {
        // Inclusive: with a limit of 5, a count of 4 passes and 5 is denied; a limit of 0 denies
        // every count of 0 or more.
        if (operationPermissionCheck.getRequestCount() >= maxRequestCount) {
            operationPermissionCheck.setDenied(new RequestCountExceededException());
        }
    }

    /**
     * super binds first; unbindEvents unbinds this class before it calls super.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();

        // The event class named by strings[0] is loaded once and cached in the static boundClass.
        eventRegistry.bind(boundClass == null? (boundClass = RequestCountFilter.loadClass(strings[0])) : boundClass, this);
    }

    protected synchronized void unbindEvents() {
        eventRegistry.unbind(boundClass == null? (boundClass = RequestCountFilter.loadClass(strings[0])) : boundClass, this);

        super.unbindEvents();
    }

    /**
     * ClassNotFoundException becomes a NoClassDefFoundError cause chain and is rethrown unchecked.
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
            c[0] = (char) (c[0] ^ 0x79);
        return c;
    }

    // xors each character with a repeating five-value key
    private static final String xorDecode(char[] c) {
        int l = (c.length);
        // Character i is xored with key[i % 5], so the key wraps every five positions.
        for (int i = 0; l > i; i++)
            c[i] = (char) (c[i] ^ (xorKey()[i % 5]));
        return (new String(c)).intern();
    }

    private static final int[] xorKey() {
        return new int[]{68, 4, 42, 119, 121};
    }

    /**
     * The erased cast lets the Throwable escape without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
