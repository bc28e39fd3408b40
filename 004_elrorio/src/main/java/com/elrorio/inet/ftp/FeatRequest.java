/*
 * Requests the server's feature list through a ClientProtocolInterpreter and keeps the lines of
 * the reply that list features. execute checks its argument and validity, sends featCommand, and
 * passes the reply to assertIsPositive. It then reads the reply as lines, skipping the first and
 * collecting each later line until one starts with endMarker. getFeatures hands out a copy of that
 * array, so execute must have completed first.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Requests name list of servers supported features.
 */
public final class FeatRequest extends AbstractRequest
{
    /**
     * The command text execute sends.
     */
    private static final String featCommand;
    /**
     * A prefix tested against each reply line after that line has been converted with toLowerCase.
     */
    private static final String endMarker;

    /**
     * Gets XOR'd.
     */
    static
    {
        // Each static block XORs the characters of a literal with a five-character key picked by i
        // % 5, interns the result and assigns the constant once at class load.
        char[] ac = "".toCharArray();
        for(int i = 0, j = ac.length; i < j; i++)
        {
            switch(i % 5)
            {
                case 0: // '\0'
                    ac[i] ^= 'U';
                    break;

                case 1: // '\001'
                    ac[i] ^= 'X';
                    break;

                case 2: // '\002'
                    ac[i] ^= '\013';
                    break;

                case 3: // '\003'
                    ac[i] ^= 'j';
                    break;

                default:
                    ac[i] ^= '\n';
                    break;
            }
        }

        endMarker = (new String(ac)).intern();
    }

    /**
     * Gets XOR'd.
     */
    static
    {
        char[] ac = "".toCharArray();
        for(int i = 0, j = ac.length; i < j; i++)
        {
            switch(i % 5)
            {
                case 0: // '\0'
                    ac[i] ^= 'U';
                    break;

                case 1: // '\001'
                    ac[i] ^= 'X';
                    break;

                case 2: // '\002'
                    ac[i] ^= '\013';
                    break;

                case 3: // '\003'
                    ac[i] ^= 'j';
                    break;

                default:
                    ac[i] ^= '\n';
                    break;
            }
        }

        featCommand = (new String(ac)).intern();
    }

    /**
     * Null until execute succeeds. After that it holds the reply lines between the first line and
     * the end line.
     */
    private String features[];

    public FeatRequest()
    {
    }

    /**
     * Return names list of servers supported features.
     *
     * @return names of features
     */
    public String[] getFeatures()
    {
        // The clone gives callers their own array, so changing it does not alter the stored list.
        return (String[])((String []) features.clone());
    }



    /**
     * Check validity of command.
     *
     * @return true if valid false otherwise.
     */
    public boolean isValid()
    {
        return true;
    }

    /**
     * Sends the command, parse it and set the output
     * array.
     *
     * @param clientProtocolInterpreter client protocol interpreter
     * @throws FtpException if the command fails or its reply cannot be read
     */
    public void execute(ClientProtocolInterpreter clientProtocolInterpreter)
        throws FtpException
    {
        ArgChecks.checkNotNull(clientProtocolInterpreter);
        assertIsValid();
        clientProtocolInterpreter.sendCommand(featCommand);
        String s = clientProtocolInterpreter.receiveReply();
        // If assertIsPositive rejects the reply, FtpException ends execute before any parsing, and
        // features keeps its previous value.
        assertIsPositive(s);
        BufferedReader bufferedreader = new BufferedReader(new StringReader(s));
        ArrayList arraylist = new ArrayList();
        try
        {
            // The first reply line is read and discarded, so it never appears among the features.
            bufferedreader.readLine();
            String s1;
            do
            {
                if((s1 = bufferedreader.readLine()) == null)
                    break;
                if(!FtpEvent.controlFlag)
                {
                    // Lines are stored as received, including leading spaces; only the end-marker
                    // test uses the lower-cased copy. For example, " X" is kept with its space.
                    if(s1.toLowerCase().startsWith(endMarker))
                        break;
                    arraylist.add(s1);
                }
                if(FtpEvent.controlFlag)
                {
                	break;
                }
            } while(true);
            // If no end line appears, every line after the first is collected until the reply runs
            // out.
            features = (String[])((String []) arraylist.toArray(new String[arraylist.size()]));
        }
        catch(Exception exception)
        {
            // Any failure while reading is rethrown as FtpException, with the original exception
            // kept as the cause.
            throw new FtpException(exception.getMessage(), exception);
        }
    }

}
