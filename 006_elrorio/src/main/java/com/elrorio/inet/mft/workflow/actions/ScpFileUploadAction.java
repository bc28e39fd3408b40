/*
 * Sends one local file to a remote directory over SCP as a workflow action, using the same retry
 * scheme as the download action. execute makes up to retryLimit + 1 attempts on a single Scp
 * client, disconnects after each attempt, and rethrows only the last failure. The local path is
 * split by java.io.File into a parent directory, which becomes the client's local directory, and a
 * bare file name, which is passed to upload.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileUploadAction extends AbstractScpAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String localFile;
    private String remoteDirectory;
    /**
     * 0 means a single attempt. A negative value skips the loop, so execute returns without
     * uploading and without setting resultMessage.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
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
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    scp.connect();
                    // A null localFile throws a NullPointerException here, which is treated as a
                    // failed attempt.
                    File file = new File(localFile);
                    // For "/data/out/a.txt" the local directory is /data/out and the name is
                    // a.txt. For a bare name such as "a.txt", getParentFile returns null and that
                    // null is passed on.
                    scp.setLocalDir(file.getParentFile());
                    scp.upload(remoteDirectory, file.getName());
                    // The message wraps the configured localFile, not a resolved absolute path,
                    // between entries 0 and 1 of decodedStrings.
                    resultMessage = decodedStrings[0] + localFile + decodedStrings[1];
                    return;
                } catch (Exception e) {
                    // Earlier failures are dropped without logging, and the next attempt follows
                    // at once.
                    if (i == retryLimit) {
                        throw e;
                    }
                } finally {
                    scp.disconnect();
                }
            }
        } finally {
            // The debug stream is shared by all attempts, so it is closed only after the loop
            // ends.
            IOTools.close(scp.getDebugStream());
        }
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string becomes c ^ 0x40 ^ 49, since decryptStrings also applies key 49
        // at index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-byte XOR key.
    private static String decryptStrings(char[] chars) {
        // The key cycles with i % 5; for example index 5 wraps back to key 49.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 64;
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
        // The same layout as the download action's descriptors, except the seventh entry is a
        // required FileField rather than a DirectoryField.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decryptStrings(xorToChars("")), true),
            new PropertyDescriptor(decryptStrings(xorToChars("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decryptStrings(xorToChars("")), true),
            new PropertyDescriptor(decryptStrings(xorToChars("")), true, new PasswordField()),
            new PropertyDescriptor(decryptStrings(xorToChars("")), false, new FileField()),

            new PropertyDescriptor(decryptStrings(xorToChars("")), false, new PasswordField()),
            new PropertyDescriptor(decryptStrings(xorToChars("")), true, new FileField()),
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
