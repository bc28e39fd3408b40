/*
 * Downloads every remote file whose name matches a regular expression into a local directory,
 * retrying a set number of times. execute lists the matches once, then works through that list
 * from its end. A file is removed from the list only after it has downloaded and passed any
 * checksum, so a retry carries on from the file that failed. Before a name is used locally,
 * checkLocalName confirms that it resolves directly inside the local directory. Each attempt
 * disconnects in a finally block, and the connection is closed once after the loop.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpException;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.FtpFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FtpRegexFileDownloadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = xorToString(toXorChars(""));

    private static final String[] decodedStrings = new String[]{
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),

    };

    /**
     * Built after DESCRIPTION and decodedStrings, since static initialisers run in textual order.
     * LOG_ACTION_DESCRIPTOR from the base class closes the list.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
        new PropertyDescriptor(xorToString(toXorChars("")), true),
        new PropertyDescriptor(xorToString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(xorToString(toXorChars("")), true),
        new PropertyDescriptor(xorToString(toXorChars("")), true, new PasswordField()),
        new PropertyDescriptor(xorToString(toXorChars("")), true),
        new PropertyDescriptor(xorToString(toXorChars("")), true),
        new PropertyDescriptor(xorToString(toXorChars("")), true, new DirectoryField()),
        new PropertyDescriptor(xorToString(toXorChars("")), false, new ChoiceField(new String[]{
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),}
        )),
        new PropertyDescriptor(xorToString(toXorChars("")), true, new BooleanField(false)),
        new PropertyDescriptor(xorToString(toXorChars("")), true, ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(xorToString(toXorChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Retries after the first attempt: 0 gives one attempt and 2 gives up to three. A negative
     * value runs no attempt.
     */
    private int retryLimit;
    private boolean performChecksum;
    private String regularExpression;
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
        FtpClient ftp = createFtp();
        // Declared outside the loop so the remaining work survives a failed attempt. It stays null
        // until a listing succeeds.
        List<FtpFile> files = null;

        try {
            for (int i = 0; i <= retryLimit; i = i + 1) {
                try {
                    ftp.connect();
                    ftp.setLocalDir(new File(localDirectory));
                    ftp.setDir(remoteDirectory);
                    setTransferMode(ftp);
                    // On a retry the existing list is kept, so files already transferred are not
                    // fetched again and the server is not listed twice.
                    files = initFileList(ftp, files);

                    while (!files.isEmpty()) {
                        // Removed only once transferred, so a retry continues with the failed file
                        FtpFile ff = files.get(files.size() - 1);
                        // Throws IOException for an unusable name. Inside the try this counts as a
                        // failed attempt, and on the final attempt it propagates.
                        checkLocalName(ff.getFilename());
                        File local = new File(localDirectory + "" + ff.getFilename());
                        downloadFile(ftp, ff, local, i);
                        checkIntegrity(ftp, ff, local);
                        // Removing only after the check passed means that with matches [a, b, c],
                        // if c succeeds and b fails at i=0, attempt 1 resumes b and then does a.
                        files.remove(files.size() - 1);
                    }

                    // Reached only when every match has been handled, which includes an empty
                    // match list.
                    resultMessage = decodedStrings[1] + regularExpression + decodedStrings[2];
                    break;
                } catch (Exception e) {
                    // Failures before the last attempt are swallowed and the loop reconnects. The
                    // last failure is rethrown.
                    if (i == retryLimit) {
                        throw e;
                    }
                } finally {
                    ftp.disconnect();
                }
            }
        } finally {
            IOTools.close(ftp.getConnection());
        }
    }

    private void checkLocalName(String name) throws IOException {
        // Both paths are made canonical, so '..' segments and symbolic links are resolved before
        // the comparison. The name must resolve to a direct child of the directory: '../x'
        // resolves to the directory's parent and 'sub/x' to a subdirectory, and both are rejected.
        File base = new File(localDirectory).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!base.equals(target.getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
    }

    private List<FtpFile> initFileList(FtpClient ftp, List<FtpFile> files) throws FtpException {
        // Lists the server only while no list exists yet. If listing throws, files stays null and
        // the next attempt lists again.
        if (files == null) {
            files = Collections.list(ftp.listFilesMatching(regularExpression));
        }
        return files;
    }

    private void downloadFile(FtpClient ftp, FtpFile ff, File local, int iteration) throws FtpException {
        // The same filename serves as both local and remote name, so it resolves against the local
        // and remote directories set in execute. Later attempts resume from the size already on
        // disk. For example, 1024 bytes gives resumeDownload(name, 1024), with a full download as
        // fallback.
        if (iteration > 0) {
            try {
                ftp.resumeDownload(ff.getFilename(), local.length());
            } catch (Exception e) {
                ftp.download(ff.getFilename(), ff.getFilename());
            }
        } else {
            ftp.download(ff.getFilename(), ff.getFilename());
        }
    }

    private void checkIntegrity(FtpClient ftp, FtpFile ff, File file) throws FtpException {
        // Checks only when enabled and the server reports the feature named by decodedStrings[0].
        // A mismatch that throws keeps the file in the list for the next attempt.
        if (performChecksum && ftp.isFeatureSupported(decodedStrings[0])) {
            ftp.verifyChecksum(file, ff.getFilename());
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String s) {
        // toCharArray gives a new array, so later in-place XORs leave the literal intact. A
        // one-character input is XORed with 0x4e here and then with 34 in xorToString.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the index modulo 5, so indices 0 and 5 both use 34, and indices 4
            // and 9 both use 78.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }
}
