package com.elrorio.inet.ftps;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings({"OctalInteger", "UnusedDeclaration"})
class Ftps$AutoMode extends Ftps$TransferMode {

    private static String textMimeType;
    private final Ftps client;

    public Ftps$AutoMode(Ftps client) {
        super(client, 0);
        this.client = client;
    }

    public long transmit(InputStream in, OutputStream out, String inputName, int direction, long fileSize, long offset) throws FtpException {

        Ftps$TransferMode mode = selectMode(inputName);

        return mode.transmit(in, out, inputName, direction, fileSize, offset);
    }

    private Ftps$TransferMode selectMode(String inputName) {
        return isTextFile(inputName) ? new Ftps$TextMode(client) : new Ftps$BinaryMode(client);
    }

    private boolean isTextFile(String inputName) {
        String mimeType = new MimetypesFileTypeMap().getContentType(inputName);
        try {
            return new MimeType(mimeType).getPrimaryType().equals(textMimeType);
        } catch (MimeTypeParseException e) {
            return false;
        }
    }

    static {
        textMimeType = "".intern();
    }
}
