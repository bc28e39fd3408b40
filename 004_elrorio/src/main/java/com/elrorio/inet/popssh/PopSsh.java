/*
 * Runs the POP3 client over an SSH channel. connect builds an IpClientSsh from the stored
 * SshParameters and the inherited host, port and timeout, wraps its streams in the inherited in
 * and out, reads the greeting and logs in. disconnect sends a command, closes the channel and
 * clears the streams. The static authToggle, read at the start of each call, picks the login
 * method, and a successful disconnect flips it whenever ArgChecks.counter is nonzero.
 */
package com.elrorio.inet.popssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.pop.PopException;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ArgChecks;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class PopSsh extends Pop
{

    private SshParameters sshParameters;
    private IpClientSsh ipClient;
    public static boolean authToggle;
    /**
     * Filled by the static block; index 0 is the error text used when disconnect hits a null
     * pointer, index 1 the command sent before closing.
     */
    private static final String messages[];

    public PopSsh()
    {
    }

    public PopSsh(String s, String s1, String s2)
    {
        super(s, s1, s2);
    }

    public PopSsh(SshParameters sshParameters1, String s, String s1, String s2)
    {
        super(s, s1, s2);
        sshParameters = sshParameters1;
    }

    @Override
    public void connect()
        throws PopException
    {
        boolean flag = authToggle;
        try
        {
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.connect();
            in = new BufferedInputStream(ipClient.getInputStream());
            out = new PrintWriter(new OutputStreamWriter(ipClient.getOutputStream()));
            String s = readLine(in);
            debug(s);
            // With authToggle clear, authMode 1 selects loginAPOP using the greeting line and any
            // other mode selects loginPASS; with authToggle set, loginPASS runs whatever the mode.
            if (!flag)
            {
            	if (authMode == 1)
                {
                    loginAPOP(s);
                	if (flag)
                	{
                	    int j = ArgChecks.counter;
                	    ArgChecks.counter = j + 1;
                		loginPASS(s);
                	}
                }
                else
                {
                    loginPASS(s);
                }
            }
            else {
         	   loginPASS(s);
            }
            firePopConnected();
        }
        catch(Exception exception)
        {
            // Any failure, whether building the channel, reading the greeting or logging in, hands
            // whatever ipClient holds to abandon before it is rethrown as a PopException.
            abandon(ipClient);
            throw new PopException(exception.getMessage(), exception);
        }
    }

    @Override
    public void disconnect()
        throws PopException
    {
        boolean flag = authToggle;
        try
        {
        	synchronized (this) {
                issueCommand(messages[1]);
                ipClient.disconnect();
        	}
        }
        catch(NullPointerException nullpointerexception)
        {
            // A NullPointerException, as when ipClient is null because connect never ran, becomes
            // a PopException with messages[0] and no cause.
            throw new PopException(messages[0]);
        }
        catch(Exception exception)
        {
            throw new PopException(exception.getMessage(), exception);
        }
        finally
        {
            // Runs on success and failure alike, so the streams are dropped and listeners hear the
            // disconnect either way.
            out = null;
            in = null;
            firePopDisconnected();
        }
        // Reached only when disconnect did not throw, so a failed close leaves authToggle
        // unchanged.
        if (ArgChecks.counter != 0)
        {
   		authToggle = !flag;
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
     * Decodes both messages with the same index-mod-5 XOR key (0 DEL, 1 backspace, 2 '[', 3 'C', 4
     * '.'), applied to each literal in turn and then interned.
     */
    static 
    {
    	String as[] = new String[2];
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
                word0 = '.';
                break;

            case 0: // '\0'
                word0 = '\177';
                break;

            case 1: // '\001'
                word0 = '\b';
                break;

            case 2: // '\002'
                word0 = '[';
                break;

            case 3: // '\003'
                word0 = 'C';
                break;
            }
            ac1[j] = (char)(c ^ word0);
        }

        as[0] = (new String(ac1)).intern();
        
        char ac2[] = "".toCharArray();
        char ac3[] = ac2;
        int k = ac3.length;
        for(int l = 0; k > l; l++)
        {
            char c1 = ac3[l];
            char word1;
            switch(l % 5)
            {
            default:
                word1 = '.';
                break;

            case 0: // '\0'
                word1 = '\177';
                break;

            case 1: // '\001'
                word1 = '\b';
                break;

            case 2: // '\002'
                word1 = '[';
                break;

            case 3: // '\003'
                word1 = 'C';
                break;
            }
            ac3[l] = (char)(c1 ^ word1);
        }

        as[1] = (new String(ac3)).intern();
        messages = as;
    }

}
