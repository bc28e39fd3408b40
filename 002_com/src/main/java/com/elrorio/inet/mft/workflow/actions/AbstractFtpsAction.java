/*
 * FTPS variant of the FTP action that adds a connection type, which defaults to AUTH_TLS.
 * createFtps builds an Ftps session, registers this object as listener, applies the connection
 * type through setConnectionStrategy and attaches the debug stream. The getLocalDir override lets
 * the inherited upload and download handlers resolve paths against an Ftps source. The class keeps
 * its own transfer-mode table in a different order from the parent's.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractFtpsAction extends AbstractFtpAction {
    /**
     * These three constants are the connectionType values that setConnectionStrategy recognises.
     */
    protected static final String AUTH_TLS = decodeString(decodeChars(""));
    protected static final String AUTH_SSL = decodeString(decodeChars(""));
    protected static final String IMPLICIT_SSL = decodeString(decodeChars(""));

    protected String connectionType;

    /**
     * The order differs from the parent's table: here 0 selects auto, 1 selects ASCII and 2
     * selects binary. The parent's table is private, so the two tables never interfere.
     */
    private static final String[] transferModeNames =
            {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public AbstractFtpsAction() {
        connectionType = AUTH_TLS;
    }

    public String getConnectionType() {
        return connectionType;
    }

    /**
     * The value is checked with Assert.isValidString before it is stored. A string that matches
     * none of the three constants is still accepted here and later falls back to AUTH_TLS.
     */
    public void setConnectionType(String connectionType) {
        Assert.isValidString(connectionType);
        this.connectionType = connectionType;
    }

    /**
     * The inherited upload and download handlers call this method, so their event source must be
     * an Ftps when used with this class.
     */
    protected File getLocalDir(Object client) {
        return ((Ftps) client).getLocalDir();
    }

    /**
     * The connection type is applied before the session is returned, so callers receive a session
     * already configured with the current connectionType.
     */
    protected Ftps createFtps() throws IOException {
        Ftps ftpSession = new Ftps(hostname, username, password, port);
        ftpSession.addFtpListener(this);
        setConnectionStrategy(ftpSession);

        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            ftpSession.setDebug(true);
            ftpSession.setDebugStream(debugStream);
        }
        return ftpSession;
    }

    /**
     * Overload resolution picks this method for an Ftps argument. As in the parent, a null or
     * unmatched mode leaves the session's default.
     */
    protected void setTransferMode(Ftps ftpClient) throws FtpException {
        if (transferModeNames[1].equals(transferMode)) {
            ftpClient.setAscii();
        }
        if (transferModeNames[2].equals(transferMode)) {
            ftpClient.setBinary();
        }
        if (transferModeNames[0].equals(transferMode)) {
            ftpClient.setAuto(true);
        }
    }

    /**
     * Any value other than AUTH_SSL or IMPLICIT_SSL, including null, selects AUTH_TLS.
     */
    protected void setConnectionStrategy(Ftps ftpSession) {
        if (AUTH_SSL.equals(connectionType)) {
            ftpSession.setConnectionType(Ftps.AUTH_SSL);
        } else if (IMPLICIT_SSL.equals(connectionType)) {
            ftpSession.setConnectionType(Ftps.IMPLICIT_SSL);
        } else {
            ftpSession.setConnectionType(Ftps.AUTH_TLS);
        }
    }
    
    // Applies the single-character key to one-character strings before decoding.
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '[';
        }
        return chars;
    }

    // Decodes an encoded string constant with a five-byte repeating XOR key.
    private static String decodeString(char[] input) {
        char[] array = input;
        int len = array.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    array[i] ^= 0x5f;
                }
                break;
                case 1: {
                    array[i] ^= 0x4e;
                }
                break;
                case 2: {
                    array[i] ^= 0x5b;
                }
                break;
                case 3: {
                    array[i] ^= 0xb;
                }
                break;
                default: {
                    array[i] ^= 0x5b;
                }
                break;
            }
        }
        return new String(array).intern();
    }
}
