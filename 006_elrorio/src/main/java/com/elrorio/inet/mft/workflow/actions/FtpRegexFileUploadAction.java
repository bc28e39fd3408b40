/*
 * Sends every file in localDirectory whose name matches regularExpression into remoteDirectory,
 * and retries until every file is sent or retryLimit extra attempts have failed. The match list is
 * built once, before the retry loop, and shrinks as files succeed, so a retry continues only with
 * the files not yet done. Each attempt connects, changes directory and sets the transfer mode. It
 * then uploads, optionally verifies, and removes the files from the head of the list in turn.
 * Description, messages and property descriptors are built at class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;


import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.FileTools.FileRegexpFilter;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Uploads the local files matching a regular expression over FTP.
 */
public class FtpRegexFileUploadAction extends AbstractFtpAction {

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    private String regularExpression;

    private String localDirectory;

    private String remoteDirectory;

    private boolean performChecksum;

    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    protected void execute() throws Exception {
        Ftp client = createFtp();
        // Called before the try block and outside the retry loop, so an exception from listFiles
        // propagates at once without any retry.
        List fileList = listFiles();
        try {
            for (int attempt = 0; attempt <= retryLimit; ++attempt) {
                try {
                    client.connect();
                    client.setDir(remoteDirectory);
                    setTransferMode(client);
                    // the list is kept across attempts so a retry continues with the remaining files
                    while (!fileList.isEmpty()) {
                        // Files are taken from the head, so they go in the order listFiles
                        // produced, which File.listFiles does not guarantee. Removing index 0 of a
                        // LinkedList moves no other elements.
                        File file = (File) fileList.get(0);
                        uploadFile(client, file, attempt);
                        checkIntegrity(client, file);
                        // The file is removed only after the upload and checksum have passed, so a
                        // failed file is the first one sent on the next attempt.
                        fileList.remove(0);
                    }
                    // Also reached when nothing matched, since an empty list skips the while loop.
                    resultMessage = strings[1] + regularExpression + strings[0];
                    break;
                } catch (Exception ex) {
                    // Only the last attempt rethrows. With retryLimit 2, failures at attempts 0
                    // and 1 are dropped and the loop resumes with the remaining files.
                    if (attempt == retryLimit) {
                        throw ex;
                    }
                } finally {
                    // Disconnects after every attempt, so a retry reconnects and changes directory
                    // again.
                    client.disconnect();
                }
            }
        } finally {
            IOTools.close(client.getDebugStream());
        }
    }

    private static final String[] strings;

    /**
     * XORs each char in place with one of five keys, chosen by its index mod 5, and returns the
     * interned String. The argument array is overwritten.
     */
    private static final String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x36;
                    break;
                case 1:
                    c ^= 0x24;
                    break;
                case 2:
                    c ^= 0x13;
                    break;
                case 3:
                    c ^= 0x19;
                    break;
                default:
                    c ^= 0x5f;
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    /**
     * Returns the chars of str. Only a one-char input gets an extra XOR with the default-branch
     * key before decodeString runs.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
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
                new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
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

    /**
     * Filters only the direct children of localDirectory, since File.listFiles does not recurse.
     * The result is copied into a LinkedList because the list from Arrays.asList is fixed-size and
     * remove would throw. File.listFiles returns null when the path is not a readable directory,
     * and that null then makes this line throw.
     */
    private List listFiles() throws Exception {
        FileRegexpFilter filter = new FileRegexpFilter(createRegex(regularExpression));
        return new LinkedList(Arrays.asList(new File(localDirectory).listFiles(filter)));
    }

    // later attempts try to resume from the remote file's current size
    private void uploadFile(Ftp client, File file, int attempt) throws FtpException {
        // Attempt 0 always sends the whole file. Later attempts first try to continue a partial
        // upload.
        if (!(attempt > 0)) {
            client.upload(file);
        } else {
            try {
                // The offset is the server's size for file.getName() in the current remote
                // directory. If getFilesize or resumeUpload throws, the catch sends the whole file
                // again.
                client.resumeUpload(file, client.getFilesize(file.getName()));
            } catch (Exception ex) {
                client.upload(file);
            }
        }
    }

    /**
     * Verification is skipped silently unless performChecksum is set and the server reports the
     * feature named by strings[2]. A mismatch throws FtpException carrying the file name, which
     * counts as a failed attempt.
     */
    private void checkIntegrity(Ftp client, File file) throws FtpException {
        if (performChecksum) {
            if (client.isFeatureSupported(strings[2])) {
                if (!client.checksum(file, file.getName())) throw new FtpException(file.getName());
            }
        }
    }
}
