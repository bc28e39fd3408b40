/*
 * Ties one Connection to an event context. It can register itself with the enclosing context under
 * two handler types, whose classes are loaded by name and cached in static fields. close runs its
 * teardown once: it closes the connection, fires DisconnectedEvent and then BindingEvent,
 * unregisters itself, and clears options and handlers. The connection and the closed flag are read
 * and written under the instance monitor. A ConnectionCleanupTask shutdown leads to close through
 * onShutdown.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

public class ConnectionEventContext
        extends CommonEventContext
        implements Session, ConnectionCleanupTask.Handler {
    /**
     * Never null, because setConnection asserts it.
     */
    protected Connection connection;
    /**
     * Set once by close so that repeated calls do no second teardown.
     */
    protected boolean closed;
    /**
     * Cached across all instances; each is filled on the first bind or unbind that finds it null.
     */
    static Class handlerClass;
    static Class contextClass;
    /**
     * Entry 1 names the handler type and entry 0 names the context type; both are loaded through
     * loadClass.
     */
    private static final String[] encodedNames = {decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public ConnectionEventContext(EventContext context, Connection connection, boolean bind) {
        super(context);
        setConnection(connection);

        // Registration is optional; when bind is false the caller decides whether to bind later.
        if (bind) {
            bindHandlers();
        }
    }

    public synchronized Connection getConnection() {
        return connection;
    }

    public synchronized void setConnection(Connection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public void dispatchTo(ContextHandler eventHandler) {
        eventHandler.handle(this);
    }

    public void onShutdown(ConnectionCleanupTask event) {
        close();
    }

    public synchronized void close() {
        // Later calls return at once, so each event fires at most once.
        if (closed) {
            return;
        }

        // Set before the events fire, so a handler that calls isClosed during them sees true.
        closed = true;

        connection.close();

        new DisconnectedEvent(this).fire();

        new BindingEvent(this).fire();

        unbindHandlers();

        options.clear();
        handlers.clear();

        System.gc();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    protected void bindHandlers() {
        // Without an enclosing context there is nothing to register with, so this does nothing.
        if (enclosedContext == null) {
            return;
        }

        // The first call loads the class and stores it in the static field; later calls reuse it.
        enclosedContext.bind(handlerClass == null ? (handlerClass = loadClass(encodedNames[1])) : handlerClass, this);
        enclosedContext.bind(contextClass == null ? (contextClass = loadClass(encodedNames[0])) : contextClass, this);
    }

    protected void unbindHandlers() {
        if (enclosedContext == null) {
            return;
        }

        enclosedContext.unbind(handlerClass == null ? (handlerClass = loadClass(encodedNames[1])) : handlerClass, this);
        enclosedContext.unbind(contextClass == null ? (contextClass = loadClass(encodedNames[0])) : contextClass, this);
    }

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError with the original exception as its
     * cause. Any throwable is then rethrown unchecked through sneakyThrow.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Prepares an obfuscated literal for decoding.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input is XORed with 0x39 before decodeString.
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating XOR key.
    private static String decodeString(char[] chars) {
        // The key is chosen by index mod 5; for example, index 4 uses key 57.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged; the
        // return type exists only so callers can write throw.
        throw (T) thrown;
    }

}
