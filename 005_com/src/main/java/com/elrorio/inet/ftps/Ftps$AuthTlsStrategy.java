package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

class Ftps$AuthTlsStrategy
extends Ftps$DefaultStrategy {
    private static final String[] strings;

    static {
        // Decodes the packed message table.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '3';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0: {
                        key = 102;
                        break;
                    }
                    case 1: {
                        key = 48;
                        break;
                    }
                    case 2: {
                        key = 100;
                        break;
                    }
                    case 3: {
                        key = 74;
                        break;
                    }
                    case 4: {
                        key = 53;
                        break;
                    }
                    case 5: {
                        key = 100;
                        break;
                    }
                    default: {
                        key = 31;
                    }
                }
                chars[index] = (char) (chars[index] ^ (27 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
    }

    private Ftps$AuthTlsStrategy() {
        super(null);
    }

    @Override
    public void authenticate(FtpsClient ftpsClient, String userName, String password, String account) throws FtpException {
        ftpsClient.authorize(strings[1]);
        boolean authorized = true;
        if (ftpsClient.getFtpsCertificateVerifier() != null) {
            authorized = ftpsClient.getFtpsCertificateVerifier().authorized();
        }
        if (authorized) {
            super.authenticate(ftpsClient, userName, password, account);
            ftpsClient.bufferSize();
            try {
                ftpsClient.protectionLevel('P');
            }
            catch (FtpException ftpException) {
                // fall back to a clear data channel
                ftpsClient.protectionLevel('C');
            }
            return;
        }
        throw unwrap(new FtpException(strings[0]));
    }

    Ftps$AuthTlsStrategy(Ftps$1 ftps$1) {
        this();
    }

    private static FtpException unwrap(FtpException ftpException) {
        return ftpException;
    }
}
