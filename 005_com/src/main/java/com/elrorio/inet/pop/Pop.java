package com.elrorio.inet.pop;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.email.MailboxClient;
import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.util.MD5;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

/**
 * A POP3 client (RFC 1939): logs in with USER/PASS or APOP, counts, retrieves and deletes messages.
 * The connection is made through {@link IpClient}; subclasses secure or tunnel it.
 */
public class Pop extends MailboxClient {

    public static final int AUTH_PASS = 0;
    public static final int AUTH_APOP = 1;
    public static final int DEFAULT_PORT = 110;

    protected transient BufferedInputStream in;
    protected transient PrintWriter out;
    private transient IpClient client;

    public Pop() {
        super(DEFAULT_PORT);
    }

    public Pop(String hostname, String username, String password) {
        super(DEFAULT_PORT, hostname, username, password);
    }

    public boolean isConnected() {
        return in != null && out != null;
    }

    /**
     * Connects and logs in.
     */
    public void connect() throws PopException {
        try {
            client = newClient();
            client.connect();
            in = new BufferedInputStream(client.getInputStream());
            out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.ISO_8859_1));
            String greeting = readLine(in);
            debug(greeting);
            if (authMode == AUTH_APOP) {
                loginAPOP(greeting);
            } else {
                loginPASS(greeting);
            }
            firePopConnected();
        } catch (PopException e) {
            abandon(client);
            throw e;
        } catch (Exception e) {
            abandon(client);
            throw new PopException(e.getMessage(), e);
        }
    }

    /** Closes a connection whose login did not complete. */
    protected void abandon(IpClient client) {
        in = null;
        out = null;
        try {
            if (client != null) {
                client.disconnect();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Ends the session (the server then removes the messages marked deleted) and closes the connection.
     */
    public void disconnect() throws PopException {
        try {
            synchronized (this) {
                issueCommand("QUIT");
                client.disconnect();
            }
        } catch (NullPointerException e) {
            throw new PopException("Not connected");
        } catch (PopException e) {
            throw e;
        } catch (Exception e) {
            throw new PopException(e.getMessage(), e);
        } finally {
            out = null;
            in = null;
            firePopDisconnected();
        }
    }

    public int getMessageCount() throws PopException {
        return parseNumber(issueCommand("STAT"), 1);
    }

    public int getMessageSize(int number) throws PopException {
        return parseNumber(issueCommand("LIST " + number), 2);
    }

    public String getUid(int number) throws PopException {
        StringTokenizer tokens = new StringTokenizer(issueCommand("UIDL " + number));
        tokens.nextToken();
        tokens.nextToken();
        return tokens.nextToken();
    }

    /** The whole message with the given number (1 = first). */
    public EmailMessage getMessage(int number) throws PopException {
        synchronized (this) {
            issueCommand("RETR " + number);
            try {
                return new EmailMessage(readMultiline(in));
            } catch (Exception e) {
                throw new PopException(e.getMessage(), e);
            }
        }
    }

    /** Marks the message deleted; it is removed when the session ends. */
    public void deleteMessage(int number) throws PopException {
        issueCommand("DELE " + number);
    }

    /**
     * Sends a command and returns the one-line reply.
     *
     * @throws PopException when the reply is not {@code +OK}
     */
    public synchronized String issueCommand(String command) throws PopException {
        try {
            debug(command);
            out.print(command + "\r\n");
            out.flush();
            String reply = readLine(in);
            debug(reply);
            if (reply == null || !reply.startsWith("+OK")) {
                throw new PopException(reply == null ? "Connection closed by server" : reply);
            }
            return reply;
        } catch (IOException e) {
            throw new PopException(e.getMessage(), e);
        }
    }

    protected void loginPASS(String greeting) throws PopException {
        issueCommand("USER " + username);
        issueCommand("PASS " + password);
    }

    /** Logs in with APOP, from the time stamp of the server's greeting. */
    protected void loginAPOP(String greeting) throws PopException {
        issueCommand("APOP " + username + " " + apopDigest(greeting, password));
    }

    /** Called when the session is open; subclasses may announce it. */
    protected void firePopConnected() {
        debug("connected " + hostname);
    }

    /** Called when the session is closed; subclasses may announce it. */
    protected void firePopDisconnected() {
        debug("disconnected " + hostname);
    }

    /** Reads a multi-line reply up to the line holding one dot, undoing the dot-stuffing; lines end in CRLF. */
    static byte[] readMultiline(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String line;
        while ((line = readLine(in)) != null && !line.equals(".")) {
            if (line.startsWith(".")) {
                line = line.substring(1);
            }
            data.write(line.getBytes(StandardCharsets.ISO_8859_1));
            data.write('\r');
            data.write('\n');
        }
        return data.toByteArray();
    }

    /** The APOP digest: MD5 of the greeting's {@code <...>} time stamp followed by the password, in hex. */
    static String apopDigest(String greeting, String password) throws PopException {
        int start = greeting == null ? -1 : greeting.indexOf('<');
        int end = start < 0 ? -1 : greeting.indexOf('>', start);
        if (end < 0) {
            throw new PopException("The server offers no APOP time stamp");
        }
        return new MD5(greeting.substring(start, end + 1) + password).getHash();
    }

    private static int parseNumber(String reply, int index) {
        StringTokenizer tokens = new StringTokenizer(reply);
        for (int i = 0; i < index; i++) {
            tokens.nextToken();
        }
        return Integer.parseInt(tokens.nextToken());
    }
}
