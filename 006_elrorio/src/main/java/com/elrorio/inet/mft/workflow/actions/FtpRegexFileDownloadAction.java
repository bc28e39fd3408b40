/*
 * Fetches every remote file in remoteDirectory whose listing matches regularExpression into
 * localDirectory, and retries the batch until every file is done or retryLimit extra attempts have
 * failed. The matching entries are listed once, on the first attempt that gets that far, and later
 * attempts reuse the same list, so files finished earlier are not fetched again. Each entry's name
 * is first checked to stay inside localDirectory. The entry is then downloaded or resumed,
 * optionally verified, and only after that removed from the list. Descriptors and messages come
 * from the static initializer.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;


import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Downloads the remote files matching a regular expression over FTP.
 */
public class FtpRegexFileDownloadAction extends AbstractFtpAction {

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    private String regularExpression;

    private boolean performChecksum;

    /**
     * The limit applies to the whole batch, not to each file. Two separate files failing once each
     * use up two retries.
     */
    private int retryLimit;

    private String localDirectory;

    private String remoteDirectory;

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
        // A null value means the listing has not yet succeeded. It is filled by initFileList and
        // survives across attempts.
        List fileList = null;
        try {
            for (int attempt = 0; attempt <= retryLimit; ++attempt) {
                try {
                    client.connect();
                    client.setLocalDir(new File(localDirectory));
                    client.setDir(remoteDirectory);
                    setTransferMode(client);
                    // the list is kept across attempts so a retry continues with the remaining files
                    fileList = initFileList(client, fileList);
                    while (!fileList.isEmpty()) {
                        // Entries are taken from the tail, so files are handled in reverse listing
                        // order. Removing the last element of the ArrayList that Collections.list
                        // returns shifts no other entries.
                        FtpFile entry = (FtpFile) fileList.get(fileList.size() - 1);
                        // A rejected name throws IOException, which is retried like any other
                        // failure. Because the entry stays in the list, every retry hits it again
                        // until the last attempt rethrows.
                        checkLocalName(entry.getFilename());
                        File file = new File(localDirectory + "" + entry.getFilename());
                        downloadFile(client, entry, file, attempt);
                        checkIntegrity(client, entry, file);
                        // The entry is removed only after the download and the checksum have
                        // passed, so a file that failed is the first one tried on the next
                        // attempt.
                        fileList.remove(fileList.size() - 1);
                    }
                    // Also reached when the listing matched nothing: an empty list counts as
                    // success.
                    resultMessage = strings[1] + regularExpression + strings[0];
                    break;
                } catch (Exception ex) {
                    // Only the last attempt rethrows. With retryLimit 2, failures at attempts 0
                    // and 1 are dropped and the loop continues with the remaining entries.
                    if (attempt == retryLimit) {
                        throw ex;
                    }
                } finally {
                    // Runs after every attempt, so a retry reconnects and sets both directories
                    // again before continuing.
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
                    c ^= 0x27;
                    break;
                case 1:
                    c ^= 0x54;
                    break;
                case 2:
                    c ^= 0x29;
                    break;
                case 3:
                    c ^= 0x73;
                    break;
                default:
                    c ^= 0x27;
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
            chars[0] ^= 0x27;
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
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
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
     * Canonicalizes both paths and rejects names that resolve to the directory itself or to a
     * place outside it. With base /data/in, "../x" gives /data/x and is rejected, "." gives
     * /data/in and is rejected, and "a.txt" gives /data/in/a.txt and passes. Canonicalization can
     * itself throw IOException.
     */
    private void checkLocalName(String name) throws IOException {
        File base = new File(localDirectory).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid file name: " + name);
        }
    }

    /**
     * Lists the remote directory only while list is still null. If the listing throws, list stays
     * null and the next attempt lists again. Once a list exists, it is returned unchanged, even
     * when it is empty.
     */
    private List initFileList(Ftp client, List list) throws FtpException {
        if (list == null) {
            Enumeration files = client.getDirListingRegex(regularExpression);
            list = Collections.list(files);
        }
        return list;
    }

    // later attempts try to resume from the local file's current length
    private void downloadFile(Ftp client, FtpFile entry, File file, int attempt) throws FtpException {
        // Attempt 0 always fetches the whole file. Later attempts first try to continue from what
        // is already on disk.
        if (!(attempt > 0)) {
            client.download(entry.getFilename(), entry.getFilename());
        } else {
            try {
                // The offset is the current length of the local file built in execute. If resuming
                // throws, the whole file is downloaded again.
                client.resumeDownload(entry.getFilename(), file.length());
            } catch (Exception ex) {
                client.download(entry.getFilename(), entry.getFilename());
            }
        }
    }

    /**
     * Verification is skipped silently unless performChecksum is set and the server reports the
     * feature named by strings[2]. A mismatch throws FtpException carrying the entry name.
     */
    private void checkIntegrity(Ftp client, FtpFile entry, File file) throws FtpException {
        if (performChecksum) {
            if (client.isFeatureSupported(strings[2])) {
                if (!client.checksum(file, entry.getFilename())) throw new FtpException(entry.getFilename());
            }
        }
    }
}
