package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

class Ftps$AuthTlsStrategy extends Ftps$DefaultStrategy
{

    public void authenticate(FtpsClient client, String userName, String pswd, String account) throws FtpException
    {
        client.authorize(messages[1]);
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
            throw new FtpException(messages[0]);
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
                ac[j] = (char)(ac[j] ^ "\025%6[l".charAt(j % 5));
                j++;
            }

            as[0] = (new String(ac)).intern();
        }
        {
            char ac1[] = "".toCharArray();
            int k = ac1.length;
            for(int l = 0; k > l;)
            {
                ac1[l] = (char)(ac1[l] ^ "\025%6[l".charAt(l % 5));
                l++;
            }

            as[1] = (new String(ac1)).intern();
        }
        messages = as;
    }

    private Ftps$AuthTlsStrategy()
    {
        super(null);
    }

    Ftps$AuthTlsStrategy(Ftps$1 access)
    {
        this();
    }
}
