/*
 * Base for tasks that run one exchange over a ClientConnection within a session: a task counts as
 * ready only once a session key, an address and a connection are set, and the copy constructor
 * takes those three from another task. On start it clears its done flag, collected text and error,
 * and registers three message classes with the connection under codes 51, 52 and 53. onError
 * records a failure, and onDone sets done only when no failure was recorded. readResponse skips
 * null and LocalizedMessage replies while gathering their text, and checkResponse turns anything
 * but an OkMessage into an exception.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.ClientConnection;
import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.inet.keys.SessionKey;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractProtocolTask extends AbstractTask {

    protected AbstractProtocolTask() {
        super();
    }

    /**
     * The session, address and connection references are shared with source, while done, message
     * and error keep their field defaults until onStart resets them.
     */
    protected AbstractProtocolTask(AbstractProtocolTask source) {
        this();
        session = source.session;
        address = source.address;
        handler = source.handler;
    }

    public SessionKey getSession() {
        return session;
    }

    public void setSession(SessionKey session) {
        this.session = session;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        Assert.isValidString(address);
        this.address = address;
    }

    public ClientConnection getHandler() {
        return null;
    }

    public void setHandler(ClientConnection handler) {
        Assert.notNull(handler);
        this.handler = handler;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isReady() {
        // checkReady turns a false result here into a failed Assert.isValidState, so all three
        // collaborators must be set before that check runs.
        return session != null && address != null && handler != null;
    }

    public String getMessage2() {
        return message;
    }

    public Throwable getError() {
        return error;
    }

    public abstract Object clone();

    protected void checkReady() {
        Assert.isValidState(isReady(), strings[1]);
    }

    protected void onStart() {
        super.onStart();
        done = false;
        message = "";
        // Each class is loaded by name on the first start and kept in a static field, so later
        // starts of any task reuse the cached Class; a load failure escapes from onStart.
        handler.registerMessage(51, classRef == null ? (classRef = loadClass(strings[3])) : classRef);
        handler.registerMessage(52, classRef1 == null ? (classRef1 = loadClass(strings[2])) : classRef1);
        handler.registerMessage(53, classRef2 == null ? (classRef2 = loadClass(strings[4])) : classRef2);
        error = null;
    }

    protected void onDone() {
        super.onDone();
        // error was set to null by onStart, so done becomes true only if onError was not called
        // after the last start.
        done = (error == null);
    }

    protected void onError(Throwable error) {
        this.error = error;
    }

    /**
     * Loops until a reply that is neither null nor a LocalizedMessage arrives, appending each
     * localized text to message in arrival order; it relies on onStart having set message to ""
     * first, otherwise the string concatenation would begin with "null".
     */
    protected AbstractMessage readResponse() throws IOException {
        AbstractMessage message;
        do {
            message = handler.readMessage();
            if (message instanceof LocalizedMessage) {
                this.message += ((LocalizedMessage)message).getMessage();
            }
        } while (message == null || message instanceof LocalizedMessage);
        return message;
    }

    protected void checkResponse(AbstractMessage info) throws ProtocolException {
        // A null reply fails both instanceof tests and lands in the ProtocolException branch with
        // "null" appended to its text.
        if (info instanceof OkMessage) {
            return;
        } else if (info instanceof UserAuthFailure) {
            throw new ServerErrorException((UserAuthFailure)info);
        } else {
            throw new ProtocolException(strings[0] + info);
        }
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the original cause, and sneakyThrow
     * lets that error, or anything else thrown, leave without a throws clause.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static char[] maskedChars(String s) {
        // Only a one-character string has its character flipped with 0x3a; longer strings come
        // back as plain char arrays.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String unmask(char[] chars) {
        // The key cycles every five positions, so positions 0, 5, 10 and so on share one key;
        // interning makes equal results share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    protected SessionKey session;
    protected String address;
    protected ClientConnection handler;
    protected boolean done;
    /**
     * Text gathered from LocalizedMessage replies by readResponse.
     */
    protected String message;
    protected Throwable error;

    /**
     * Package-visible caches that onStart fills the first time it runs.
     */
    static Class classRef;
    static Class classRef1;
    static Class classRef2;
    /**
     * Built once at class initialization: index 0 prefixes ProtocolException texts, index 1 is the
     * not-ready message, and indices 2 to 4 name the classes registered under codes 52, 51 and 53.
     */
    private static final String[] strings = {unmask(maskedChars("")),
            unmask(maskedChars("")), unmask(maskedChars("")),
            unmask(maskedChars("")), unmask(maskedChars(""))};
}
