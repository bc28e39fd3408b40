/*
 * Denies license checks whose product differs from the product this handler was created for. The
 * constructor binds the instance on the given EventContext to a license event class resolved by
 * name, so the context can route LicenseStore requests to checkLicense.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class ProductLicenseHandler implements LicenseStore.Handler {

    private final String productName;
    /**
     * Resolved by the first constructor call and reused by later instances.
     */
    static Class licenseEventClass;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public ProductLicenseHandler(EventContext context, String productName) {
        Assert.notNull(productName);
        this.productName = productName;
        context.bind(licenseEventClass == null ? (licenseEventClass = loadClass(STRINGS[0])) : licenseEventClass, this);
    }

    public void checkLicense(LicenseStore request) {
        // The comparison is exact and case-sensitive. A null product also fails it, because
        // String.equals returns false for null, so the request is denied.
        if (!productName.equals(request.getLicense().getProduct())) {
            // Only a mismatch changes the request; a matching product leaves it as it was.
            request.setDenied(new PermissionException(STRINGS[1]));
        }
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the original exception as its cause, and
     * rethrow lets it leave without a throws clause.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // When the string is shorter than two characters, its first character is XORed with a mask
        // before decode.
        if (chars.length < 2) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        // Keys repeat every five characters, e.g. index 5 uses key 120 again, like index 0.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The cast to T is unchecked and erased at runtime, so any Throwable, checked or not,
     * propagates unchanged. The RuntimeException return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
