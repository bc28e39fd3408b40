package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;

import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

class Ftps$DefaultStrategy
implements Ftps$ConnectionStrategy {
    private Ftps$DefaultStrategy() {
    }

    @Override
    public void authenticate(FtpsClient ftpsClient, String userName, String password, String account) throws FtpException {
        int code = ftpsClient.userName(userName).getCode();
        try {
            if (code > 300) {
                ftpsClient.password(password);
            }
        }
        catch (FtpException ftpException) {
            throw unwrap(ftpException);
        }
        try {
            if (account != null) {
                ftpsClient.account(account);
            }
        }
        catch (FtpException ftpException) {
            throw unwrap(ftpException);
        }
    }

    @Override
    public FtpsClient createClient(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] sslOptions, Logger logger) throws FtpException {
        return FtpsClient.openPlain(ftps, connectionParameters, sslContext, sslOptions, logger);
    }

    Ftps$DefaultStrategy(Ftps$1 ftps$1) {
        this();
    }

    private static FtpException unwrap(FtpException ftpException) {
        return ftpException;
    }
}
