package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

class Ftps$AutoMode
extends Ftps$TransferMode {
    final Ftps ftps;
    private static final String primaryTypeForTextMode;

    static {
        // Decodes the packed primary type.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0: {
                    key = 124;
                    break;
                }
                case 1: {
                    key = 9;
                    break;
                }
                case 2: {
                    key = 47;
                    break;
                }
                case 3: {
                    key = 45;
                    break;
                }
                case 4: {
                    key = 24;
                    break;
                }
                case 5: {
                    key = 89;
                    break;
                }
                default: {
                    key = 69;
                }
            }
            chars[index] = (char) (chars[index] ^ (46 ^ key));
        }
        primaryTypeForTextMode = new String(chars).intern();
    }

    private Ftps$AutoMode(Ftps ftps) {
        super(ftps, 0, null);
        this.ftps = ftps;
    }

    @Override
    public long transmit(InputStream inputStream, OutputStream outputStream, String fileName, int direction, long totalSize, long offset) throws FtpException {
        return this.selectMode(fileName).transmit(inputStream, outputStream, fileName, direction, totalSize, offset);
    }

    private Ftps$TransferMode selectMode(String fileName) {
        if (this.isTextFile(fileName)) {
            return new Ftps$TextMode(this.ftps, null);
        }
        return new Ftps$BinaryMode(this.ftps, null);
    }

    private boolean isTextFile(String fileName) {
        String contentType = new MimetypesFileTypeMap().getContentType(fileName);
        try {
            return new MimeType(contentType).getPrimaryType().equals(primaryTypeForTextMode);
        }
        catch (MimeTypeParseException mimeTypeParseException) {
            return false;
        }
    }

    Ftps$AutoMode(Ftps ftps, Ftps$1 ftps$1) {
        this(ftps);
    }
}
