/*
 * Base type for FTP requests: a subclass states through isValid whether its settings are complete,
 * and runs itself against a ClientProtocolInterpreter in execute. The protected helpers let
 * subclasses turn a server reply into an FtpException, or check validity through ArgChecks using
 * one message built when the class loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;

public abstract class AbstractRequest {

    private static final String validMessage;

    // Decodes the validation message
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 103;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (75 ^ mask));
        }
        validMessage = new String(chars).intern();
    }

    public abstract boolean isValid();

    public abstract void execute(ClientProtocolInterpreter cpi) throws FtpException;

    /**
     * Throws an FtpException whose message is the whole reply when the reply starts with either
     * prefix; otherwise it returns quietly, and a null reply gives a NullPointerException.
     */
    protected void assertIsPositive(String response) throws FtpException {
        if (response.startsWith("") || response.startsWith("")) {
            throw new FtpException(response);
        }
    }

    protected void assertIsValid() {
        ArgChecks.checkArgument(isValid(), validMessage);
    }

}
