/*
 * Restricts host access to sessions of one product. The constructor binds the instance to the
 * event context for the class named by strings[0]. After that, onPermissionRequest denies each
 * check whose session reports a different product. The class name and the denial message are
 * rebuilt at class initialization by toChars and decode.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

/**
 * Allows access to one product only.
 */
public class ProductAuthorizer {
    private final String product;
    static Class eventClass;
    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Constructor.
     *
     * @param context context
     * @param product product that is allowed
     */
    public ProductAuthorizer(EventContext context, String product) {
        Assert.notNull(product);
        this.product = product;
        // The event class is loaded on first construction and cached in the static field, so later
        // instances reuse it. The product is stored before this is bound, so events delivered
        // afterwards see it set.
        context.bind(eventClass == null ? (eventClass = loadClass(strings[0])) : eventClass, this);
    }

    /**
     * Denies permission unless request originates from the expected product.
     *
     * @param event host access event
     */
    public void onPermissionRequest(HostAccessCheck event) {
        // The comparison is exact and case-sensitive. A session whose product is null is denied
        // too, because equals on a non-null string returns false for null.
        if (!product.equals(event.getSession().getProduct())) {
            event.setDenied(new PermissionException(strings[1]));
        }
    }

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                // A missing class becomes a NoClassDefFoundError. The outer catch passes that, and
                // any other Throwable from Class.forName, through rethrow unchanged.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is flipped here, with key 10. Longer inputs go to decode
            // as they are.
            chars[0] ^= 10;
        }
        return chars;
    }

    // XORs each character with a rotating five-value key
    private static String decode(char[] chars) {
        int length = chars.length, limit = length;
        char[] result = chars;
        // Example: the character at index 7 uses key 7 % 5 = 2, which is 39. The array is changed
        // in place, and the resulting string is interned.
        for (int i = 0; limit > i; result[i] ^= (char) (i % 5 == 0 ? 113 : i % 5 == 1 ? 106 : i % 5 == 2 ? 39 : i % 5 == 3 ? 117 : 10)
            , i++
        )
            ;
        return new String(result).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of type erasure, any Throwable, checked or not, leaves through this method, and
        // callers need no throws clause.
        throw (T) thrown;
    }

}
