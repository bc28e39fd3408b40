/*
 * Uploads a local directory to an FTP server as a workflow step. execute connects with the client
 * from createFtp and changes the server's current directory to remoteDirectory. It then applies
 * the transfer mode with setTransferMode and calls uploadDir with the local directory, retry limit
 * and checksum flag. On success the result message names the local directory. The finally block
 * closes the connection and releases the client's log stream even when a step throws. Labels,
 * choice values and messages come from decryptChars and decryptString at class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpDirUploadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decryptString(decryptChars(""));
    
    /**
     * There are eleven entries. The port is an integer field with default 21, limited to 1..65535,
     * and one entry is a password field. Others are a required directory field, an optional
     * three-way choice, a boolean defaulting to false, a range choice of 0 to 9, an optional file
     * field and the shared log setting.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decryptString(decryptChars("")), true),
            new PropertyDescriptor(decryptString(decryptChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decryptString(decryptChars("")), true),
            new PropertyDescriptor(decryptString(decryptChars("")), true, new PasswordField()),
            new PropertyDescriptor(decryptString(decryptChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decryptString(decryptChars("")), true),
            new PropertyDescriptor(decryptString(decryptChars("")), false, new ChoiceField(new String[]{decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))})),
            new PropertyDescriptor(decryptString(decryptChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(decryptString(decryptChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decryptString(decryptChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    
    /**
     * Wrapped in a File only when execute runs. It has no default, so it must be set beforehand.
     */
    private String localDirectory;
    /**
     * Passed unchanged to uploadDir. It is false by default, as in its descriptor.
     */
    private boolean performChecksum;
    /**
     * Not handed to uploadDir. It becomes the server's current directory through setDir before the
     * upload starts.
     */
    private String remoteDirectory;
    /**
     * Passed unchanged to uploadDir. It starts at zero, and the descriptors offer 0 to 9.
     */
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
        FtpClient ftp = createFtp();
        try {
            ftp.connect();
            // The target is chosen by changing directory before the transfer, because uploadDir
            // receives no remote path of its own. If setDir fails, nothing is uploaded.
            ftp.setDir(remoteDirectory);
            // The mode is set after the directory change and before uploadDir, so it covers every
            // file sent.
            setTransferMode(ftp);
            // If localDirectory is null, new File throws NullPointerException here, after the
            // connection is open. The finally block still disconnects.
            ftp.uploadDir(new File(localDirectory), retryLimit, performChecksum);
            resultMessage = FtpDirUploadAction.strings[1] + localDirectory + FtpDirUploadAction.strings[0];
        } finally {
            // This runs on every exit path, including failures in connect, setDir or uploadDir.
            ftp.disconnect();
            IOTools.close(ftp.getLogStream());
        }
    }

    private static final String strings[] = new String[2];
    static {
        strings[0] = decryptString(decryptChars(""));
        strings[1] = decryptString(decryptChars(""));
    }
    private static char[] decryptChars(final java.lang.String str)
    {
        final char[] strChars = str.toCharArray();
        // Only a one-character input is XORed with 0x33 before the positional key is applied.
        if(strChars.length == 1) { strChars[0] ^= 0x33; }
        return strChars;
    }
    // XORs each character with a repeating five-value key.
    private static java.lang.String decryptString(final char[] strChars)
    {
        final int strLen = strChars.length;
        // For example, index 4 uses key 51, and index 5 gives 5 % 5 = 0, so key 100.
        for(int i = 0; i < strLen; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 100; break;
                case 1: key = 9; break;
                case 2: key = 39; break;
                case 3: key = 103; break;
                default: key = 51; break;
            }
            strChars[i] ^= key;
        }
        return new java.lang.String(strChars).intern();
    }    
}
