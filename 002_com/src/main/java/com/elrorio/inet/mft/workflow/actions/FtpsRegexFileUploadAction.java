/*
 * Uploads every file in a local directory whose name matches a regular expression to one remote
 * FTPS directory, and retries the whole session up to a configured limit. execute lists the local
 * matches once through listFiles. On each attempt it connects, changes to the remote directory,
 * sets the transfer mode and drains the list from its end. Each file is uploaded, with a resume on
 * later attempts, and its checksum is verified when that option is set. Files already taken from
 * the list do not come back on later attempts.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpException;

import com.elrorio.inet.ssl.Workflow;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FtpsRegexFileUploadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Verification also needs the server to report the feature named by STRINGS[0]; without it,
     * checkIntegrity does nothing.
     */
    private boolean performChecksum;
    /**
     * Counts extra attempts after the first: 0 gives one attempt and 3 gives up to four. A
     * negative value means the loop body never runs.
     */
    private int retryLimit;
    /**
     * Index 0 names the checksum feature, and indexes 1 and 2 wrap the expression in the result
     * message.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[3];
        DESCRIPTION = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        STRINGS = strings;
        DESCRIPTORS = new PropertyDescriptor[]{
          new PropertyDescriptor(decode(prepare("")), true),
          new PropertyDescriptor(decode(prepare("")), true, new IntegerField(21, 1, 65535, 1)),
          new PropertyDescriptor(decode(prepare("")), true),
          new PropertyDescriptor(decode(prepare("")), true, new PasswordField()),
          new PropertyDescriptor(decode(prepare("")), true),
          new PropertyDescriptor(decode(prepare("")), true, new DirectoryField()),
          new PropertyDescriptor(decode(prepare("")), true),
          new PropertyDescriptor(decode(prepare("")), true,
            new ChoiceField(new String[]{decode(prepare("")), decode(prepare("")), decode(prepare(""))})),
          new PropertyDescriptor(decode(prepare("")), false,
            new ChoiceField(new String[]{decode(prepare("")), decode(prepare("")), decode(prepare(""))})),
          new PropertyDescriptor(decode(prepare("")), true, new BooleanField(false)),
          new PropertyDescriptor(decode(prepare("")), true, ChoiceField.createRangeChoice(0, 9)),
          new PropertyDescriptor(decode(prepare("")), false, new FileField()),
          LOG_ACTION_DESCRIPTOR
        };
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return this.localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return this.performChecksum;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return this.regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        // Read once; when the flag is set, at most one file is uploaded before execute returns.
        boolean stop = AbstractRemoteAction.breakFlag;
        Workflow ftps = createFtps();
        // Runs once, before the retry loop and its try, so a failure while listing is not retried.
        List<File> filesList = listFiles();
        try {
            // Each pass opens a fresh connection. An exception is swallowed unless this is the
            // last allowed pass, in which case it is rethrown.
            for (int retries = 0; retries <= retryLimit; retries++) {
                try {
                    ftps.connect();
                    ftps.setDir(remoteDirectory);
                    setTransferMode(ftps);
                    while (!filesList.isEmpty()) {
                        // Handles files in reverse listing order. A file leaves the list before
                        // its upload starts.
                        File file = filesList.remove(filesList.size() - 1);
                        uploadFile(retries, ftps, file);
                        checkIntegrity(ftps, file);
                        if (stop) {
                            break;
                        }
                    }
                    resultMessage = STRINGS[1] + regularExpression + STRINGS[2];
                    // Returning here still runs both finally blocks, so the connection is closed
                    // and the log stream is closed.
                    return;
                } catch (Exception e) {
                    if (retries == retryLimit) {
                        throw e;
                    }
                } finally {
                    // Runs after every attempt, so each retry reconnects from scratch.
                    ftps.disconnect();
                }
                if (stop) {
                    return;
                }
            }
        } finally {
            com.elrorio.util.IOTools.close(ftps.getLogStream());
        }
    }

    private List<File> listFiles() throws Exception {
        // The filter built from createRegex(regularExpression) decides which directory entries
        // File.listFiles keeps.
        FileRegexFilter filter = new FileRegexFilter(createRegex(regularExpression));
        File dir = new File(localDirectory);
        File[] fileArray = dir.listFiles(filter);
        // The copy into a new ArrayList lets execute remove entries; the fixed-size list from
        // Arrays.asList would throw on remove.
        return new ArrayList<File>(Arrays.asList(fileArray));
    }

    // On a retry, resume from the size of the partially uploaded remote file.
    private void uploadFile(int retries, Workflow ftps, File file) throws FtpException {
        // The resume offset is the size the server reports for the remote file of the same name.
        // If the size query or the resume fails, the whole file is uploaded again.
        if (retries > 0) {
            try {
                ftps.resumeUpload(file, ftps.getFilesize(file.getName()));
                return;
            } catch (Exception e) {
                ftps.upload(file);
                if (!AbstractRemoteAction.breakFlag) {
                    return;
                }
            }
        }
        ftps.upload(file);
    }

    private void checkIntegrity(Workflow ftps, File file) throws FtpException {
        // Compares the local file with the remote file of the same name. An FtpException fails the
        // current attempt.
        if (performChecksum && ftps.isFeatureSupported(STRINGS[0])) {
            ftps.verifyChecksum(file, file.getName());
        }
    }

    // Applies the XOR key to the first character of strings shorter than two characters.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed here; decode XORs it again with the key for
        // position 0.
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // XORs every character with a key that rotates over five values.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5; running decode twice gives back the
            // input.
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance for equal strings.
        return new String(chars).intern();
    }

}
