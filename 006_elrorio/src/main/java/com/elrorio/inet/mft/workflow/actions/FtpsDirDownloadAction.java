/*
 * Workflow action that connects over FTPS and copies a remote directory into a local one. execute
 * first points the client's local side at localDirectory, then calls downloadDir with the remote
 * path, the retry limit and the checksum flag. The local target must therefore be set before the
 * download starts. The four properties it reads are set through bean setters and described by
 * DESCRIPTORS, while connection settings are handled by the inherited createFtps. Disconnect and
 * debug-stream closing sit in a finally block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpsDirDownloadAction extends AbstractFtpsAction {
    private static final String DESCRIPTION = unscramble(toScrambledChars(""));
    /**
     * Exposed unchanged by getPropertyDescriptors and shared by every instance, ending with the
     * parent's logging descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(unscramble(toScrambledChars("")), true),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new PasswordField()),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new DirectoryField()),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new ChoiceField(new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
        })),
        new PropertyDescriptor(unscramble(toScrambledChars("")), false, new ChoiceField(new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
        })),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new BooleanField(false)),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new ChoiceField(new String[]{"", "", "", ""})),
        new PropertyDescriptor(unscramble(toScrambledChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * The success message is messages[0] + remoteDirectory + messages[1].
     */
    private static final String [] messages = new String[] {
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
    };

    private String localDirectory;
    /**
     * Primitive fields start as false and 0 until set, so by default downloadDir gets no checksum
     * request and a retry limit of 0.
     */
    private boolean performChecksum;
    private String remoteDirectory;
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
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
        Ftps ftps = createFtps();
        try {
            ftps.connect();
            // A null localDirectory makes the File constructor throw NullPointerException here,
            // before any transfer; the finally block still disconnects.
            ftps.setLocalDir(new File(localDirectory));
            // Only the remote path is passed, so the local directory set just above decides where
            // files land.
            ftps.downloadDir(remoteDirectory, retryLimit, performChecksum);
            resultMessage = messages[0] + remoteDirectory + messages[1];
        } finally {
            // Also runs after a failed connect or transfer, releasing the session and its debug
            // stream before the exception leaves execute.
            ftps.disconnect();
            IOTools.close(ftps.getDebugStream());
        }
    }

    private static char[] toScrambledChars(String s) {
        char[] result = s.toCharArray();
        // single-character strings get an extra XOR
        if (result.length == 1) {
            // Position 0 in unscramble then applies key 69, so a lone character gets 104 and then
            // 69, a net XOR of 45.
            result[0] = (char) (result[0] ^ 104);
        }
        return result;
    }

    // XOR each character with a five-key cycle
    private static String unscramble(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            // For example index 3 gives key 108, and index 5 gives 5 % 5 = 0 and restarts the
            // cycle with 69.
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The array is changed in place and the resulting text interned.
        return new String(chars).intern();
    }
}
