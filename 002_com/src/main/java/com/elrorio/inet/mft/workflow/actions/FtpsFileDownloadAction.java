package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpException;

import com.elrorio.inet.ssl.Workflow;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Represents an action which downloads a file from
 * an FTPS Server. The local file is output to the
 * specified file.
 *
 */
public class FtpsFileDownloadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decodeString(prepareChars(""));

    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new FileField()),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new ChoiceField(new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))})),
            new PropertyDescriptor(decodeString(prepareChars("")), false, new ChoiceField(new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))})),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(decodeString(prepareChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(prepareChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String remoteFile;
    private String localFile;
    private boolean performChecksum;
    private int retryLimit;

    /**
     * Returns a list of properties required for execution of this action
     *
     * @return a list of {@link PropertyDescriptor} instances
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Returns description for this action
     *
     * @return action description
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns current remote file name
     *
     * @return remote file name
     */
    public String getRemoteFile() {
        return remoteFile;
    }

    /**
     * Sets current remote file name
     *
     * @param remoteFile remote file name
     */
    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    /**
     * Returns current local file name
     *
     * @return local file name
     */
    public String getLocalFile() {
        return localFile;
    }

    /**
     * Sets current local file name
     *
     * @param localFile local file name
     */
    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    /**
     * Returns whether to perform a checksum after the download
     * process. Checksum verification may impact speed.
     *
     * @return <code>true</code> if checksum verification is enabled,
     *         false if not enabled
     */
    public boolean getPerformChecksum() {
        return performChecksum;
    }

    /**
     * Sets whether to perform a checksum after the download
     * process. Checksum verification may impact speed.
     *
     * @param performChecksum true to enable checksum verification,
     *                        false to disable
     */
    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * Executes this action.
     *
     * @throws Exception if this action fails
     */
    protected void execute() throws Exception {
        Workflow workflow = createFtps();
        try {
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    workflow.connect();
                    setTransferMode(workflow);
                    File file = new File(localFile);
                    workflow.setLocalDir(file.getParentFile());
                    downloadFile(workflow, file, i);
                    checkIntegrity(workflow, file);
                    resultMessage = new StringBuffer().append(strings[2]).append(remoteFile).append(strings[1]).toString();
                    return;
                } catch (Exception e) {
                    if (i == retryLimit) {
                        throw e;
                    }
                } finally {
                    workflow.disconnect();
                }
            }
        } finally {
            IOTools.close(workflow.getStream());
        }
    }

    // Retries resume from the current local file length; falls back to a full download
    private void downloadFile(Workflow workflow, File file, int i) throws FtpException {
        if (i > 0) {
            try {
                workflow.resumeDownload(remoteFile, file.length());
                return;
            } catch (Exception e) {
                workflow.download(file.getName(), remoteFile);
                return;
            }
        }
        workflow.download(file.getName(), remoteFile);
    }

    private void checkIntegrity(Workflow workflow, File file) throws FtpException {
        if (performChecksum && workflow.isFeatureSupported(strings[0])) {
            workflow.verifyChecksum(file, remoteFile);
        }
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 13);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (39 ^ c);
                    break;
                case 1:
                    c = (char) (86 ^ c);
                    break;
                case 2:
                    c = (char) (71 ^ c);
                    break;
                case 3:
                    c = (char) (62 ^ c);
                    break;
                default:
                    c = (char) (13 ^ c);
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

}
