/*
 * Uploads one local file over SCP into a remote directory as a workflow action, retrying the whole
 * connect-and-upload sequence when it fails. Configuration arrives through the setters, and
 * DESCRIPTORS and DESCRIPTION present those properties to the caller. execute splits localFile
 * into a parent directory and a bare name, because the client takes the two separately. Every
 * string constant here goes through prepare and then decode when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileUploadAction extends AbstractScpAction {
    private String localFile;
    private String remoteDirectory;
    /**
     * Count of retries after the first attempt. A value of 1 allows two attempts in total.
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
            new PropertyDescriptor(decode(prepare("")), true, new FileField()),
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

    /**
     * The loop makes retryLimit + 1 passes. Any failure before the last pass is ignored and the
     * next pass reconnects; the last failure propagates. Each pass ends with disconnect through
     * the inner finally, even after the successful return. The client's closeable is closed only
     * once, in the outer finally.
     */
    protected void execute() throws Exception {
        ScpClient scp = createScp();
        try {
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    scp.connect();
                    File file = new File(localFile);
                    // The client is pointed at the file's parent directory and then given only the
                    // name. For a bare name such as report.txt, getParentFile returns null.
                    scp.setLocalDirectory(file.getParentFile());
                    scp.upload(remoteDirectory, file.getName());
                    // The message is built from STRINGS[1], then localFile exactly as configured,
                    // then STRINGS[0].
                    resultMessage = new StringBuffer().append(STRINGS[1]).append(localFile).append(STRINGS[0]).toString();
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
     * Copies s into a char array. Only when the literal is a single character is that character
     * XORed with a fixed mask.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // Reverses the XOR masking of the stored strings
    private static String decode(char[] chars) {
        // The key repeats every five characters, chosen by i % 5. For example, characters 1 and 6
        // both use the second key.
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so identical decoded strings become one shared instance.
        return new String(chars).intern();
    }
}
