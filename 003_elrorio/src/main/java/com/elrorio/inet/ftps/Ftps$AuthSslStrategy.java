package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

class Ftps$AuthSslStrategy extends Ftps$DefaultStrategy
        {

    public void authenticate(FtpsClient client, String userName, String pswd, String account) throws FtpException
    {
        client.authorize(messages[0]);
		boolean cond = ( (client.getFtpsCertificateVerifier()==null) ||
                            (client.getFtpsCertificateVerifier().authorized()));
        if(cond)
        {
            super.authenticate(client, userName, pswd, account);
            client.bufferSize();
            try {
                client.protectionLevel('P');
            } catch (FtpException e) {
                client.protectionLevel('C');
            }
        }
        else
        {
            throw new FtpException(messages[1]);
        }
    }

    private static final String[] messages;
    // decode the protected message strings
    static
    {
        String as[] = new String[2];
        {
            char ac[] = "".toCharArray();
            int i = ac.length;
            for(int j = 0; i > j;)
            {
                ac[j] = (char)(ac[j] ^ "1\003J\030m".charAt(j % 5));
                j++;
            }

            as[0] = (new String(ac)).intern();
        }
        {
            char ac1[] = "".toCharArray();
            int k = ac1.length;
            for(int l = 0; k > l;)
            {
                ac1[l] = (char)(ac1[l] ^ "1\003J\030m".charAt(l % 5));
                l++;
            }

            as[1] = (new String(ac1)).intern();
        }
        messages = as;
    }

    private Ftps$AuthSslStrategy()
    {
        super(null);
    }

    Ftps$AuthSslStrategy(Ftps$1 access)
    {
        this();
    }
}
