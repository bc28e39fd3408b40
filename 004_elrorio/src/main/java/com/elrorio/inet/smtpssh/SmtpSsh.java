/*
 * Runs the SMTP session over a connection opened by IpClientSsh instead of a plain socket, reusing
 * the inherited streams and the command and response helpers. connect builds the SSH client from
 * the stored SSH parameters and the inherited hostname, port and timeout, wraps its streams, reads
 * the server greeting and sends a greeting command. disconnect sends a closing command and tears
 * the client down. connect reads sshParameters at call time, so setSshParameters must precede it
 * to take effect.
 */
package com.elrorio.inet.smtpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * SMTP client that tunnels its connection through SSH.
 */
public class SmtpSsh extends Smtp{
	private SshParameters sshParameters;
	/**
	 * Created anew by each connect call and disconnected in disconnect.
	 */
	private IpClientSsh ipClient;
	
	public SmtpSsh(String hostname) {
		super(hostname);
	}
	
	public SmtpSsh(SshParameters sshParameters,String hostname)
	{
		super(hostname);
		this.sshParameters = sshParameters;
	}
	
	public SmtpSsh() {
		super();
	}
	
	public void connect() throws SmtpException{
		try{
			ipClient = new IpClientSsh(sshParameters,hostname,port,timeout);
			ipClient.connect();
			
		// Replies are decoded with the charset named by strings[1], while commands go out through
		// a byte-oriented buffered stream.
		smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), strings[1]));
        smtpOut = new BufferedOutputStream(ipClient.getOutputStream());
    	

        fireSmtpConnected(hostname);
        
        // The server's greeting is consumed before any command is sent.
        readResponse();
        String address = heloAddress;
    	// A null or blank heloAddress falls back to the local host name, and to the constant
    	// strings[2] if that lookup fails.
    	if (address == null || address.trim().length() <= 0) {
            try {
				address =InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				// the local host name is only a best effort for the greeting, so fall back
			    address=strings[2];
			}
        }
        // If the first greeting command or its reply throws, the alternative in strings[3] is sent
        // with the same address.
        try{
          writeCommand(smtpOut, strings[0] + address);
          readResponse();
          
        }
        catch(Exception e)
        {
    		writeCommand(smtpOut, strings[3] + address);
    		readResponse();
        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, including one from the fallback greeting, is wrapped in SmtpException
			// with the original kept as its cause.
			throw new SmtpException(e.getMessage(),e);
		}
		
	}
	
	public void disconnect() throws SmtpException{
		synchronized (this) {
		try {
          // A null smtpOut means no open session, so a repeated disconnect sends nothing, though
          // the disconnected event still fires.
          if (smtpOut != null) {
        	writeCommand(smtpOut, strings[4]);
    		readResponse();
    		// If the closing command or the SSH teardown throws, the stream fields keep their
    		// values and the exception is wrapped.
    		ipClient.disconnect();
    		smtpOut=null;
    		smtpIn=null;
    		smtpConn=null;
          }
        } catch (Exception e) {
            throw new SmtpException(e.getMessage(), e);
        }
		}
        // This event runs outside the lock and only if the block above finished without throwing.
        fireSmtpDisconnected(hostname);
	}

	public SshParameters getSshParameters() {
		return sshParameters;
	}

	public void setSshParameters(SshParameters sshParameters) {
		this.sshParameters = sshParameters;
	}

	private static final String[] strings = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""), };

	/**
	 * Reverses the XOR masking applied to the string constants.
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			// index % 5 picks the mask; index 6 gives 1, so mask 79.
			switch (index % 5) {
				case 0:
					mask = 30;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 8;
					break;
				default:
					mask = 26;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

}
