/*
 * Downloads one remote file over SCP into a local directory as a workflow action, retrying the
 * full connect-and-download sequence when it fails. The setters store the values that execute
 * reads, while DESCRIPTORS and DESCRIPTION describe those properties to the caller. execute splits
 * remoteFile into directory and name with the two private path helpers. Each string constant
 * declared here is built at class load by passing a literal through prepare and then decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileDownloadAction extends AbstractScpAction {
    private String remoteFile;
    private String localDirectory;
    /**
     * Number of extra attempts after the first, so 0 means a single try and 2 means up to three
     * tries.
     */
    private int retryLimit;

    private final static String DESCRIPTION = decode(prepare(""));
    private final static String[] STRINGS = {decode(prepare("")), decode(prepare(""))};
    private final static PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")), false, new FileField()),
            new PropertyDescriptor(decode(prepare("")), false, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decode(prepare("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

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

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFileName) {
        this.remoteFile = remoteFileName;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * Runs up to retryLimit + 1 attempts on the same client. With retryLimit 2, exceptions from
     * attempts 0 and 1 are swallowed, and an exception from attempt 2 is rethrown. The inner
     * finally disconnects after every attempt, including the successful one that returns. The
     * outer finally closes the client's closeable once, after the loop ends. A negative retryLimit
     * skips the loop entirely, leaving resultMessage unchanged.
     */
    protected void execute() throws Exception {
        ScpClient scp = createScp();
        try {
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    scp.connect();
                    // The local target directory is set again on every attempt, after connect
                    // succeeds.
                    scp.setLocalDirectory(new File(localDirectory));
                    File localFile = scp.download(getRemoteDirectory(), getRemoteFileName());
                    // The message places the absolute path of the file that download returned
                    // between the two stored strings.
                    resultMessage = new StringBuffer().append(STRINGS[0]).append(localFile.getAbsolutePath()).append(STRINGS[1]).toString();
                    return;
                } catch (Exception e) {
                    if (i == retryLimit) {
                        throw e;
                    }
                } finally {
                    scp.disconnect();
                }
            }
        } finally {
            IOTools.close(scp.getCloseable());
        }
    }

    /**
     * Returns the prefix of remoteFile up to the last occurrence of the separator literal, and
     * uses the same index that getRemoteFileName starts from.
     */
    private String getRemoteDirectory() {
        if (remoteFile.indexOf("") != -1) {
            return remoteFile.substring(0, remoteFile.lastIndexOf(""));
        }
        return "";
    }

    private String getRemoteFileName() {
        if (remoteFile.indexOf("") != -1) {
            // The name starts at the same index where the directory part ends, so the two parts
            // together cover remoteFile with no gap.
            return remoteFile.substring(remoteFile.lastIndexOf(""), remoteFile.length());
        }
        return remoteFile;
    }

    /**
     * Copies s into a new array. Only a one-character literal gets its single character XORed with
     * a fixed mask before decode applies its key cycle.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    // Reverses the XOR masking of the stored strings
    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // index 7 uses the third key (7 % 5 = 2), and index 5 starts the cycle again at the first
        // key.
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
