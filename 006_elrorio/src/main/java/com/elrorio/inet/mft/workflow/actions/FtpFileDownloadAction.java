/*
 * Fetches one remote file to a configured local path through an FTP client from createFtp, and
 * repeats the whole connect, transfer and verify sequence until it succeeds or retryLimit extra
 * attempts have failed. Each attempt connects, applies the transfer mode, points the client's
 * local directory at the target's parent, downloads or resumes, optionally compares a checksum and
 * then disconnects. The description, message strings and property descriptors are built once by
 * the static initializer.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpException;


import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Downloads a single remote file over FTP.
 */
public class FtpFileDownloadAction extends AbstractFtpAction {

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    private String remoteFile;

    private String localFile;

    private boolean performChecksum;

    /**
     * Counts the attempts allowed after the first one. A value of 0 gives one try, and 2 gives up
     * to three (attempts 0, 1 and 2). A negative value means the loop body never runs, so execute
     * returns without connecting and without setting resultMessage.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    protected void execute() throws Exception {
        Ftp client = createFtp();
        try {
            for (int attempt = 0; attempt <= retryLimit; ++attempt) {
                try {
                    client.connect();
                    setTransferMode(client);
                    File file = new File(localFile);
                    // File.getParentFile returns null for a bare name such as "out.dat", and
                    // setLocalDir then receives that null.
                    client.setLocalDir(file.getParentFile());
                    downloadFile(client, file, attempt);
                    // A checksum mismatch throws here and is handled like any transfer failure, so
                    // it can lead to a retry.
                    checkIntegrity(client, file);
                    resultMessage = strings[1] + remoteFile + strings[2];
                    break;
                } catch (Exception ex) {
                    // Failures before the last attempt are dropped and the loop tries again. With
                    // retryLimit 2, errors at attempts 0 and 1 are swallowed, and only an error at
                    // attempt 2 reaches the caller.
                    if (attempt == retryLimit) {
                        throw ex;
                    }
                } finally {
                    // This also runs after a success, so each retry starts from a new connection.
                    client.disconnect();
                }
            }
        } finally {
            // This runs once, after the loop has ended by success, by running out of attempts, or
            // by a rethrown exception.
            IOTools.close(client.getDebugStream());
        }
    }

    private static final String[] strings;

    /**
     * XORs each char in place with one of five keys, chosen by its index mod 5, so the pattern
     * repeats every five chars. It then returns the interned result. The argument array is
     * overwritten.
     */
    private static final String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x30;
                    break;
                case 1:
                    c ^= 0x56;
                    break;
                case 2:
                    c ^= 0x08;
                    break;
                case 3:
                    c ^= 0x22;
                    break;
                default:
                    c ^= 0x21;
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    /**
     * Returns the chars of str. Only a one-char input gets an extra XOR here, using the key of
     * decodeString's default branch, before decodeString applies its own index-0 key.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    static {
        DESCRIPTION = decodeString(toXorChars(""));
        strings = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(new String[]{
                        decodeString(toXorChars("")),
                        decodeString(toXorChars("")),
                        decodeString(toXorChars(""))
                })),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(false)),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new ChoiceField(new String[]{
                        "", "", "", ""
                })),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    // later attempts try to resume from the local file's current length
    private void downloadFile(Ftp client, File file, int attempt) throws FtpException {
        // Attempt 0 always does a full download. Later attempts first try to continue a partial
        // one.
        if (!(attempt > 0)) {
            client.download(file.getName(), remoteFile);
        } else {
            try {
                // The resume offset is the local file's current length, which is whatever an
                // earlier failed attempt left behind. If resuming throws for any reason, the whole
                // file is downloaded again.
                client.resumeDownload(file.getName(), remoteFile, file.length());
            } catch (Exception ex) {
                client.download(file.getName(), remoteFile);
            }
        }
    }

    /**
     * Does nothing unless performChecksum is set and the server reports the feature named by
     * strings[0]. A server without that feature skips verification without raising an error.
     */
    private void checkIntegrity(Ftp client, File file) throws FtpException {
        if (performChecksum) {
            if (client.isFeatureSupported(strings[0])) {
                if (!client.checksum(file, remoteFile)) throw new FtpException(remoteFile);
            }
        }
    }
}
