/*
 * Uploads one local file over SFTP into a remote directory, retrying with a fresh connection when
 * an attempt fails. execute numbers attempts from 0. Each attempt connects, applies the transfer
 * mode, selects remoteDirectory with setDir, calls uploadFile, and disconnects whatever the
 * outcome. On attempts after the first, uploadFile asks the server for the size already written
 * and resumes from there. The shared static exitFlag in AbstractRemoteAction can end the loop, and
 * the session stream is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.client.Session;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpFileUploadAction extends AbstractSshAction {
    private static final String DESCRIPTION = decodeStrings(xorToChars(""));
    /**
     * There are eleven descriptors followed by the inherited LOG_ACTION_DESCRIPTOR, in a fixed
     * order. getPropertyDescriptors returns this one shared array.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeStrings(xorToChars("")), true), new PropertyDescriptor(decodeStrings(xorToChars("")), true, new IntegerField(22, 1, 65535, 1)), new PropertyDescriptor(decodeStrings(xorToChars("")), true), new PropertyDescriptor(decodeStrings(xorToChars("")), true, new PasswordField()), new PropertyDescriptor(decodeStrings(xorToChars("")), false, new FileField()), new PropertyDescriptor(decodeStrings(xorToChars("")), false, new PasswordField()), new PropertyDescriptor(decodeStrings(xorToChars("")), true, new FileField()), new PropertyDescriptor(decodeStrings(xorToChars("")), true), new PropertyDescriptor(decodeStrings(xorToChars("")), false, new ChoiceField(new String[]{decodeStrings(xorToChars("")), decodeStrings(xorToChars("")), decodeStrings(xorToChars(""))})), new PropertyDescriptor(decodeStrings(xorToChars("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(decodeStrings(xorToChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    private String localFile;
    private String remoteDirectory;
    private int retryLimit;
    /**
     * These are the success message parts: index 1 goes before localFile and index 0 after it.
     */
    private static final String[] decodedStrings = new String[]{decodeStrings(xorToChars("")), decodeStrings(xorToChars(""))};

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalFile() {
        return this.localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    protected void execute() throws Exception {
        Session client = this.createSftp();

        try {
            // The same File is reused on every attempt, so each retry uploads from the same local
            // path.
            File file = new File(this.localFile);
            int attempt = 0;

            do {
                // A negative retryLimit makes this guard return before any connect. With
                // retryLimit 2, attempts 0, 1 and 2 are allowed.
                if (attempt > this.retryLimit) {
                    return;
                }

                try {
                    client.connect();
                    this.setTransferMode(client);
                    // setDir runs before uploadFile, so the later getFileSize and upload calls
                    // follow the directory selection.
                    client.setDir(this.remoteDirectory);
                    this.uploadFile(client, file, attempt);
                    // This is reached only after uploadFile returns normally.
                    this.resultMessage = (new StringBuffer()).append(decodedStrings[1]).append(this.localFile).append(decodedStrings[0]).toString();
                    return;
                } catch (Exception e) {
                    // The failure is rethrown only when attempt equals retryLimit. For example,
                    // with retryLimit 1, attempt 0's error is swallowed and attempt 1's is thrown.
                    if (attempt == this.retryLimit) {
                        throw e;
                    }
                } finally {
                    // The session is disconnected after every attempt, and the next pass
                    // reconnects it.
                    client.disconnect();
                }

                // The counter is reached only after a swallowed failure. If exitFlag is then set,
                // execute returns with no message and no exception.
                ++attempt;
            } while (!AbstractRemoteAction.exitFlag);

        } finally {
            // The stream is closed once, on every exit from the loop, including rethrows.
            IOTools.close(client.getStream());
        }

    }

    // On a retry, resume from the remote file's size first; fall back to a full upload
    private void uploadFile(Session client, File file, int attempt) throws ProtocolException {
        // Attempt 0 goes straight to the full upload at the end.
        if (attempt > 0) {
            try {
                // The offset is the size the session reports for the local file's bare name,
                // looked up after execute has called setDir. For example, 2048 bytes already on
                // the remote side resume from 2048.
                client.resumeUpload(file, client.getFileSize(file.getName()));
                return;
            } catch (Exception e) {
                // upload takes the File itself, unlike getFileSize, which uses only its name.
                client.upload(file);
                if (!AbstractRemoteAction.exitFlag) {
                    return;
                }
            }
        }

        client.upload(file);
    }

    /**
     * Only a one-character input changes, by XOR with 44. Other lengths, empty included, pass
     * through unchanged.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 44);
        }

        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String decodeStrings(char[] chars) {
        // Each index i is XORed in place with key entry i % 5. For example, index 8 gives 8 % 5 =
        // 3, which is the value 74.
        char[] r = chars;
        int n = chars.length;

        for (int i = 0; i < n; ++i) {
            char[] target = r;
            int index = i;
            char ch = r[i];
            char k;
            switch (i % 5) {
                case 0:
                    k = 103;
                    break;
                case 1:
                    k = 33;
                    break;
                case 2:
                    k = 32;
                    break;
                case 3:
                    k = 74;
                    break;
                default:
                    k = 44;
            }

            target[index] = (char) (ch ^ k);
        }

        return (new String(r)).intern();
    }
}
