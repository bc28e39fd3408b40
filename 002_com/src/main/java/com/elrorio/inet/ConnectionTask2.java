/*
 * Task that opens a path over a secure connection. The path and connection must be set first, and
 * isReady reports whether both are present. On start the task registers two message classes with
 * the connection. execute then sends a ServiceNamePacket for the path and expects an
 * OpenFileResponse as the next message received. Any failure goes to onError, which records it for
 * isSuccessful and getError.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public class ConnectionTask2 extends AbstractTask {
    private String path;
    private SecureConnection connection;
    private Throwable error;
    /**
     * Both classes are loaded on first use in onStart and kept in these static fields, so later
     * tasks reuse them.
     */
    static Class connectionClass;
    static Class requestClass;
    private static final String strings[];

    static {
        String decoded[] = new String[3];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        strings = decoded;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // The path must pass isValidString and the connection must be non-null; isReady only
        // checks that both have been set.
        Assert.isValidString(path);
        this.path = path;
    }

    public SecureConnection getConnection() {
        return connection;
    }

    public void setConnection(SecureConnection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public boolean isReady() {
        return path != null && connection != null;
    }

    public boolean isSuccessful() {
        // This is also true before the task has run, because error starts out null.
        return error == null;
    }

    public Throwable getError() {
        return error;
    }

    // Registers the classes for message types 5 and 6 with the connection.
    protected void onStart() {
        super.onStart();
        // Both types are registered before execute runs.
        connection
                .registerMessageType(5,
                        connectionClass != null ? connectionClass : (connectionClass = loadClass(strings[0])));
        connection
                .registerMessageType(6,
                        requestClass != null ? requestClass : (requestClass = loadClass(strings[1])));
    }

    protected void execute() throws Exception {
        ServiceNamePacket packet = new ServiceNamePacket(path);
        connection.send(packet);
        // Only the first message received is checked; anything other than an OpenFileResponse,
        // including null, ends the task with IOException.
        if (!(connection.receive() instanceof OpenFileResponse))
            throw new IOException(strings[2]);
    }

    protected void onError(Throwable error) {
        this.error = error;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException
            // attached as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 119;
        return chars;
    }

    // Reverses the XOR string obfuscation with a five-value key.
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; i < length; i++)
            chars[i] ^= i % 5 <= 1 ? i % 5 != 0 ? 12 : 49 : i % 5 <= 2 ? 110 : i % 5 != 3 ? 119 : 122;
        return (new String(chars)).intern();
    }
}
