package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

@SuppressWarnings({"OctalInteger", "UnusedDeclaration"})
class Ftps$AuthTlsStrategy extends Ftps$DefaultStrategy {

    private static String[] authCommands;

    private Ftps$AuthTlsStrategy() {
        super(null);
    }

    public void authenticate(FtpsClient client, String username, String password, String protectionLevel) throws FtpException {
        client.authorize(authCommands[0]);
        boolean verified = true;

        if (client.getFtpsCertificateVerifier() != null) {
            verified = client.getFtpsCertificateVerifier().authorized();
        }

        if (verified) {
            super.authenticate(client, username, password, protectionLevel);
            client.bufferSize();
            try {
                client.protectionLevel('P');
            } catch (FtpException ex) {
                client.protectionLevel('C');
            }
        } else {
            throw new FtpException(authCommands[1]);
        }
    }

    // reached from Ftps through its synthetic access class
    Ftps$AuthTlsStrategy(Ftps$1 access) {
        this();
    }

    static {
        authCommands = new String[]{
                "".intern(),
                "".intern()
        };
    }

}
