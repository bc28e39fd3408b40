/*
 * Deletes remote files over SFTP as a workflow action, either one named file or all files matching
 * a pattern. execute connects, optionally changes into remoteDirectory, then chooses deleteFiles
 * or deleteFile based on regularExpression, and records a different result message for each case.
 * The session is disconnected and closed whatever the outcome. All string constants are decoded
 * from stored literals when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.Session;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class SftpDeleteFileAction extends AbstractSshAction {
    private String fileName;
    private String remoteDirectory;
    /**
     * Defaults to false, so fileName is treated as a single literal name unless the setter is
     * called.
     */
    private boolean regularExpression = false;

    private final static String DESCRIPTION = decode(prepare(""));
    private final static String[] STRINGS = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    private final static PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")), false, new FileField()),
            new PropertyDescriptor(decode(prepare("")), false, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), false),
            new PropertyDescriptor(decode(prepare("")), true, new BooleanField(false)),
            new PropertyDescriptor(decode(prepare("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * Makes one attempt with no retry. An exception from connect or either delete skips the result
     * message and passes to the caller after cleanup.
     */
    protected void execute() throws Exception {
        Session sftp = createSftp();
        try {
            sftp.connect();
            // The change of directory happens only when StringTools accepts remoteDirectory.
            // Otherwise fileName is resolved against the session's starting directory.
            if (StringTools.isValidString(remoteDirectory)) {
                sftp.setDirectory(remoteDirectory);
            }
            // In pattern mode, fileName is passed unchanged to deleteFiles as the expression.
            if (regularExpression) {
                sftp.deleteFiles(fileName);
                resultMessage = new StringBuffer().append(STRINGS[0]).append(fileName).append(STRINGS[1]).toString();
                // Returning early still runs the finally block below, so the session is closed on
                // this path too.
                return;
            }
            // In single-file mode, fileName is passed unchanged to deleteFile, and a different
            // pair of stored strings frames the result message.
            sftp.deleteFile(fileName);
            resultMessage = new StringBuffer().append(STRINGS[2]).append(fileName).append(STRINGS[3]).toString();
        } finally {
            // Disconnect comes before closing the closeable, and both run on success, on the early
            // return, and after an exception.
            sftp.disconnect();
            IOTools.close(sftp.getCloseable());
        }
    }

    /**
     * Copies s into a char array and applies the fixed single-character mask only when the literal
     * has exactly one character.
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
        // Keys cycle with period five according to i % 5. For example, position 3 uses the fourth
        // key and position 8 uses it again.
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
