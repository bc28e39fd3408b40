/*
 * Copies one remote file into a local directory over SCP as a workflow action, retrying on
 * failure. execute builds a single Scp client through the inherited createScp. It then makes up to
 * retryLimit + 1 attempts, each of which connects, sets the local directory, downloads, and
 * disconnects in a finally block. The first success sets resultMessage and returns, and only the
 * last attempt's exception propagates. Two helpers split remoteFile into the directory and name
 * arguments for download, and the client's debug stream is closed once after all attempts.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileDownloadAction extends AbstractScpAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String remoteFile;
    private String localDirectory;
    /**
     * retryLimit counts extra attempts: 0 means one try. A negative value skips the loop entirely,
     * so execute returns without error and without a message.
     */
    private int retryLimit;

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

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    protected void execute() throws Exception {
        Scp scp = createScp();
        try {
            // With retryLimit 2, attempts run for i = 0, 1 and 2. Failures at 0 and 1 are
            // swallowed with no delay, and a failure at 2 is rethrown.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    scp.connect();
                    // A null localDirectory makes new File throw a NullPointerException inside the
                    // try, which counts as a failed attempt and is retried.
                    scp.setLocalDir(new File(localDirectory));
                    File copied = scp.download(getRemoteDirectory(), getRemoteFileName());
                    // The message wraps the absolute path of the downloaded file between entries 1
                    // and 0 of decodedStrings.
                    resultMessage = decodedStrings[1] + copied.getAbsolutePath() + decodedStrings[0];
                    return;
                } catch (Exception e) {
                    if (i == retryLimit) {
                        throw e;
                    }
                } finally {
                    // Runs on every attempt, including after the successful return and before a
                    // rethrown exception leaves the loop.
                    scp.disconnect();
                }
            }
        } finally {
            // Closed only once, after the last attempt, because every attempt reuses the same
            // client.
            IOTools.close(scp.getDebugStream());
        }
    }

    private String getRemoteDirectory() {
        // When remoteFile contains the marker, the directory is everything before its last
        // occurrence, and getRemoteFileName takes the rest starting at that occurrence, so the two
        // parts rebuild remoteFile. A null remoteFile throws inside the retry loop.
        return remoteFile.indexOf("") != -1
                ? remoteFile.substring(0, remoteFile.lastIndexOf(""))
                : "";
    }

    private String getRemoteFileName() {
        // When the marker is absent, the whole remoteFile is used as the file name.
        return remoteFile.indexOf("") != -1
                ? remoteFile.substring(remoteFile.lastIndexOf(""), remoteFile.length())
                : remoteFile;
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string becomes c ^ 0x30 ^ 9, since decryptStrings also applies key 9 at
        // index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-byte XOR key.
    private static String decryptStrings(char[] chars) {
        // The key cycles with i % 5; for example index 6 (6 % 5 = 1) uses key 82.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    private static final String[] decodedStrings = new String[]{
        decryptStrings(
                xorToChars(
                        ""
                )
        ),
        decryptStrings(
                xorToChars(
                        ""
                )
        )
    };
    static {
        DESCRIPTION = decryptStrings(xorToChars(""));
        // Ten entries before LOG_ACTION_DESCRIPTOR, in this order: required plain, required
        // integer field, required plain, required password, optional file, optional password,
        // required directory, required plain, a required four-way choice, and optional file.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decryptStrings(xorToChars("")), true),
            new PropertyDescriptor(decryptStrings(xorToChars("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decryptStrings(xorToChars("")), true),
            new PropertyDescriptor(decryptStrings(xorToChars("")), true, new PasswordField()),
            new PropertyDescriptor(decryptStrings(xorToChars("")), false, new FileField()),

            new PropertyDescriptor(decryptStrings(xorToChars("")), false, new PasswordField()),
            new PropertyDescriptor(decryptStrings(xorToChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decryptStrings(xorToChars("")), true),
            new PropertyDescriptor(decryptStrings(xorToChars("")), true, new ChoiceField(new String[]{
                "",
                "",
                "",
                ""
            })),
            new PropertyDescriptor(decryptStrings(xorToChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
        };
    }
}
