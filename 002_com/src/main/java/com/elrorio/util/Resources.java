/*
 * Looks up localized text in a named ResourceBundle, fetching the bundle on each call for the
 * configured locale, or for the JVM default when none is set. A missing key or bundle does not
 * throw: the key itself is returned instead. The formatting overloads run that result through
 * MessageFormat with their arguments.
 */
package com.elrorio.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Thin wrapper over java.util.ResourceBundle.
 */
public class Resources {

    private final String bundleName;
    private Locale locale;
    private static final String[] strings = new String[] {
            decryptString(prepareChars("")), //0
            decryptString(prepareChars("")), //1
    };

    public Resources(String bundleName, Locale locale) {
        // The bundle name must pass Assert.isValidString. The locale may be null, in which case
        // the default locale is read at lookup time rather than fixed here.
        Assert.isValidString(bundleName);

        this.bundleName = bundleName;
        setLocale(locale);
    }

    public Resources(String bundleName) {
        this(bundleName, null);
    }

    public String getBundleName() {
        return bundleName;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Object getObject(String name) {
        try {
            return getBundle().getObject(name);
        } catch (Exception ignored) {
            // Any failure, including a missing bundle or key, returns the name, so a non-null name
            // always yields a non-null value.
            return name;
        }
    }

    public String getString(String  resourceId) {
        try {
            return getBundle().getString(resourceId);
        } catch (Exception ignored) {
            return resourceId;
        }
    }

    public String getString(String  resourceId, Object[] args) {
        // When the key is missing, the key text itself becomes the MessageFormat pattern, so its
        // placeholders are still filled. A malformed pattern makes MessageFormat throw
        // IllegalArgumentException, which is not caught here.
        return new MessageFormat(getString(resourceId)).format(args);
    }

    public String getString(String  resourceId, Object arg1) {
        return getString(resourceId, new Object[] {arg1});
    }

    public String getString(String  resourceId, Throwable t) {
        // Passes the throwable's message as argument {0}, or its toString when the message is
        // null; a null throwable throws NullPointerException.
        return getString(resourceId, new Object[] {(t.getMessage() != null) ? t.getMessage() : t.toString()});
    }
    
    public String getString(String  resourceId, Object arg1, Object arg2) {
        return getString(resourceId, new Object[] {arg1, arg2});
    }

    public String getString(String  resourceId, Object arg1, Object arg2, Object arg3) {
        return getString(resourceId, new Object[] {arg1, arg2, arg3});
    }

    public String[] getStringArray(String  resourceId) {
        try {
            return getString(resourceId).split("");
        } catch (Exception ignored) {
            return new String[] {resourceId};
        }
    }

    public char getChar(String  resourceId) {
        // Returns the first character of the resolved text; an empty resolved string makes charAt
        // throw StringIndexOutOfBoundsException.
        return getString(resourceId).charAt(0);
    }

    public String toString() {
        return new StringBuffer().append(strings[0]).append(bundleName).append('\'').append(strings[1]).append(locale).append("").toString(); //$NON-NLS-1$
    }

    private ResourceBundle getBundle() {
        // ResourceBundle caches loaded bundles, so fetching the bundle on every lookup does not
        // reread it each time. A setLocale call takes effect on the next lookup.
        return ResourceBundle.getBundle(bundleName, (locale != null) ? locale : Locale.getDefault());
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (char) 111);
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 42;
                break;
            case 1:
                key = 7;
                break;
            case 2:
                key = 87;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 111;
                break;
            }
            charArray[i] ^= (char) key;
        }
        return new String(charArray).intern();
    }
}
