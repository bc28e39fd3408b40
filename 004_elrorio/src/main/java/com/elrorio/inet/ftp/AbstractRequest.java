package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;

/**
 * Abstract command helper class for FTP commands.
 */
public abstract class AbstractRequest
{
    private static final String validationMessage;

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
                    ac[i] ^= 'p';
                    break;

                case 1: // '\001'
                    ac[i] ^= '#';
                    break;

                case 2: // '\002'
                    ac[i] ^= '\021';
                    break;

                case 3: // '\003'
                    ac[i] ^= 'm';
                    break;

                default:
                    ac[i] ^= 'h';
                    break;
            }
        }

        validationMessage = (new String(ac)).intern();
    }

    public AbstractRequest()
    {
    }

    /**
     * Check validity of command.
     *
     * @return true if valid false otherwise.
     */
    public abstract boolean isValid();

    /**
     * Executes this request using the given client protocol interpreter.
     *
     * @param clientprotocolinterpreter client protocol interpreter
     * @throws FtpException if the request fails
     */
    public abstract void execute(ClientProtocolInterpreter clientprotocolinterpreter)
        throws FtpException;

    protected void assertIsPositive(String s)
        throws FtpException
    {
        boolean flag = s.startsWith("");
        if(!FtpEvent.controlFlag && !flag)
        {
            flag = s.startsWith("");
        }
        if(flag)
        {
            throw new FtpException(s);
        }
        else
        {
            return;
        }
    }

    protected void assertIsValid()
    {
        ArgChecks.checkCondition(isValid(), validationMessage);
    }
}
