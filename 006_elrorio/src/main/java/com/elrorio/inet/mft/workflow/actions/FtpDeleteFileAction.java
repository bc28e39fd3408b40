/*
 * Deletes one file, or a set of files matching a pattern, on an FTP server over a connection made
 * by createFtp. The finally block always disconnects it and closes its debug stream. If
 * remoteDirectory is a valid string, execute first changes into it. It then calls mdelete when
 * regularExpression is set, or deleteFile otherwise, and sets resultMessage from a prefix and
 * suffix around fileName. When the static AbstractRemoteAction.controlFlag is set, the pattern
 * branch falls through, so deleteFile also runs on the same name.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpDeleteFileAction extends AbstractFtpAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String fileName;
    private String remoteDirectory;
    /**
     * Defaults to false, which matches the BooleanField(false) default in DESCRIPTORS.
     */
    private boolean regularExpression;

    private static final String[] encodedStrings = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String filename) {
        this.fileName = filename;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return this.regularExpression;
    }

    public void setRemoteDirectory(String dir) {
        this.remoteDirectory = dir;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    protected void execute() throws Exception {
        Ftp ftp = createFtp();

        try {
            ftp.connect();
            // A null or blank directory leaves the session in the directory it had after connect,
            // and fileName is resolved there.
            if (StringTools.isValidString(this.remoteDirectory)) {
                ftp.setDir(this.remoteDirectory);
            }

            // fileName is passed to mdelete as a pattern rather than a literal name.
            if (this.regularExpression) {
                ftp.mdelete(this.fileName);
                resultMessage = new StringBuffer().append(encodedStrings[0]).append(this.fileName).append(encodedStrings[1]).toString();

                // Normally the action ends here, with the pattern message as its result. The
                // finally block still runs.
                if (!AbstractRemoteAction.controlFlag) {
                    return;
                }
            }

            // Plain delete of one literal name. If it runs after mdelete, its message replaces the
            // pattern message.
            ftp.deleteFile(this.fileName);
            resultMessage = new StringBuffer().append(encodedStrings[2]).append(this.fileName).append(encodedStrings[3]).toString();
        } finally {
            // The connection and debug stream are released even when a delete throws.
            ftp.disconnect();
            IOTools.close(ftp.getDebugStream());
        }
    }

    /**
     * Only a one-character input is XORed here, with 124. Longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            int xor = 124;
            chars[0] = (char) (chars[0] ^ xor);
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] enc) {
        char[] dec = enc.clone();
        int len = dec.length;
        for (int i = 0; i < len; i++) {
            int keyInt = 124;
            // When i % 5 is 4, the default 124 stays. For example, i = 9 uses 124 and i = 5 uses
            // 54.
            switch (i % 5) {
                case 0: keyInt = 54; break;
                case 1: keyInt = 13; break;
                case 2: keyInt = 59; break;
                case 3: keyInt = 102; break;
            }
            dec[i] = (char) (dec[i] ^ keyInt);
        }

        // intern returns the pooled String instance.
        return new String(dec).intern();
    }

    static {
        // This runs after encodedStrings is filled. The port field defaults to 21 within 1 to
        // 65535.
        DESCRIPTION = decodeString(toXorChars(""));
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), false),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(false)),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }
}
