package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.net.ssl.SSLHandshakeException;

class Ftps$TextMode
extends Ftps$TransferMode {
    final Ftps ftps;
    private static final String[] strings;

    static {
        // Decodes the packed string table.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0: {
                        key = 112;
                        break;
                    }
                    case 1: {
                        key = 51;
                        break;
                    }
                    case 2: {
                        key = 38;
                        break;
                    }
                    case 3: {
                        key = 77;
                        break;
                    }
                    case 4: {
                        key = 20;
                        break;
                    }
                    case 5: {
                        key = 3;
                        break;
                    }
                    default: {
                        key = 84;
                    }
                }
                chars[index] = (char) (chars[index] ^ (52 ^ key));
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

    private Ftps$TextMode(Ftps ftps) {
        super(ftps, 1, null);
        this.ftps = ftps;
    }

    @Override
    public long transmit(InputStream inputStream, OutputStream outputStream, String fileName, int direction, long totalSize, long offset) throws FtpException {
        try {
            Properties properties = System.getProperties();
            String property = properties.getProperty(strings[2]);
            long transferred = 0L;
            byte[] separator;
            byte[] replacement;
            if (direction == 0) {
                separator = property.getBytes(StandardCharsets.US_ASCII);
                replacement = strings[1].getBytes(StandardCharsets.US_ASCII);
            } else {
                separator = strings[0].getBytes(StandardCharsets.US_ASCII);
                replacement = property.getBytes(StandardCharsets.US_ASCII);
            }
            if (totalSize == 0L) {
                this.ftps.fireEvent(new FtpProgressEvent(this.ftps, fileName, Ftps.currentDir(this.ftps), Ftps.currentDir(this.ftps), direction,
                        transferred + offset, 0L, totalSize));
            }
            int matched = 0;
            long flushAt = transferred + Ftps.blockSize(this.ftps);
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            String localPath = "";
            if (Ftps.localFile(this.ftps) != null) {
                localPath = Ftps.localFile(this.ftps).getAbsolutePath();
            }
            int value;
            while ((value = inputStream.read()) != -1 && !Ftps.transferInterrupted(this.ftps)) {
                if (value == separator[matched]) {
                    // a complete line separator is replaced as a whole
                    matched++;
                    if (matched == separator.length) {
                        pending.write(replacement);
                        transferred += (long) replacement.length;
                        matched = 0;
                    }
                } else if (matched > 0) {
                    pending.write(separator, 0, matched);
                    transferred += (long) matched;
                    matched = 0;
                    pending.write(value);
                    transferred += 1L;
                } else {
                    if (direction == 0) {
                        value = Ftps.convertEncoding(value, this.ftps.getDiskEncoding(), this.ftps.getWireEncoding());
                    } else {
                        value = Ftps.convertEncoding(value, this.ftps.getWireEncoding(), this.ftps.getDiskEncoding());
                    }
                    pending.write(value);
                    transferred += 1L;
                }
                if (transferred >= flushAt) {
                    byte[] chunk = pending.toByteArray();
                    outputStream.write(pending.toByteArray());
                    outputStream.flush();
                    pending.reset();
                    if (Ftps.progressEnabled(this.ftps)) {
                        this.ftps.fireEvent(new FtpProgressEvent(this, fileName, Ftps.currentDir(this.ftps), localPath, direction,
                                transferred + offset, chunk.length, totalSize));
                        flushAt = transferred + Ftps.blockSize(this.ftps);
                    }
                }
            }
            byte[] rest = pending.toByteArray();
            if (rest != null && rest.length > 0) {
                outputStream.write(rest);
                pending.reset();
            }
            outputStream.flush();
            this.ftps.fireEvent(new FtpProgressEvent(this, fileName, fileName, localPath, direction, transferred + offset, rest.length, totalSize));
            return transferred;
        }
        catch (IOException iOException) {
            if (iOException instanceof SSLHandshakeException) {
                return 0L;
            }
            throw new FtpException(iOException.getMessage(), iOException);
        }
    }

    Ftps$TextMode(Ftps ftps, Ftps$1 ftps$1) {
        this(ftps);
    }
}
