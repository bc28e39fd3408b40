/*
 * Defines a session event that carries one non-null name. getName returns a fixed label for the
 * event kind, while getName4 returns the carried name. getParametersString adds the name after a
 * fixed prefix. accept dispatches to the handler cast to NamedEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.events.SessionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedEvent extends SessionEvent {

    private final String name;

    public NamedEvent(Session session, String name) {
        super(session);
        // Null is rejected, so getParametersString never appends the text "null".
        Assert.notNull(name);
        this.name = name;
    }

    public String getName4() {
        return name;
    }

    /**
     * This label is the same for every instance; the name given to the constructor is returned by
     * getName4.
     */
    public String getName() {
        return decoded[0];
    }

    public String getParametersString() {
        return new StringBuffer(decoded[1]).append(name).toString();
    }    

    /**
     * A handler of any other type causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((NamedEventHandler)handler).handle(this);        
    }

    private static final String[] decoded = { xorDecode(xorPrepare("")), xorDecode(xorPrepare("")) };
    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError, keeping the original as its cause.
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
            chars[0] = (char) (chars[0] ^ 0x54); 
        }
        return chars;
    }

    /**
     * Applies a position-keyed XOR with keys 104, 43, 83, 118 and 84, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for ( int index = 0; index < chars.length; index++ ) {
            switch ( index % 5 ) {
                case 0: {
                    chars[index] = (char) (chars[index]^104);
                    break;
                }
                case 1: {
                    chars[index] = (char) (chars[index]^43);
                    break;
                }
                case 2: {
                    chars[index] = (char) (chars[index]^83);
                    break;
                }
                case 3: {
                    chars[index] = (char) (chars[index]^118);
                    break;
                }
                default: {
                    chars[index] = (char) (chars[index]^84);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
