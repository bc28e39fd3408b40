/*
 * Speaks IMAP4 over a single connection. connect opens the streams from an IpClient, reads the
 * server greeting, logs in by LOGIN or CRAM-MD5 according to authMode, and selects INBOX. After
 * that, the query and change methods each send one tagged command through issueCommand and parse
 * the text it returns. issueCommand owns the tag counter and both streams: it writes the command,
 * then gathers every reply line and any literal data up to the line carrying its own tag, and
 * fails unless that line says OK. parseSearch and parseLiteral pull message numbers and message
 * bytes out of that text, and disconnect sends CLOSE and LOGOUT and then clears the streams.
 */
package com.elrorio.inet.imap;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.email.MailboxClient;
import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An IMAP4 client (RFC 3501): logs in, selects a mailbox, lists, fetches and deletes messages.
 * The connection is made through {@link IpClient}; subclasses secure or tunnel it.
 */
public class Imap extends MailboxClient {

    /**
     * authMode is compared only with AUTH_CRAM_MD5 in connect, so AUTH_LOGIN and any other value
     * log in with a plain LOGIN command.
     */
    public static final int AUTH_LOGIN = 0;
    public static final int AUTH_CRAM_MD5 = 1;
    public static final int DEFAULT_PORT = 143;

    private static final String INBOX = "INBOX";
    /**
     * Matches a reply line that ends in a literal announcement such as {14}, meaning that exactly
     * 14 bytes of data follow the line's CRLF.
     */
    private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)\\}$");
    /**
     * Finds the first UID n in a FETCH reply; the number is parsed as an int.
     */
    private static final Pattern UID = Pattern.compile("UID (\\d+)");
    /**
     * Captures the text inside FLAGS ( ... ), for example \Seen \Deleted, without the parentheses.
     */
    private static final Pattern FLAGS = Pattern.compile("FLAGS \\(([^)]*)\\)");

    /**
     * Both streams are null when not connected; isConnected tests them and disconnect clears them.
     */
    protected transient BufferedInputStream input;
    protected transient BufferedOutputStream output;
    protected String currentMailbox;
    private transient IpClient client;
    /**
     * Counter behind the tags A1, A2 and so on; it is raised before each command and never reset,
     * so each command of one instance gets a distinct tag.
     */
    private int tag;

    public Imap() {
        super(DEFAULT_PORT);
    }

    public Imap(String hostname, String username, String password) {
        super(DEFAULT_PORT, hostname, username, password);
    }

    public boolean isConnected() {
        return input != null && output != null;
    }

    /**
     * Connects, logs in and selects the inbox.
     */
    public void connect() throws ImapException {
        try {
            // newClient supplies the IpClient, so a subclass decides how the connection is made;
            // the streams are buffered and must be flushed after each command.
            client = newClient();
            client.connect();
            input = new BufferedInputStream(client.getInputStream());
            output = new BufferedOutputStream(client.getOutputStream());
            fireImapConnected(hostname);
            // The greeting must be consumed before logging in; otherwise CRAM-MD5 would take it as
            // its challenge, and the LOGIN reply text would start with it.
            debug(readLine(input));
            if (authMode == AUTH_CRAM_MD5) {
                loginCRAMMD5();
            } else {
                loginPASS();
            }
            selectMailbox(INBOX);
        } catch (ImapException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as an IOException from the client, is wrapped so that
            // callers only have to catch ImapException.
            throw new ImapException(e.getMessage(), e);
        }
    }

    /**
     * Closes the mailbox, logs out and closes the connection.
     */
    public void disconnect() throws ImapException {
        try {
            // Holding the lock across both commands keeps another thread's issueCommand, which
            // locks the same object, from slipping in between CLOSE and LOGOUT.
            synchronized (this) {
                issueCommand("CLOSE");
                issueCommand("LOGOUT");
                client.disconnect();
            }
        } catch (NullPointerException e) {
            // A NullPointerException here comes from a connection that was never made, where
            // client or output is still null.
            throw new ImapException("Not connected");
        } catch (ImapException e) {
            throw e;
        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        } finally {
            // The finally block runs even when LOGOUT fails, so isConnected reports false and the
            // disconnect event fires in every case.
            output = null;
            input = null;
            fireImapDisconnected(hostname);
        }
    }

    public void selectMailbox(String mailbox) throws ImapException {
        issueCommand("SELECT " + quote(mailbox));
        // Set only after SELECT returns, because issueCommand throws on a NO or BAD reply; a
        // failed SELECT leaves the previous mailbox recorded.
        currentMailbox = mailbox;
    }

    public String getCurrentMailbox() {
        return currentMailbox;
    }

    /** The number of messages in the selected mailbox. */
    public int getMessageCount() throws ImapException {
        // Counts the numbers that a SEARCH ALL returns, which takes one round trip.
        return getMessageIds().length;
    }

    /** The sequence numbers of all messages in the selected mailbox. */
    public int[] getMessageIds() throws ImapException {
        return parseSearch(issueCommand("SEARCH ALL"));
    }

    public int getMessageUid(int id) throws ImapException {
        // A reply such as * 3 FETCH (UID 117) gives 117; a reply without any UID n throws.
        Matcher m = UID.matcher(issueCommand("FETCH " + id + " (UID)"));
        if (!m.find()) {
            throw new ImapException("No UID for message " + id);
        }
        return Integer.parseInt(m.group(1));
    }

    /** The whole message (RFC 822 text) with sequence number {@code id}. */
    public EmailMessage getMessage(int id) throws ImapException {
        try {
            // The message text is the literal in the FETCH reply, and EmailMessage is built from
            // exactly those bytes.
            return new EmailMessage(parseLiteral(issueCommand("FETCH " + id + " RFC822")));
        } catch (ImapException e) {
            throw e;
        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /** The message with its flags. */
    public ImapMessage fetchMessage(int id) throws ImapException {
        String response = issueCommand("FETCH " + id + " (FLAGS RFC822)");
        // If no FLAGS list is found, the flags string passed on is empty.
        Matcher m = FLAGS.matcher(response);
        try {
            return new ImapMessage(new EmailMessage(parseLiteral(response)), id, m.find() ? m.group(1) : "");
        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /** Marks the message deleted; {@link #expunge()} or closing the mailbox removes it. */
    public void deleteMessage(int id) throws ImapException {
        // The Java string gives the IMAP flag \Deleted; +FLAGS adds it and keeps the message's
        // other flags.
        issueCommand("STORE " + id + " +FLAGS (\\Deleted)");
    }

    public void expunge() throws ImapException {
        issueCommand("EXPUNGE");
    }

    /**
     * Sends a tagged command and returns the server's whole reply, literals included.
     *
     * @throws ImapException when the tagged status is not OK
     */
    public synchronized String issueCommand(String command) throws ImapException {
        // The tag is taken before anything is sent, so the first command of a new instance is A1.
        String commandTag = "A" + (++tag);
        try {
            debug(commandTag + " " + command);
            // ISO-8859-1 maps each char to one byte, the same charset used for the reply, so text
            // passes through byte for byte in both directions.
            output.write((commandTag + " " + command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            output.flush();
            StringBuilder reply = new StringBuilder();
            // Loops until the tagged completion line. Untagged lines (* ...) and continuation
            // lines are kept in the reply for the caller to parse.
            while (true) {
                String line = readLine(input);
                if (line == null) {
                    throw new ImapException("Connection closed by server");
                }
                debug(line);
                reply.append(line).append("\r\n");
                Matcher literal = LITERAL.matcher(line);
                if (literal.find()) {
                    // The literal's bytes are read by count, not by line, because they can hold
                    // CRLFs. After them the loop goes on with the rest of the line, for example
                    // the closing parenthesis.
                    byte[] data = readFully(input, Integer.parseInt(literal.group(1)));
                    // Appended right after the announcing line's CRLF; parseLiteral relies on that
                    // position to find the data.
                    reply.append(new String(data, StandardCharsets.ISO_8859_1));
                    continue;
                }
                if (line.startsWith(commandTag + " ")) {
                    // A line such as A5 NO ... or A5 BAD ... fails the command, with the server's
                    // full line as the message; the OK test ignores case.
                    if (!line.substring(commandTag.length() + 1).toUpperCase().startsWith("OK")) {
                        throw new ImapException(line);
                    }
                    return reply.toString();
                }
            }
        } catch (IOException e) {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /**
     * quote rejects line breaks in either value before issueCommand runs, so when it throws
     * nothing is sent and no tag is used.
     */
    protected void loginPASS() throws ImapException {
        issueCommand("LOGIN " + quote(username) + " " + quote(password));
    }

    protected void loginCRAMMD5() throws ImapException {
        // CRAM-MD5 needs a continuation exchange, so it shares the tag counter but cannot go
        // through issueCommand, which would wait for the tagged line before the answer is sent.
        String commandTag = "A" + (++tag);
        try {
            output.write((commandTag + " AUTHENTICATE CRAM-MD5\r\n").getBytes(StandardCharsets.ISO_8859_1));
            output.flush();
            String challenge = readLine(input);
            debug(challenge);
            // A challenge line is + followed by Base64. Anything else, or a closed connection,
            // fails the login with that line as the message.
            if (challenge == null || !challenge.startsWith("+")) {
                throw new ImapException(challenge);
            }
            Base64 base64 = new Base64();
            // The text after + is decoded into the server's nonce; ISO-8859-1 keeps each decoded
            // byte as one char.
            String nonce = new String(base64.decode(challenge.substring(1).trim().toCharArray()), StandardCharsets.ISO_8859_1);
            // The answer is the user name, a space and the MD5 result over the nonce and password;
            // it is then sent Base64-encoded as one line.
            String answer = username + " " + new MD5(nonce, password).getHash();
            output.write((new String(base64.encode(answer.getBytes(StandardCharsets.ISO_8859_1))) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            output.flush();
            String line;
            // Untagged lines before the completion are only logged; the loop stops at the tagged
            // line or at the end of the stream.
            while ((line = readLine(input)) != null && !line.startsWith(commandTag + " ")) {
                debug(line);
            }
            debug(line);
            // Same OK test as in issueCommand; a null line means the server closed the connection
            // before completing.
            if (line == null || !line.substring(commandTag.length() + 1).toUpperCase().startsWith("OK")) {
                throw new ImapException(line);
            }
        } catch (IOException e) {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /** Called when the connection is open; subclasses may announce it. */
    protected void fireImapConnected(String host) {
        debug("connected " + host);
    }

    /** Called when the connection is closed; subclasses may announce it. */
    protected void fireImapDisconnected(String host) {
        debug("disconnected " + host);
    }

    /** The numbers of an untagged {@code * SEARCH} reply. */
    static int[] parseSearch(String reply) {
        List<Integer> ids = new ArrayList<Integer>();
        // Lines are split on CR and LF, and each line starting with * SEARCH (in any case)
        // contributes its numbers. For * SEARCH 2 5 9, substring(8) drops the 8-character prefix
        // and leaves 2 5 9; a bare * SEARCH yields none.
        StringTokenizer lines = new StringTokenizer(reply, "\r\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken();
            if (line.toUpperCase().startsWith("* SEARCH")) {
                StringTokenizer numbers = new StringTokenizer(line.substring(8));
                while (numbers.hasMoreTokens()) {
                    // A token that is not a number throws NumberFormatException.
                    ids.add(Integer.valueOf(numbers.nextToken()));
                }
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /** The bytes of the first literal ({@code {n}} then n bytes) in a reply. */
    static byte[] parseLiteral(String reply) throws ImapException {
        // The CRLF after {n} is part of the pattern, so this finds the announcement that
        // issueCommand appended data after; the data starts at m.end().
        Matcher m = Pattern.compile("\\{(\\d+)\\}\r\n").matcher(reply);
        if (!m.find()) {
            throw new ImapException("No message data in reply");
        }
        int length = Integer.parseInt(m.group(1));
        // Because the reply was built with ISO-8859-1, one char stands for one byte, so n chars
        // are exactly n bytes. In * 1 FETCH (RFC822 {14}\r\n..., the 14 chars after the CRLF come
        // back as 14 bytes. A reply shorter than announced throws StringIndexOutOfBoundsException.
        return reply.substring(m.end(), m.end() + length).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String quote(String text) throws ImapException {
        // IMAP quoted strings cannot hold CR or LF, so such text is refused rather than sent.
        if (text.indexOf('\r') != -1 || text.indexOf('\n') != -1) {
            throw new ImapException("A line break cannot be sent in a quoted string");
        }
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added for a quote would be doubled too. For a"b\ the result is "a\"b\\".
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int offset = 0;
        // InputStream.read may return fewer bytes than asked for, so the loop goes on until all
        // length bytes are in; a length of zero returns an empty array at once.
        while (offset < length) {
            int read = in.read(data, offset, length - offset);
            if (read == -1) {
                throw new IOException("Connection closed by server");
            }
            offset += read;
        }
        return data;
    }
}
