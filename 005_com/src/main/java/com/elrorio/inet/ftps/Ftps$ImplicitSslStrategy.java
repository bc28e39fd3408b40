package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;

import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

class Ftps$ImplicitSslStrategy
extends Ftps$DefaultStrategy {
    private static final String errorMessage;

    static {
        // Decodes the packed message.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0: {
                    key = 63;
                    break;
                }
                case 1: {
                    key = 72;
                    break;
                }
                case 2: {
                    key = 82;
                    break;
                }
                case 3: {
                    key = 119;
                    break;
                }
                case 4: {
                    key = 112;
                    break;
                }
                case 5: {
                    key = 126;
                    break;
                }
                default: {
                    key = 123;
                }
            }
            chars[index] = (char) (chars[index] ^ (1 ^ key));
        }
        errorMessage = new String(chars).intern();
    }

    private Ftps$ImplicitSslStrategy() {
        super(null);
    }

    @Override
    public void authenticate(FtpsClient ftpsClient, String userName, String password, String account) throws FtpException {
        boolean authorized = true;
        if (ftpsClient.getFtpsCertificateVerifier() != null) {
            authorized = ftpsClient.getFtpsCertificateVerifier().authorized();
        }
        if (authorized) {
            super.authenticate(ftpsClient, userName, password, account);
            try {
                ftpsClient.bufferSize();
                ftpsClient.protectionLevel('P');
            }
            catch (FtpException ftpException) {
                // the session goes on without these settings
            }
            return;
        }
        throw unwrap(new FtpException(errorMessage));
    }

    @Override
    public FtpsClient createClient(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] sslOptions, Logger logger) throws FtpException {
        return FtpsClient.openProtected(ftps, connectionParameters, sslContext, sslOptions, logger);
    }

    Ftps$ImplicitSslStrategy(Ftps$1 ftps$1) {
        this();
    }

    private static FtpException unwrap(FtpException ftpException) {
        return ftpException;
    }
}
