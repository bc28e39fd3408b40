package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

@SuppressWarnings({"OctalInteger", "UnusedDeclaration", "UnusedAssignment"})
class Ftps$TextMode extends Ftps$TransferMode {

    private static String[] lineSeparators;
    private final Ftps client;

    public Ftps$TextMode(Ftps client) {
        super(client, 1);
        this.client = client;
    }

    public long transmit(InputStream inputStream, OutputStream outputStream, String inputName, int direction, long fileSize, long offset) throws FtpException {
        try {
            String separator = System.getProperties().getProperty(lineSeparators[1]);
            byte[] sepBytesIn = null;
            byte[] sepBytesOut = null;
            if (direction == 0) {
                sepBytesIn = separator.getBytes();
                sepBytesOut = lineSeparators[0].getBytes();
            } else {
                sepBytesIn = lineSeparators[0].getBytes();
                sepBytesOut = separator.getBytes();
            }

            int nextByte = -1;
            int separatorIdx = 0;
            long totalXmitCount = 0;
            long XferCount = totalXmitCount + Ftps.getProgressInterval(client);


            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            while ((nextByte = inputStream.read()) != -1) {
                // stop reading once the transfer has been aborted
                if (Ftps.isTransferAborted(client)) {
                    break;
                }

                if (nextByte == sepBytesIn[separatorIdx]) {
                    separatorIdx++;
                    if (separatorIdx == sepBytesIn.length) {
                        byteStream.write(sepBytesOut);
                        totalXmitCount += sepBytesOut.length;
                        separatorIdx = 0;
                    }
                } else {
                    if (separatorIdx > 0) {
                        byteStream.write(sepBytesIn, 0, separatorIdx);
                        totalXmitCount += separatorIdx;
                        separatorIdx = 0;
                    } else if (direction == 0) {
                        nextByte = Ftps.convertEncoding(nextByte, client.getDiskEncoding(), client.getWireEncoding());
                    } else {
                        nextByte = Ftps.convertEncoding(nextByte, client.getWireEncoding(), client.getDiskEncoding());
                    }


                    byteStream.write(nextByte);
                    totalXmitCount++;
                }


                if (totalXmitCount >= XferCount) {
                    outputStream.write(byteStream.toByteArray());
                    outputStream.flush();
                    byteStream.reset();
                    if (client.hasListeners()) {
                        client.fireEvent(new FtpProgressEvent(this, inputName, inputName, direction, (totalXmitCount + offset), fileSize));
                        XferCount = totalXmitCount + Ftps.getProgressInterval(client);
                    }
                }
            }
            byte[] remaining = byteStream.toByteArray();
            if (remaining != null && remaining.length > 0) {
                outputStream.write(remaining);
                byteStream.reset();
            }

            outputStream.flush();
            client.fireEvent(new FtpProgressEvent(this, inputName, inputName, direction, (totalXmitCount + offset), fileSize));
            return totalXmitCount;
        } catch (IOException ioe) {
            // a failed handshake is reported as an empty transfer
            if (ioe instanceof SSLHandshakeException) {
                return 0;
            }
            throw new FtpException(ioe.getMessage(), ioe);
        }
    }

    static {
        lineSeparators = new String[]{
                "".intern(),
                "".intern()
        };
    }
}
