package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Listeners;

import javax.net.ssl.SSLContext;

class Ftps$DefaultStrategy
    implements Ftps$ConnectionStrategy
{

    private Ftps$DefaultStrategy()
    {
    }

    public void authenticate(FtpsClient client, String userName, String pswd, String account) throws FtpException
    {
        if(client.userName(userName).getCode() > 300)
            client.password(pswd);
        if(account != null)
            client.account(account);
    }

    public FtpsClient createClient(Ftps ftps, ConnectionParameters connectionParameters, SSLContext context, String supportedProtocols[], Listeners listeners) throws FtpException
    {
        FtpsClient ftpsClient = FtpsClient.createUnprotected(ftps, connectionParameters, context, supportedProtocols, listeners);
        ftpsClient.setShutdownCCC(ftps.getShutdownCCC());
        ftpsClient.setFtpsCertificateVerifier(ftps.getFtpsCertificateVerifier());
        return ftpsClient;
    }

    Ftps$DefaultStrategy(Ftps$1 access)
    {
        this();
    }
}
