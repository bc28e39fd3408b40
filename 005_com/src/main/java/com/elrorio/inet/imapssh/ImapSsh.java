package com.elrorio.inet.imapssh;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

/**
 * An <code>ImapSsh</code> is used to access and manipulate messages stored on
 * a mail server over an SSH connection.
 *
 * @see Imap
 */
public class ImapSsh extends Imap {
    private SshParameters sshParameters;
    private IpClientSsh ipClient;
    private static int[] intTable;

    private static final String[] strings;

    static {
        String[] table = new String[5];
        setIntTable(null);
        int count = decodeStrings(table, 0, "", 32, 20);
        decodeStrings(table, count, "", 6, 48);
        strings = table;
    }

    /**
     * Decodes the length-prefixed parts of a packed string into the table,
     * starting at the given position, and returns the next free position.
     */
    private static int decodeStrings(String[] table, int count, String packed, int length, int key) {
        int[] masks = { 10, 58, 59, 56, 13, 60, 107 };
        int index = 0;
        while (true) {
            char[] chars = packed.substring(index, Math.min(index + length, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
            }
            table[count++] = new String(chars).intern();
            index += length;
            if (index >= packed.length()) {
                return count;
            }
            length = packed.charAt(index);
            index++;
        }
    }

    /**
     * Creates a new <code>ImapSsh</code>
     */
    public ImapSsh() {
        super();
    }


    /**
     * Creates a new <code>ImapSsh</code> using the specified host,
     * username, and password.
     *
     * @param host the name of the server to connect to.
     * @param username the user's account name.
     * @param password the account password.
     * @see #connect
     */
    public ImapSsh(String host, String username, String password) {
        super(host, username, password);
    }


    /**
     * Creates a new <code>ImapSsh</code> using the specified sshParameters, host,
     * username, and password.
     *
     * @param sshParameters the ssh parameters.
     * @param host the name of the server to connect to.
     * @param username the user's account name.
     * @param password the account password.
     * @see #connect
     */
    public ImapSsh(SshParameters sshParameters, String host, String username, String password) {
        super(host, username, password);
        this.sshParameters = sshParameters;
    }


    /**
     * Connects to the <code>hostname</code> using the port and authentication
     * mechanism specified.
     *
     * @return this <code>ImapSsh</code> instance.
     * @throws com.elrorio.inet.imap.ImapException in case of connection error.
     */
    @Override
    public void connect() throws ImapException {
        int[] table = getIntTable();
        try {
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.connect();
            input = new BufferedInputStream(ipClient.getInputStream());
            output = new BufferedOutputStream(ipClient.getOutputStream());
            this.fireImapConnected(hostname);
            debug(readLine(input));
            if (authMode == AUTH_CRAM_MD5) {
                loginCRAMMD5();
            } else {
                loginPASS();
            }
            issueCommand(strings[4]);
            currentMailbox = strings[2];
        }
        catch(Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
        if (table != null) {
            Message.checkState("");
        }
    }


    /**
     * Disconnects from an IMAP Server.
     *
     * @exception ImapException in case of disconnect error.
     */
    @Override
    public void disconnect() throws ImapException {
        try {
            synchronized(this){
                issueCommand(strings[1]);
                issueCommand(strings[3]);
                ipClient.disconnect();
            }
        }
        catch (NullPointerException e) {
            throw new ImapException(strings[0]);
        }
        catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
        finally {
            output = null;
            input  = null;

            this.fireImapDisconnected(hostname);
        }
        if (Message.getStringTable() == null) {
            setIntTable(new int[3]);
        }
    }


    public SshParameters getSshParameters() {
        return sshParameters;
    }


    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }

    public static void setIntTable(int[] intTable) {
        ImapSsh.intTable = intTable;
    }

    public static int[] getIntTable() {
        return intTable;
    }
}
