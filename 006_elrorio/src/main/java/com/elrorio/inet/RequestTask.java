/*
 * Sends one service request for a path over a client connection and checks the type of the reply.
 * Callers set the path and connection first, and isConfigured reports whether both are set.
 * onStart registers two classes on the connection under ids 5 and 6, execute sends a
 * ServiceRequest2 and fails unless the response is a ServiceName, and onError records the failure
 * for getError and isSuccessful.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.ClientConnection;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public class RequestTask extends AbstractTask {

    private String path;
    private ClientConnection connection;
    private Throwable error;

    public RequestTask() {
        super();
    }

    public String getPath() {
        return path;
    }

    /**
     * Assert.isValidString checks the value before it is stored. No setter clears a field, so once
     * both fields are set isConfigured stays true.
     */
    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public ClientConnection getConnection() {
        return connection;
    }

    public void setConnection(ClientConnection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public boolean isConfigured() {
        return path != null && connection != null;
    }

    /**
     * Also true before the task has run, because no error has been recorded yet.
     */
    public boolean isSuccessful() {
        return error == null;
    }

    public Throwable getError() {
        return error;
    }

    protected void onStart() {
        super.onStart();
        // Each class is resolved by name on first use and cached in its own static field, one for
        // each registration id.
        connection.register(5, (cachedClassOne == null) ? (cachedClassOne = classForName(strings[0])) : cachedClassOne);
        connection.register(6, (cachedClassTwo == null) ? (cachedClassTwo = classForName(strings[1])) : cachedClassTwo);
    }

    protected void execute() throws Exception {
        ServiceRequest2 request = new ServiceRequest2(path);
        connection.send(request);
        // A response of any other type, and also a null response, fails the instanceof test and
        // becomes an IOException carrying the table's third message.
        if (!(connection.getResponse() instanceof ServiceName)) {
            throw new IOException(strings[2]);
        }
    }

    protected void onError(Throwable throwable) {
        this.error = throwable;
    }

    static Class cachedClassOne, cachedClassTwo;
    // Resolves a class by name; callers cache the result in the fields above.
    static Class classForName(String n) {
        try {
            return Class.forName(n);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 19;
        }
        return value;
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 111 : (i % 5 == 1) ? 54 : (i % 5 == 2) ? 47 : (i % 5 == 3) ? 46 : 19));
        return new String(a).intern();
    }

    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

}
