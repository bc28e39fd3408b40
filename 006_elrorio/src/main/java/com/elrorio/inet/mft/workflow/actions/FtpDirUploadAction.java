/*
 * Uploads a local directory tree to an FTP server over one connection made by createFtp. The
 * finally block always disconnects it and closes its debug stream. execute connects, changes into
 * remoteDirectory, applies the transfer mode through setTransferMode, then calls Ftp.uploadDir
 * with the local directory, retry limit and checksum flag. The order of steps differs from the
 * download action: here the remote directory is changed before the mode is set. DESCRIPTORS, built
 * at class load, lists the editable properties with their field types and defaults.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpDirUploadAction extends AbstractFtpAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String localDirectory;
    private String remoteDirectory;
    /**
     * Passed straight to uploadDir. It defaults to false, which matches the BooleanField(false)
     * default in DESCRIPTORS.
     */
    private boolean performChecksum;
    /**
     * Passed unchanged to uploadDir. Until setRetryLimit is called it is 0.
     */
    private int retryLimit;

    private static final String[] encodedStrings = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String dir) {
        this.localDirectory = dir;
    }

    public String getLocalDirectory() {
        return this.localDirectory;
    }

    public void setPerformChecksum(boolean flag) {
        this.performChecksum = flag;
    }

    public boolean getPerformChecksum() {
        return this.performChecksum;
    }

    public void setRemoteDirectory(String dir) {
        this.remoteDirectory = dir;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setRetryLimit(int limit) {
        this.retryLimit = limit;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    protected void execute() throws Exception {
        Ftp ftp = createFtp();

        try {
            ftp.connect();
            // The upload lands inside whatever directory this call leaves the session in. If it
            // throws, nothing is uploaded.
            ftp.setDir(this.remoteDirectory);
            setTransferMode(ftp);
            // localDirectory must be set, because a null path makes the File constructor throw.
            // Relative paths resolve against the process working directory.
            ftp.uploadDir(new File(this.localDirectory), this.retryLimit, this.performChecksum);
            // The message is encodedStrings[0], then localDirectory, then encodedStrings[1]. It is
            // set only when uploadDir returns normally.
            resultMessage = new StringBuffer().append(encodedStrings[0]).append(this.localDirectory).append(encodedStrings[1]).toString();
        } finally {
            // This runs on success and failure alike, so the connection and debug stream are
            // always released.
            ftp.disconnect();
            IOTools.close(ftp.getDebugStream());
        }
    }

    /**
     * Only a one-character input is XORed here, with 21. Other lengths pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            int xor = 21;
            chars[0] = (char) (chars[0] ^ xor);
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] enc) {
        char[] dec = enc.clone();
        int len = dec.length;
        for (int i = 0; i < len; i++) {
            int keyInt = 21;
            // When i % 5 is 4, the default 21 stays. For example, i = 9 uses 21 and i = 2 uses 76.
            switch (i % 5) {
                case 0: keyInt = 54; break;
                case 1: keyInt = 43; break;
                case 2: keyInt = 76; break;
                case 3: keyInt = 107; break;
            }
            dec[i] = (char) (dec[i] ^ keyInt);
        }

        // intern returns the pooled String instance.
        return new String(dec).intern();
    }

    static {
        // This runs after encodedStrings, following textual initialiser order. The port field
        // defaults to 21 within 1 to 65535.
        DESCRIPTION = decodeString(toXorChars(""));
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))})),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(false)),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new ChoiceField(new String[]{"", "", "", ""})),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }
}
