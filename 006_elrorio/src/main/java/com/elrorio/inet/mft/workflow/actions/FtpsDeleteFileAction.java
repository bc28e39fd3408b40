/*
 * Workflow action that connects over FTPS, optionally changes into a remote directory, and deletes
 * either one named file or the files matched by a pattern. Settings come from the bean setters
 * described by DESCRIPTORS. The regularExpression flag chooses between ftps.deleteFile and
 * ftps.mdelete, and also which pair of message fragments forms resultMessage. Once the client is
 * created, disconnecting and closing its debug stream happen in a finally block on each exit path,
 * including the early return.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpsDeleteFileAction extends AbstractFtpsAction {
    private static final String DESCRIPTION = unscramble(toScrambledChars(""));
    /**
     * Returned unchanged by getPropertyDescriptors. Its BooleanField starts at false, as does the
     * regularExpression field.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(unscramble(toScrambledChars("")), true),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new PasswordField()),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true),
        new PropertyDescriptor(unscramble(toScrambledChars("")), false),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new ChoiceField(new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
        })),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new BooleanField(false)),
        new PropertyDescriptor(unscramble(toScrambledChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Fragments for resultMessage: indices 1 and 2 wrap the name for a single delete, indices 3
     * and 0 for a pattern delete.
     */
    private static final String [] messages = new String[] {
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
    };

    /**
     * False by default, so fileName goes to deleteFile as one name unless the setter enables
     * pattern mode.
     */
    private boolean regularExpression = false;
    private String fileName;
    private String remoteDirectory;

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

    protected void execute() throws Exception {
        Ftps ftps = createFtps();
        try {
            ftps.connect();

            // When isValidString rejects remoteDirectory, no directory change is made and fileName
            // is resolved from the directory the session is in after connect.
            if (StringTools.isValidString(remoteDirectory)) {
                ftps.setDir(remoteDirectory);
            }

            if (regularExpression) {
                // The pattern is handed to mdelete unchanged. Returning here skips the single-file
                // delete while the finally block still runs.
                ftps.mdelete(fileName);
                resultMessage = messages[3] + fileName + messages[0];
                return;
            }

            ftps.deleteFile(fileName);
            resultMessage = messages[1] + fileName + messages[2];
        } finally {
            ftps.disconnect();
            IOTools.close(ftps.getDebugStream());
        }
    }

    private static char[] toScrambledChars(String s) {
        char[] result = s.toCharArray();
        // single-character strings get an extra XOR
        if (result.length == 1) {
            // Position 0 in unscramble then applies key 48, so a lone character is XORed by 13 and
            // then 48, a net mask of 61.
            result[0] = (char) (result[0] ^ 13);
        }
        return result;
    }

    // XOR each character with a five-key cycle
    private static String unscramble(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            // Keys cycle by index modulo 5; for example index 9 gives 9 % 5 = 4 and key 13, the
            // same value toScrambledChars adds.
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance for the resulting text.
        return new String(chars).intern();
    }
}
