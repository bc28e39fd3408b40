/*
 * Runs NNTP over an SSH channel. connect builds an IpClientSsh from the stored SshParameters and
 * the inherited host, port and timeout, wraps its streams in the inherited reader and writer,
 * checks the greeting, may log in and send one command, then fires the connected event. disconnect
 * closes the channel and fires the disconnected event. Each call reads the static sshCounter first
 * and updates sshCounter or ArgChecks.counter last, and connect checks, logs in and sends the
 * command only while sshCounter is zero.
 */
package com.elrorio.inet.nntpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.nntp.Nntp;
import com.elrorio.inet.nntp.NntpException;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ArgChecks;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NntpSsh extends Nntp
{

    /**
     * Passed unchanged to IpClientSsh on every connect; the no-argument constructor leaves it
     * null.
     */
    private SshParameters sshParameters;
    private IpClientSsh ipClient;
    public static int sshCounter;
    private static final String connectCommand;

    public NntpSsh()
    {
    }

    public NntpSsh(SshParameters sshParameters1, String s)
    {
        super(s);
        sshParameters = sshParameters1;
    }

    @Override
    public void connect()
        throws NntpException
    {
        // sshCounter is read once here, so the checks below and the update after the try all use
        // the same value.
        int i = sshCounter;
        try
        {
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.connect();
            reader = new BufferedReader(new InputStreamReader(ipClient.getInputStream()));
            writer = new BufferedOutputStream(ipClient.getOutputStream());
            String s = reader.readLine();
            debug(s);
            // A reply code of 400 or more ends the connect; this NntpException is caught by the
            // catch below and wrapped in a new NntpException carrying its message.
            if (i == 0) if(code(s) >= 400)
            	throw new NntpException(message(s));
            if (i == 0)
            {
                if (username != null)
                    authenticate(username, password);
                try
                {
                    // A failure of this command is only printed, so connect still fires the
                    // connected event.
                    issueCommand(connectCommand);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
            fireNntpConnected();
        }
        catch(Exception exception1)
        {
            throw new NntpException(exception1.getMessage(), exception1);
        }
        // Reached only after a successful connect, since every failure leaves through the throw
        // above.
        if (ArgChecks.counter != 0)
            sshCounter = i + 1;
    }

    @Override
    public void disconnect()
    {
        int i = sshCounter;
        synchronized (this)
        {
            try
            {
                // Any failure here, including a null ipClient when connect never ran, is printed
                // and the cleanup below still runs.
                ipClient.disconnect();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            writer = null;
            reader = null;
            serverResponse.removeAllElements();
            fireNntpDisconnected();
        }
        // Adds one to the shared ArgChecks.counter only when sshCounter was nonzero on entry.
        if (i != 0)
        {
            int j = ArgChecks.counter;
            int k = j + 1 ;
            ArgChecks.counter = k;
        }
    }

    public SshParameters getSshParameters()
    {
        return sshParameters;
    }

    public void setSshParameters(SshParameters sshParameters1)
    {
        sshParameters = sshParameters1;
    }

    /**
     * Builds connectCommand by XORing each char of the literal with a key chosen by its index mod
     * 5 (0 '|', 1 and 4 ESC, 2 '#', 3 DEL), then interns the result.
     */
    static 
    {
        char ac[] = "".toCharArray();
        char ac1[] = ac;
        int i = ac1.length;
        for(int j = 0; i > j; j++)
        {
            char c = ac1[j];
            char word0;
            switch(j % 5)
            {
            default:
                word0 = '\033';
                break;

            case 0: // '\0'
                word0 = '|';
                break;

            case 1: // '\001'
                word0 = '\033';
                break;

            case 2: // '\002'
                word0 = '#';
                break;

            case 3: // '\003'
                word0 = '\177';
                break;
            }
            ac1[j] = (char)(c ^ word0);
        }

        connectCommand = (new String(ac1)).intern();
    }
}
