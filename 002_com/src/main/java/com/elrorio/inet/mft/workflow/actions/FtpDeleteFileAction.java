/*
 * Deletes a single file, or every file matching a pattern, on an FTP server. execute connects with
 * the client from createFtp and changes to remoteDirectory only when one is given. It then calls
 * deleteMatchingFiles if regularExpression is set and deleteFile otherwise. The result message is
 * built from fileName between two fixed strings. The finally block always closes the connection
 * and the client's log stream. Labels and messages come from decryptChars and decryptString at
 * class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpDeleteFileAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decryptString(decryptChars(""));
    
    /**
     * There are nine entries. The port is an integer field with default 21, limited to 1..65535,
     * and one entry is a password field. The boolean defaults to false, two entries are optional,
     * and the last is the shared log setting.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
         new PropertyDescriptor(decryptString(decryptChars("")), true), 
         new PropertyDescriptor(decryptString(decryptChars("")), true, new IntegerField(21, 1, 65535, 1)), 
         new PropertyDescriptor(decryptString(decryptChars("")), true), 
         new PropertyDescriptor(decryptString(decryptChars("")), true, new PasswordField()), 
         new PropertyDescriptor(decryptString(decryptChars("")), true), 
         new PropertyDescriptor(decryptString(decryptChars("")), false), 
         new PropertyDescriptor(decryptString(decryptChars("")), true, new BooleanField(false)), 
         new PropertyDescriptor(decryptString(decryptChars("")), false, new FileField()), 
         LOG_ACTION_DESCRIPTOR
    };     
    
    /**
     * This is either a literal name or, when regularExpression is true, a pattern for
     * deleteMatchingFiles. It is also the text placed in the result message.
     */
    private String fileName;
    private String remoteDirectory;
    /**
     * Chooses pattern deletion over single-file deletion in execute. It defaults to false, like
     * its descriptor.
     */
    private boolean regularExpression;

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
        FtpClient ftp = createFtp();
        try {
            ftp.connect();

            // remoteDirectory is optional. When StringTools.isValidString rejects it, the files
            // are deleted in whatever directory the server starts in after login.
            if (StringTools.isValidString(remoteDirectory)) {
                ftp.setDir(remoteDirectory);
            } 
            
            // The pattern path returns early with its own message, so deleteFile is not called as
            // well. The exception is when branchFlag is true: then fileName is also deleted as a
            // literal name and the message is replaced.
            if (regularExpression) {
                ftp.deleteMatchingFiles(fileName);
                resultMessage = strings[2] + fileName + strings[3];
                if (!AbstractRemoteAction.branchFlag) {
                    return;
                }
            }

            ftp.deleteFile(fileName);
            // This message is set only after deleteFile returns. If the call throws, resultMessage
            // keeps any earlier value, and the exception goes up after the finally block.
            resultMessage = strings[0] + fileName + strings[1];
        } finally {
            // This runs even when connect, setDir or a delete throws, so the session and the log
            // stream are released on every path.
            ftp.disconnect();
            IOTools.close(ftp.getLogStream());
        }
    }    

    private static final String strings[] = new String[4];
    static {
        strings[0] = decryptString(decryptChars(""));
        strings[1] = decryptString(decryptChars(""));
        strings[2] = decryptString(decryptChars(""));
        strings[3] = decryptString(decryptChars(""));
    }
    private static char[] decryptChars(final java.lang.String str)
    {
        final char[] strChars = str.toCharArray();
        // Only a one-character input is XORed with 0xc before the positional key is applied.
        if(strChars.length == 1) { strChars[0] ^= 0xc; }
        return strChars;
    }
    // XORs each character with a repeating five-value key.
    private static java.lang.String decryptString(final char[] strChars)
    {
        final int strLen = strChars.length;
        // For example, index 1 uses key 63, and index 6 gives 6 % 5 = 1, so key 63 again.
        for(int i = 0; i < strLen; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 67; break;
                case 1: key = 63; break;
                case 2: key = 85; break;
                case 3: key = 68; break;
                default: key = 12; break;
            }
            strChars[i] ^= key;
        }
        return new java.lang.String(strChars).intern();
    }

}
