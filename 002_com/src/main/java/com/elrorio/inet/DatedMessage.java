/*
 * Command that carries a timestamp and a parameter string. It renders the date with one of two
 * patterns and hands itself to a CommandHandler when dispatched. The static block fills both
 * public patterns and the string table before any instance can format anything. Each of those
 * values goes through toXorSeed and then xorDecode.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.console.CommandHandler;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatedMessage extends Command {

    private final Date date;

    private final String parameters;

    /**
     * Pattern used when the timestamp has a nonzero millisecond part.
     */
    public static final String longFormat;

    /**
     * Pattern used when the timestamp falls exactly on a whole second.
     */
    public static final String shortFormat;

    static Class handlerClass;

    private static final String[] strings;

    static {
        longFormat = xorDecode(toXorSeed(""));
        shortFormat = xorDecode(toXorSeed(""));
        strings = new String[]{
            xorDecode(toXorSeed("")),
            xorDecode(toXorSeed("")),
            xorDecode(toXorSeed(""))
        };
    }

    public DatedMessage(Session session, Date date, String parameters) {
        super(session);
        Assert.notNull(date);
        this.date = date;
        Assert.isValidString(parameters);
        this.parameters = parameters;
    }

    public Date getDate() {
        return date;
    }

    public String getDateString() {
        SimpleDateFormat format;
        // Picks the pattern from the millisecond remainder. 1500 ms leaves 500 and uses
        // longFormat, while 2000 ms leaves 0 and uses shortFormat. For times before the epoch,
        // -1500 % 1000 is -500, so longFormat is used, and -1000 leaves 0, so shortFormat is used.
        if ((date.getTime() % 1000) == 0)
            format = new SimpleDateFormat(shortFormat);
        else {
            // A new SimpleDateFormat is built on every call, so no formatter instance is shared
            // between callers.
            format = new SimpleDateFormat(longFormat);
        }
        return format.format(date);
    }

    public String getParameters() {
        return parameters;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The output is strings[2], then the formatted date, then strings[1], then the raw
        // parameters, in that fixed order.
        return new StringBuffer().append(strings[2]).append(getDateString()).append(strings[1])
                .append(parameters).toString();
    }

    /**
     * The cast assumes the dispatcher passes a CommandHandler; any other EventHandler raises
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandHandler) handler).handle(this);
    }

    // Resolves a class by name for a lazily cached class constant.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character seed is changed, by XOR with 8. Longer and empty seeds pass through
     * untouched.
     */
    private static char[] toXorSeed(String encoded) {
        char[] seed = encoded.toCharArray();
        if (seed.length == 1) {
            seed[0] = (char) (seed[0] ^ 8);
        }
        return seed;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // The key cycles with period 5 over the index, and the chars are overwritten in place
        // before interning.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
