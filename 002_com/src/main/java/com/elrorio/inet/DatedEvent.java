/*
 * Defines a session event that carries a date and a string value checked by Assert.isValidString.
 * getDateString chooses between two date patterns: a plain one when the timestamp has no
 * millisecond part, and a precise one otherwise. getParametersString joins that date text and the
 * value with fixed labels. accept passes the event to a handler cast to DatedEventHandler. The
 * patterns and labels are built once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.events.SessionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatedEvent extends SessionEvent {

    /**
     * Pattern used when the timestamp falls on a whole second.
     */
    public static final String DATE_FORMAT = xorDecode(xorPrepare(""));

    /**
     * Pattern used when the timestamp has a millisecond part.
     */
    public static final String PRECISE_DATE_FORMAT = xorDecode(xorPrepare(""));

    private final Date date;
    private final String value;

    public DatedEvent(Session session, Date date, String value) {
        super(session);
        Assert.notNull(date);
        this.date = date;
        Assert.isValidString(value);
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public String getDateString() {
        // getTime() % 1000 is 0 only on whole seconds. For example, 1500 ms gives 500 and selects
        // PRECISE_DATE_FORMAT. Before the epoch, -1500 gives -500 and also selects the precise
        // pattern.
        boolean simple = (date.getTime()%1000 == 0);
        // A new SimpleDateFormat is made on each call, so that non-thread-safe class is never
        // shared; it formats with the default time zone and locale.
        return new SimpleDateFormat(simple ? DATE_FORMAT : PRECISE_DATE_FORMAT).format(date);
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return decoded[0];
    }

    public String getParametersString() {
        // Uses the same date text as getDateString, so the chosen precision shows here too.
        return new StringBuffer(decoded[2]).append(getDateString()).append(decoded[1]).append(value).toString();
    }

    /**
     * Throws ClassCastException if the handler is not a DatedEventHandler.
     */
    protected void accept(EventHandler handler) {
        ((DatedEventHandler)handler).handle(this);
    }

    private static final String[] decoded = { xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare("")) };
    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError, kept as its cause, so callers need
     * no checked catch.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorPrepare(String s) {
        char chars[] = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] = (char) (chars[0] ^ 0x10); 
        }
        return chars;
    }

    /**
     * Applies a position-keyed XOR with keys 7, 34, 107, 103 and 16, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for ( int index = 0; index < chars.length; index++ ) {
            switch ( index % 5 ) {
                case 0: {
                    chars[index] = (char) (chars[index]^7);
                    break;
                }
                case 1: {
                    chars[index] = (char) (chars[index]^34);
                    break;
                }
                case 2: {
                    chars[index] = (char) (chars[index]^107);
                    break;
                }
                case 3: {
                    chars[index] = (char) (chars[index]^103);
                    break;
                }
                default: {
                    chars[index] = (char) (chars[index]^16);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
