/*
 * Asks a remote HTTP endpoint whether a license should be refused, and marks the license store as
 * denied when the trimmed reply equals a fixed value. The constructor stores the product
 * identifier and binds the instance into the event context. After that, the store calls
 * checkLicense with itself. The request URL joins the product identifier with the license owner,
 * host and type.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.http.Http;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.http.HttpRequest;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class LicenseChecker implements LicenseStore.Handler {

    /**
     * The reply body that causes denial.
     */
    private static final String expectedChecksum = decode(toChars(""));
    /**
     * The product identifier used by the one-argument constructor.
     */
    private static final String defaultName = decode(toChars(""));

    /**
     * Text pieces looked up by index: URL separators, the host substitute, the sanitizing pattern
     * and its replacement, the denial message and the class name used for binding.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    private final String productId;

    /**
     * Assert rejects an invalid product identifier before anything is bound, so the registered
     * instance always has productId set.
     */
    public LicenseChecker(EventContext context, String productId) {
        Assert.isValidString(productId);
        this.productId = productId;
        context.bind(loadClass(STRINGS[7]), this);
    }

    public LicenseChecker(EventContext context) {
        this(context, defaultName);
    }

    /**
     * A MimeException, HttpException or RuntimeException ends the check without a denial. This
     * includes the NullPointerException raised when a null owner or type reaches sanitize. Only a
     * matching reply can deny the license.
     */
    public void checkLicense(LicenseStore initializer) {
        License license = initializer.getLicense();
        try {
            // The parts are appended in fixed order: product identifier, separator, sanitized
            // owner, separator, host (or a substitute when it is null), separator, sanitized type.
            String url = new StringBuffer().append(productId).append(STRINGS[3]).append(sanitize(license.getOwner())).append(STRINGS[5]).append(license.getHost() != null ? license.getHost() : STRINGS[2]).append(STRINGS[6]).append(sanitize(license.getType())).toString();
            String content = new Http().getResponse(new HttpRequest(url)).getBody().trim();
            // The body is trimmed and compared ignoring case, so surrounding whitespace and letter
            // case in the reply make no difference.
            if (expectedChecksum.equalsIgnoreCase(content)) {
                initializer.setDenied(new PermissionException(STRINGS[4]));
            }
        } catch (MimeException e) {
        } catch (HttpException e) {
        } catch (RuntimeException e) {
        }
    }

    /**
     * Replaces every match of a regular expression, so the input must not be null.
     */
    private String sanitize(String input) {
        return input.replaceAll(STRINGS[1], STRINGS[0]);
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError with the original exception as its cause,
     * so callers need not handle the checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the obfuscated string constants
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, so position 7 uses
     * the same key as position 2. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
