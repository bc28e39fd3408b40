/*
 * A session event that carries a non-null Settings object and is dispatched to a
 * SettingsEventHandler. getParametersString puts a fixed label before the settings as encoded by
 * MessageStringCodec.encode, and getName returns a second fixed string. The Settings reference is
 * stored and returned as given.
 */
package com.elrorio.inet;

import com.elrorio.inet.reply.SessionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class MessageEvent2 extends SessionEvent {
    static Class cachedClass;
    /**
     * Non-null, checked in the constructor; the same reference is returned by getSettings.
     */
    private final Settings settings;
    /**
     * Index 0 is the label before the encoded settings, index 1 the event name.
     */
    private static final String[] strings;

    static {
        cachedClass = null;
        strings = new String[]{decryptToString(decrypt("")),
                decryptToString(decrypt(""))};
    }

    public MessageEvent2(Session session, Settings settings) {
        super(session);
        Assert.notNull(settings);
        this.settings = settings;
    }

    public Settings getSettings() {
        return settings;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[0]).append(MessageStringCodec.encode(settings)).toString();
    }

    /**
     * Only a SettingsEventHandler can accept this event; the cast fails with ClassCastException
     * for any other handler.
     */
    protected void accept(EventHandler h) {
        ((SettingsEventHandler)h).handle(this);
    }

    /**
     * A missing class is reported as NoClassDefFoundError carrying the ClassNotFoundException as
     * cause; every throwable then leaves through rethrow unchanged.
     */
    static Class loadClass(String cname) {
        try {
            try {
                return Class.forName(cname);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * A one-character input is XORed with 79; inputs of other lengths are left as they are.
     */
    private static char[] decrypt(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 79;
        }
        return chars;
    }

    /**
     * XORs in place with the key for each position modulo 5 and returns the interned string.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; ++i) {
            char[] cArr = chars;
            int i2 = i;
            cArr[i2] = (char)(cArr[i2] ^ keyValue(i % 5));
        }
        return new String(chars).intern();
    }

    // XOR key for a position in the repeating cycle of five.
    private static int keyValue(int position) {
        switch (position) {
            case 0:
                return 81;
            case 1:
                return 104;
            case 2:
                return 15;
            case 3:
                return 52;
            default:
                return 79;
        }
    }

    /**
     * Erasure makes the cast unchecked, so checked exceptions pass out of callers that do not
     * declare them.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
