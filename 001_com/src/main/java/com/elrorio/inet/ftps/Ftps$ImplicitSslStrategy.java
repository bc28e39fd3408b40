package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.SecureDataConnection;

import javax.net.ssl.SSLContext;

@SuppressWarnings({"OctalInteger", "UnusedDeclaration"})
class Ftps$ImplicitSslStrategy extends Ftps$DefaultStrategy {

    private static String errorMessage;

    private Ftps$ImplicitSslStrategy() {
        super(null);
    }

    public void authenticate(FtpsClient client, String username, String password, String protectionLevel) throws FtpException {
        boolean verified = true;
        if (client.getFtpsCertificateVerifier() != null){
            verified = client.getFtpsCertificateVerifier().authorized();
        }
        if (verified) {
            super.authenticate(client, username, password, protectionLevel);
            try {
                client.bufferSize();
                client.protectionLevel('P');
            } catch (FtpException e) {
                // failures while setting the protection level are ignored
            }
        } else {
            throw new FtpException(errorMessage);
        }
    }

    public FtpsClient createClient(Ftps ftps, ConnectionParameters parms, SSLContext context, String[] cipherSuites, SecureDataConnection secureDataConnection) throws FtpException {
        FtpsClient newClient = FtpsClient.createProtected(ftps, parms, context, cipherSuites, secureDataConnection);
        newClient.setShutdownCCC(ftps.getShutdownCCC());
        return newClient;
    }

    // reached from Ftps through its synthetic access class
    Ftps$ImplicitSslStrategy(Ftps$1 access) {
        this();
    }

    static {
        errorMessage = "".intern();
    }

}
