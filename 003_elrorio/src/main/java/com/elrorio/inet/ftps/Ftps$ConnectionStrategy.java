package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Listeners;

import javax.net.ssl.SSLContext;

public interface Ftps$ConnectionStrategy
{
    void authenticate(FtpsClient client, String userName, String pswd, String account) throws FtpException;
    FtpsClient createClient(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] allowProtos, Listeners listeners) throws FtpException;
}
