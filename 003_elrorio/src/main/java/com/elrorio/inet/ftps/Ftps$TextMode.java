package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class Ftps$TextMode extends Ftps$TransferMode {
    private static final String[] strings;
    static {
        String[] stringArray = new String[2];

        char[] charArray = "".toCharArray();

        int n = charArray.length;
        for (int i = 0; n > i; ++i) {
            switch (i % 5) {
                case 0:
                    charArray[i] = (char) (charArray[i] ^ 81);
                    break;

                case 1:
                    charArray[i] = (char) (charArray[i] ^ 56);
                    break;

                case 2:
                    charArray[i] = (char) (charArray[i] ^ 29);
                    break;

                case 3:
                    charArray[i] = (char) (charArray[i] ^ 76);
                    break;

                default:
                    charArray[i] = (char) (charArray[i] ^ 14);
                    break;
            }
        }

        stringArray[0] = new String(charArray).intern();

        charArray = "".toCharArray();
        n = charArray.length;
        for (int i = 0; n > i; ++i) {
            switch (i % 5) {
                case 0:
                    charArray[i] = (char) (charArray[i] ^ 81);
                    break;

                case 1:
                    charArray[i] = (char) (charArray[i] ^ 56);
                    break;

                case 2:
                    charArray[i] = (char) (charArray[i] ^ 29);
                    break;

                case 3:
                    charArray[i] = (char) (charArray[i] ^ 76);
                    break;

                default:
                    charArray[i] = (char) (charArray[i] ^ 14);
                    break;
            }
        }

        stringArray[1] = new String(charArray).intern();

        strings = stringArray;
    }

    final Ftps owner;

    public Ftps$TextMode(final Ftps owner) {
        super(owner, 1);

        this.owner = owner;
    }

    @Override
    public long transmit(final InputStream inputStream, final OutputStream outputStream, final String filename, final int direction, final long length, final long offset) throws FtpException {
        final int guard = Ftps.guard;
        try {
            final String property = System.getProperties().getProperty(strings[1]);

            long written = 0L;
            final byte[] match;
            final byte[] replacement;

            if (direction == 0) {
                match = property.getBytes();
                replacement = strings[0].getBytes();
            } else {
                match = strings[0].getBytes();
                replacement = property.getBytes();
            }

            int matched = 0;

            long nextFlush = written + Ftps.getOffset(owner);

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] contentBytes;

            while (true) {
                int hasListeners;

                flushRest: {
                    endOfInput: {
                        int ch;
                        if ((ch = inputStream.read()) != -1) {
                            int value = Ftps.isPassthrough(owner) ? 1 : 0;
                            if (guard == 0) {
                                if (value != 0)
                                    break endOfInput;

                                value = ch;
                            }

                            int comparison;

                            compare: {
                                handled: {
                                    if (guard == 0) {
                                        if (value == match[matched]) {
                                            matched++;
                                            comparison = matched;
                                            if (guard != 0)
                                                break compare;

                                            if (comparison != match.length)
                                                break handled;

                                            // a full line separator was read: write its replacement
                                            byteArrayOutputStream.write(replacement);

                                            written += replacement.length;

                                            matched = 0;
                                            if (guard == 0)
                                                break handled;
                                        }

                                        value = matched;
                                    }

                                    converted: {
                                        if (guard == 0) {
                                            if (value > 0) {
                                                // a partial match was broken: write the bytes held back
                                                byteArrayOutputStream.write(match, 0, matched);

                                                written += matched;

                                                matched = 0;
                                                if (guard == 0)
                                                    break converted;
                                            }

                                            value = direction;
                                        }

                                        if (guard == 0) {
                                            if (value == 0) {
                                                ch = Ftps.convertChar(ch, owner.getDiskEncoding(), owner.getWireEncoding());

                                                if (guard != 0) {
                                                    value = Ftps.convertChar(ch, owner.getWireEncoding(), owner.getDiskEncoding());
                                                    ch = value;
                                                }
                                            } else {
                                                value = Ftps.convertChar(ch, owner.getWireEncoding(), owner.getDiskEncoding());
                                                ch = value;
                                            }
                                        } else {
                                            ch = value;
                                        }
                                    }

                                    byteArrayOutputStream.write(ch);

                                    ++written;
                                }

                                comparison = (written < nextFlush) ? -1 : ((written == nextFlush) ? 0 : 1);
                            }

                            if (comparison < 0)
                                continue;

                            contentBytes = byteArrayOutputStream.toByteArray();
                            outputStream.write(byteArrayOutputStream.toByteArray());

                            outputStream.flush();

                            byteArrayOutputStream.reset();

                            Ftps client = owner;

                            progress: {
                                if (guard == 0) {
                                    hasListeners = client.hasListeners() ? 1 : 0;
                                    if (guard != 0)
                                        break flushRest;

                                    if (hasListeners == 0)
                                        break progress;

                                    client = owner;
                                }

                                client.fireEvent(new FtpProgressEvent(this, filename, Ftps.getTransferName(owner), direction, written + offset, contentBytes.length, length));

                                nextFlush = written + Ftps.getOffset(owner);
                            }

                            if (guard == 0)
                                continue;
                        }
                    }

                    contentBytes = byteArrayOutputStream.toByteArray();
                    if (guard != 0)
                        return written;

                    if (contentBytes == null)
                        break;

                    hasListeners = contentBytes.length;
                }

                if (hasListeners > 0) {
                    outputStream.write(contentBytes);
                    byteArrayOutputStream.reset();
                }

                break;
            }

            outputStream.flush();

            owner.fireEvent(new FtpProgressEvent(this, filename, filename, direction, written + offset, contentBytes.length, length));

            return written;

        } catch (final IOException ex) {

            if (ex instanceof SSLHandshakeException)
                return 0L;

            throw new FtpException(ex.getMessage(), ex);
        }
    }
}
