package com.elrorio.inet.imapssh;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ArgChecks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

/**
 * The Ssh version of the Imap client.
 * This class is a subclass of the Imap class and implements the same functionality, including event notification.
 * 
 */
public class ImapSsh extends Imap {
    /**
     * The SshParameters class
     */
    private SshParameters sshParameters;
    /**
     * The IpClientSsh object
     */
    private IpClientSsh ipClientSsh;
	public static boolean toggle = false;
    private static final String[] messages;

    /**
     * Constructs an ImapSsh with default values.
     */
    public ImapSsh() {
    }

    /**
     * Constructs an ImapSsh client with just host, username and password set.
     * @param hostname  The host name or IP address to which the client will connect.
     * @param username  The username the client will use for authentication.
     * @param password  The password the client will use for authentication.
     */
    public ImapSsh(String hostname, String username, String password) {
        super(hostname, username, password);
    }

    /**
     * Constructs an ImapSsh client with just sshParameters, host, username and password set.
     * @param hostname  The host name or IP address to which the client will connect.
     * @param username  The username the client will use for authentication.
     * @param password  The password the client will use for authentication.
     * @param sshParameters The object that describes all the parameters of the ssh connection.
     */
    public ImapSsh(SshParameters sshParameters, String hostname, String username, String password) {
        super(hostname, username, password);
        this.sshParameters = sshParameters;
    }

    /**
     * Connects to an IMAP/4 server.
     *
     * @exception com.elrorio.inet.imap.ImapException if an IMAP-layer protocol error occurs
     *            (for example, user cannot log in, command is rejected, etc); or if there exists a problem communicating
     *            with the host
     */
    @Override
    public void connect() throws ImapException {
    	boolean b = ImapSsh.toggle;
        try {
            ipClientSsh = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClientSsh.connect();
            input = new BufferedInputStream(ipClientSsh.getInputStream());
            output = new BufferedOutputStream(ipClientSsh.getOutputStream());
            fireImapConnected(hostname);
            String s = readLine(input);
            debug(s);
            ImapSsh imapssh = this;
            if (!b) {
            	if (imapssh.authMode == 1) {
            		loginCRAMMD5();
            		if (b) {
		                ArgChecks.counter++;
		                imapssh = this;
		                imapssh.loginPASS();
            		}
           		}
           		else {
           			imapssh.loginPASS();
           		}
       		}
       		else {
       			imapssh.loginPASS();
       		}
        	issueCommand(messages[4]);
        	currentMailbox = messages[3];
        }
        catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /**
     * Disconnects from the IMAP/4 server.
     *
     * @exception com.elrorio.inet.imap.ImapException if an IMAP-layer protocol error occurs
     *            (for example, command is rejected); or if the client is not connected; or if there exists a problem
     *            communicating with the host
     */
    @Override
    public void disconnect() throws ImapException {
        boolean b = ImapSsh.toggle;
        try {
            synchronized (this) {
                issueCommand(messages[2]);
                issueCommand(messages[1]);
                ipClientSsh.disconnect();
            }
        }
        catch (NullPointerException e) {
            throw new ImapException(messages[0]);
        }
        catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
        finally {
            output = null;
            input = null;
            fireImapDisconnected(hostname);
        }
        if (ArgChecks.counter != 0) {
            ImapSsh.toggle = !b;
        }
    }

    /**
     * The accessor method to get the sshParameters property.
     * @return the SshParameters used for establishing a connection.
     */
    public SshParameters getSshParameters() {
        return sshParameters;
    }

    /**
     * The mutator method to set the sshParameters property.
     * @param sshParameters SshParamaters used for establishing a connection.
     */
    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }

    static {
        String[] k = new String[5];
        int c = 0;
        char[] cs;
        int length = (cs = "".toCharArray()).length;
        for (int i = 0; length > i; ++i) {
	    char c2 = cs[i];
            switch (i % 5) {
	        case 0 :
                	c = 15;
	                break;
	        case 1 :
        	        c = 15;
	                break;
	        case 2 :
                	c = 72;
	                break;
	        case 3 :
        	        c = 74;
	                break;
	        default :
        	        c = 25;
	        }
            cs[i] = (char) (c2 ^ c);
        }
        k[0] = new String(cs).intern();
	char[] cs2;
	int length2 = (cs2 = "".toCharArray()).length;
	for (int i = 0; length2 > i; ++i) {
	char c2 = cs2[i];
            switch (i % 5) {
	        case 0 :
                	c = 15;
	                break;
	        case 1 :
        	        c = 15;
	                break;
	        case 2 :
                	c = 72;
	                break;
	        case 3 :
        	        c = 74;
	                break;
	        default :
        	        c = 25;
	        }
            cs2[i] = (char) (c2 ^ c);
        }
        k[1] = new String(cs2).intern();
	char[] cs3;
	int length3 = (cs3 = "".toCharArray()).length;
	for (int i = 0; length3 > i; ++i) {
	char c2 = cs3[i];
            switch (i % 5) {
	        case 0 :
                	c = 15;
	                break;
	        case 1 :
        	        c = 15;
	                break;
	        case 2 :
                	c = 72;
	                break;
	        case 3 :
        	        c = 74;
	                break;
	        default :
        	        c = 25;
	        }
            cs3[i] = (char) (c2 ^ c);
        }
        k[2] = new String(cs3).intern();
        char[] cs4;
	int length4 = (cs4 = "".toCharArray()).length;
	for (int i = 0; length4 > i; ++i) {
	char c2 = cs4[i];
            switch (i % 5) {
	        case 0 :
                	c = 15;
	                break;
	        case 1 :
        	        c = 15;
	                break;
	        case 2 :
                	c = 72;
	                break;
	        case 3 :
        	        c = 74;
	                break;
	        default :
        	        c = 25;
	        }
            cs4[i] = (char) (c2 ^ c);
        }
        k[3] = new String(cs4).intern();
        char[] cs5;
	int length5 = (cs5 = "".toCharArray()).length;
	for (int i = 0; length5 > i; ++i) {
	char c2 = cs5[i];
            switch (i % 5) {
	        case 0 :
                	c = 15;
	                break;
	        case 1 :
        	        c = 15;
	                break;
	        case 2 :
                	c = 72;
	                break;
	        case 3 :
        	        c = 74;
	                break;
	        default :
        	        c = 25;
	        }
            cs5[i] = (char) (c2 ^ c);
        }
        k[4] = new String(cs5).intern();
        messages = k;
    }

}
