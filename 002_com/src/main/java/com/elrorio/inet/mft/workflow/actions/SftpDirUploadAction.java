/*
 * Uploads a whole local directory to a remote directory over SFTP as one workflow action. The
 * setters hold the configuration, and the descriptor list and description are built once when the
 * class loads. execute gets a session from createSftp, connects, applies the transfer mode,
 * selects remoteDirectory with setDir, then passes localDirectory as a File together with
 * retryLimit to uploadDir, so retrying is left to the session. Disconnect and stream close run in
 * a finally block whatever the outcome.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.Session;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpDirUploadAction extends AbstractSshAction {
    private static final String DESCRIPTION = decodeStrings(xorToChars(""));
    /**
     * There are eleven descriptors followed by the inherited LOG_ACTION_DESCRIPTOR, in a fixed
     * order. getPropertyDescriptors returns this shared array itself, so writing into it affects
     * every instance.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeStrings(xorToChars("")), true), new PropertyDescriptor(decodeStrings(xorToChars("")), true, new IntegerField(22, 1, 65535, 1)), new PropertyDescriptor(decodeStrings(xorToChars("")), true), new PropertyDescriptor(decodeStrings(xorToChars("")), true, new PasswordField()), new PropertyDescriptor(decodeStrings(xorToChars("")), false, new FileField()), new PropertyDescriptor(decodeStrings(xorToChars("")), false, new PasswordField()), new PropertyDescriptor(decodeStrings(xorToChars("")), true, new DirectoryField()), new PropertyDescriptor(decodeStrings(xorToChars("")), true), new PropertyDescriptor(decodeStrings(xorToChars("")), false, new ChoiceField(new String[]{decodeStrings(xorToChars("")), decodeStrings(xorToChars("")), decodeStrings(xorToChars(""))})), new PropertyDescriptor(decodeStrings(xorToChars("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(decodeStrings(xorToChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    private String localDirectory;
    private String remoteDirectory;
    private int retryLimit;
    /**
     * These are the parts of the success message. Here index 1 goes before localDirectory and
     * index 0 after it, the reverse of their declared order.
     */
    private static final String[] decodedStrings = new String[]{decodeStrings(xorToChars("")), decodeStrings(xorToChars(""))};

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
        return this.localDirectory;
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

    protected void execute() throws Exception {
        Session client = this.createSftp();

        try {
            client.connect();
            this.setTransferMode(client);
            // setDir is called before uploadDir. The local directory is wrapped in a File built
            // from the configured string, with no existence check in this class.
            client.setDir(this.remoteDirectory);
            client.uploadDir(new File(this.localDirectory), this.retryLimit);
            // The message is assigned only after uploadDir returns. A thrown exception skips it
            // and propagates after teardown.
            this.resultMessage = (new StringBuffer()).append(decodedStrings[1]).append(this.localDirectory).append(decodedStrings[0]).toString();
        } finally {
            // This runs on success, on failure, and when connect throws. It disconnects first,
            // then IOTools closes the session's stream.
            client.disconnect();
            IOTools.close(client.getStream());
        }

    }

    /**
     * A single-character input is XORed with 82. Inputs of any other length, empty included, are
     * returned unchanged.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 82);
        }

        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String decodeStrings(char[] chars) {
        // The array is modified in place, and each index i uses key entry i % 5. For example,
        // index 6 gives 6 % 5 = 1, which is the value 54.
        char[] r = chars;
        int n = chars.length;

        for (int i = 0; i < n; ++i) {
            char[] target = r;
            int index = i;
            char ch = r[i];
            char k;
            switch (i % 5) {
                case 0:
                    k = 72;
                    break;
                case 1:
                    k = 54;
                    break;
                case 2:
                    k = 65;
                    break;
                case 3:
                    k = 57;
                    break;
                default:
                    k = 82;
            }

            target[index] = (char) (ch ^ k);
        }

        // Interned, so equal results share one instance.
        return (new String(r)).intern();
    }
}
