/*
 * Runs the telnet session of the base Telnet class over an SSH client. connect builds an
 * IpClientSsh from the stored SSH parameters and the inherited host, port and timeouts, wraps its
 * streams in telnet streams, starts a reader thread and fires the connected event. disconnect
 * closes the client, clears the streams and fires the disconnected event. The SSH parameters are
 * read only inside connect, so changing them affects the next connection.
 */
package com.elrorio.inet.telnetssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.telnet.Telnet;
import com.elrorio.inet.telnet.TelnetException;
import com.elrorio.inet.telnet.TelnetInputStream;
import com.elrorio.inet.telnet.TelnetOutputStream;

/**
 * TelnetSsh extends functionality of Telnet to provide SSH telnet access.
 */
public class TelnetSsh
	extends Telnet
{

	private SshParameters sshParameters;
    private IpClientSsh ipClient;

	public TelnetSsh(SshParameters sshParameters, String serverName)
	{
		super(serverName);

		this.sshParameters = sshParameters;
	}

	/**
	 * Connect to telnet server.
	 * @throws TelnetException if connection or authentication failed
	 */
	@Override
	public void connect()
			throws TelnetException
	{
        // Any failure while building the client, connecting or starting the reader is printed and
        // rethrown as a TelnetException that keeps the original as cause.
        try {
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.setReadTimeout(readingTimeout);
            ipClient.connect();

            input = new TelnetInputStream(this, ipClient.getInputStream());
            output = new TelnetOutputStream(ipClient.getOutputStream());

            //Read thread
            reader = new Thread(new TelnetReader(input));
            reader.start();

            fireTelnetConnected(hostname, port);
        } catch (Exception e) {
            e.printStackTrace();
            throw new TelnetException(e.getMessage(), e);
        }

	}

	/**
	 * Disconnect current telnet session.
	 */
	@Override
	public void disconnect()
	{
        //Disconnect SSH client
        try {
            // Errors while closing, including the NullPointerException when connect never ran, are
            // printed and ignored, so the streams are still cleared and listeners still notified.
            ipClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        input = null;
        output = null;

        fireTelnetDisconnected(hostname, port);
	}

	public SshParameters getSshParameters() {
		return sshParameters;
	}

	public void setSshParameters(SshParameters sshParameters) {
		this.sshParameters = sshParameters;
	}

    private static int[] state;
    static {
    	// state is null when this runs, so a five-element array of zeros is installed.
    	if (state == null) {
    		setState(new int[5]);
    	}
    }

	public static void setState(int[] state) {
		TelnetSsh.state = state;
	}

	public static int[] getState() {
		return state;
	}
}
