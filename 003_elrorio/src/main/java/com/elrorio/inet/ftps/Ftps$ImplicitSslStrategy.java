package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.SslSettings;

import javax.net.ssl.SSLContext;

class Ftps$ImplicitSslStrategy extends Ftps$DefaultStrategy {
    private static final String errorMessage;

    static {
        String s = "";
        char[] charArray = s.toCharArray();

        int n = charArray.length;

        for (int i = 0; n > i; ++i) {
            switch (i % 5) {
                case 0:

                    charArray[i] = (char) (charArray[i] ^ 114);
                    break;

                case 1:
                    charArray[i] = (char) (charArray[i] ^ 98);
                    break;

                case 2:
                    charArray[i] = (char) (charArray[i] ^ 78);
                    break;

                case 3:
                    charArray[i] = (char) (charArray[i] ^ 95);
                    break;

                default:
                    charArray[i] = (char) (charArray[i] ^ 76);
                    break;
            }
        }

        errorMessage = new String(charArray).intern();
    }

    private Ftps$ImplicitSslStrategy() {
        super(null);
    }

    @Override
    public void authenticate(final FtpsClient ftpsClient, final String username, final String password, final String account) throws FtpException {
        final int n = Ftps.guard;

        boolean b = true;
        FtpsCertificateVerifier verifier = ftpsClient.getFtpsCertificateVerifier();
        boolean authorized;

        check: {
            if (n == 0) {
                if (verifier == null) {
                    authorized = b;
                    break check;
                }

                verifier = ftpsClient.getFtpsCertificateVerifier();
            }

            authorized = verifier.authorized();

            if (n == 0) {
                if (!authorized)
                    b = false;

                authorized = b;
            }
        }

        if (authorized) {
            super.authenticate(ftpsClient, username, password, account);
            try {
                ftpsClient.bufferSize();

                ftpsClient.protectionLevel('P');
                return;
            } catch (FtpException ex) {
                if (n == 0)
                    return;
            }
        }

        throw new FtpException(errorMessage);
    }

    @Override
    public FtpsClient createClient(final Ftps ftps, final ConnectionParameters connectionParameters, final SSLContext sslContext, final String[] cipherSuites, final SslSettings sslSettings) throws FtpException {
        final FtpsClient client = FtpsClient.createProtected(ftps, connectionParameters, sslContext, cipherSuites, sslSettings);
        client.setShutdownCCC(ftps.getShutdownCCC());
        return client;
    }

    Ftps$ImplicitSslStrategy(final Ftps$1 ignored) {
        this();
    }
}
