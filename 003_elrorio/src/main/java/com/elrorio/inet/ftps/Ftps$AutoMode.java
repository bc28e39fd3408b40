package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

class Ftps$AutoMode extends Ftps$TransferMode
{

    public Ftps$AutoMode(Ftps ftp)
    {
        super(ftp, 0);
        ftps = ftp;
    }

    public long transmit(InputStream input, OutputStream output, String fileName, int direction, long fileSize, long maxTransferSize)
        throws FtpException
    {
        return selectMode(fileName).transmit(input, output, fileName, direction, fileSize, maxTransferSize);
    }

    private Ftps$TransferMode selectMode(String fileName)
    {
        if(isTextFile(fileName))
            return new Ftps$TextMode(ftps);
        else
            return new Ftps$BinaryMode(ftps);
    }

    private boolean isTextFile(String fileName)
    {
        String mimeTypeString = new MimetypesFileTypeMap().getContentType(fileName);
        try
        {
            MimeType mimeType = new MimeType(mimeTypeString);
            return mimeType.getPrimaryType().equals(textModePrimaryType);
        }
        catch(MimeTypeParseException e)
        {
            return false;
        }
    }

    private static final String textModePrimaryType;
    // decode the protected primary type string
    static
    {
        char ac[] = "".toCharArray();
        int i = ac.length;
        for(int j = 0; i > j;)
        {
            ac[j] = (char)(ac[j] ^ "\025!T\037#".charAt(j % 5));
            j++;
        }

        textModePrimaryType = (new String(ac)).intern();
    }

    final Ftps ftps;
}
