/*
 * A Command that carries a service type and a parameters string for a session and dispatches
 * itself to a ConnectionAware handler. primaryArgument holds the parameters and secondaryArgument
 * holds the service type.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ServiceRequest extends Command {
    private final String primaryArgument;
    private final String secondaryArgument;
    static Class loadedClass;
    private static final String[] stringTable = {
            decodeChars(toDecodedChars("")),
            decodeChars(toDecodedChars("")),
            decodeChars(toDecodedChars(""))
    };

    /**
     * Passes an empty parameters string.
     */
    public ServiceRequest(Session session, String serviceType) {
        this(session, serviceType, "");
    }

    /**
     * Both arguments go through Assert.notNull, and parameters is checked and stored first.
     */
    public ServiceRequest(Session session, String serviceType, String parameters) {
        super(session);
        Assert.notNull(parameters);
        this.primaryArgument = parameters;
        Assert.notNull(serviceType);
        this.secondaryArgument = serviceType;
    }

    public String getPrimaryArgument() {
        return this.primaryArgument;
    }

    public String getSecondaryArgument() {
        return this.secondaryArgument;
    }

    public String getName() {
        return stringTable[0];
    }

    /**
     * Joins the two fixed labels from stringTable with the fields, primaryArgument (the
     * parameters) first and then secondaryArgument (the service type).
     */
    public String getParametersString() {
        return new StringBuffer()
                .append(stringTable[1])
                .append(this.primaryArgument)
                .append(stringTable[2])
                .append(this.secondaryArgument)
                .toString();
    }

    /**
     * The handler must be a ConnectionAware, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConnectionAware) handler).handleServiceRequest(this);
    }

    /**
     * A missing class comes out as a NoClassDefFoundError whose cause is the
     * ClassNotFoundException. The outer catch passes it through rethrow, so no checked exception
     * has to be declared.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            // rethrow never returns, and the throw keyword only tells the compiler that this path
            // ends here.
            throw rethrow(undeclared);
        }
    }

    private static char[] toDecodedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 43); // {"+"}
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by index mod 5; for example, index 3 gives key 23.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56; // {"8"}
                    break;
                case 1:
                    key = 12; // {"\f"}
                    break;
                case 2:
                    key = 39; // {"'"}
                    break;
                case 3:
                    key = 23; // {"\u0017"}
                    break;
                default:
                    key = 43; // {"+"}
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without a checked-exception declaration.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
