package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ssl.Workflow;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Represents an action which uploads a directory to
 * an FTPS Server.
 *
 */
public class FtpsDirUploadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decodeString(prepareChars(""));

    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new ChoiceField(new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))})),
            new PropertyDescriptor(decodeString(prepareChars("")), false, new ChoiceField(new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))})),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(decodeString(prepareChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(prepareChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String localDirectory;
    private String remoteDirectory;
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
     * Returns current local directory. The local directory is where
     * the file(s) will be uploaded from
     *
     * @return local directory
     */
    public String getLocalDirectory() {
        return localDirectory;
    }

    /**
     * Sets current local directory. The local directory is where
     * the file(s) will be uploaded from
     *
     * @param localDirectory local directory
     */
    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    /**
     * Returns whether to perform a checksum after the upload
     * process. Checksum verification may impact speed.
     *
     * @return <code>true</code> if checksum verification is enabled,
     *         false if not enabled
     */
    public boolean getPerformChecksum() {
        return performChecksum;
    }

    /**
     * Sets whether to perform a checksum after the upload
     * process. Checksum verification may impact speed.
     *
     * @param performChecksum true to enable checksum verification,
     *                        false to disable
     */
    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * Returns current remote directory. The remote directory is where
     * the files will be uploaded to.
     *
     * @return remote directory
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * Sets current remote directory. The remote directory is where
     * the files will be uploaded to.
     *
     * @param remoteDirectory remote directory
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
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
            workflow.connect();
            workflow.setDir(remoteDirectory);
            workflow.uploadDir(new File(localDirectory), retryLimit, performChecksum);
            resultMessage = new StringBuffer().append(strings[0]).append(localDirectory).append(strings[1]).toString();
        } finally {
            workflow.disconnect();
            IOTools.close(workflow.getStream());
        }
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 7);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (84 ^ c);
                    break;
                case 1:
                    c = (char) (101 ^ c);
                    break;
                case 2:
                    c = (char) (108 ^ c);
                    break;
                case 3:
                    c = (char) (125 ^ c);
                    break;
                default:
                    c = (char) (7 ^ c);
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

}
