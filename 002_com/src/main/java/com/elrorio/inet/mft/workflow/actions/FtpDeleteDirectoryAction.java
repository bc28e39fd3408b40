/*
 * Deletes a directory on an FTP server as a workflow step. execute connects with the client from
 * createFtp. When recursive is set, it asks the server to remove the whole directory through
 * deleteDir. Otherwise it changes into the directory, and if the directory has entries,
 * deleteDirectoryContents removes the plain files and then the directory; an empty directory is
 * removed straight away. Whatever happens, the finally block closes the connection and the
 * client's log stream. Labels and messages are built at class load by decryptChars and
 * decryptString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpFile;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpDeleteDirectoryAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decryptString(decryptChars(""));

    /**
     * There are eight entries. The port is an integer field with default 21, limited to 1..65535,
     * and one entry is a password field. The boolean defaults to true, the file field is the only
     * optional entry, and the last entry is the shared log setting.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
        new PropertyDescriptor(decryptString(decryptChars("")), true), 
        new PropertyDescriptor(decryptString(decryptChars("")), true, new IntegerField(21, 1, 65535, 1)), 
        new PropertyDescriptor(decryptString(decryptChars("")), true), 
        new PropertyDescriptor(decryptString(decryptChars("")), true, new PasswordField()), 
        new PropertyDescriptor(decryptString(decryptChars("")), true), 
        new PropertyDescriptor(decryptString(decryptChars("")), true, new BooleanField(true)), 
        new PropertyDescriptor(decryptString(decryptChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Defaults to true, matching the BooleanField default in the descriptors. It is also passed on
     * to every deleteDir call.
     */
    private boolean recursive = true;
    private String remoteDirectory;

    public PropertyDescriptor[] getPropertyDescriptors() {
      return DESCRIPTORS;
    }

    public String getDescription() {
      return DESCRIPTION;
    }

    public void setRecursive(boolean recursive) {
      this.recursive = recursive;
    }

    public boolean isRecursive() {
      return recursive;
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

            // The labeled block lets the recursive path skip the manual clean-up with break
            // deleting.
            deleting: {
                if (recursive) {
                    ftp.deleteDir(remoteDirectory, recursive);
                    // With branchFlag false, the single recursive deleteDir is the whole job. With
                    // it true, control falls through to the manual steps below.
                    if (!AbstractRemoteAction.branchFlag) {
                        break deleting;
                    }
                }
                // The starting directory is saved so that deleteDir is later issued from the same
                // place that setDir(remoteDirectory) was resolved against.
                String workDir = ftp.getDir();
                ftp.setDir(remoteDirectory);
                // A directory with entries is cleared first. An empty one is deleted at once after
                // returning to workDir.
                if (!isEmptyDir(ftp.getDirListing())) {
                    deleteDirectoryContents(ftp, workDir);
                    if (AbstractRemoteAction.branchFlag) {
                        ftp.setDir(workDir);
                        ftp.deleteDir(remoteDirectory, recursive);
                    }
                } else {
                    // Returning to workDir matters here: deleting the directory while it is still
                    // the client's current directory would target it from inside itself.
                    ftp.setDir(workDir);
                    ftp.deleteDir(remoteDirectory, recursive);
                }
            }

            resultMessage = FtpDeleteDirectoryAction.strings[1] + remoteDirectory + FtpDeleteDirectoryAction.strings[0];
        } finally {
            ftp.disconnect();
            IOTools.close(ftp.getLogStream());
        }
    }

    // Deletes the plain files of the current directory; removes the directory once it is empty.
    private void deleteDirectoryContents(FtpClient ftp, String workDir) throws Exception {
        // This lists the client's current directory, which execute has already set to
        // remoteDirectory.
        Enumeration fileNames = ftp.getDirListing();
        while (fileNames.hasMoreElements()) {
            FtpFile file = (FtpFile)fileNames.nextElement();
            // Subdirectories are skipped. Any directory that holds a subdirectory therefore stays
            // non-empty, and the removal below does not happen.
            if (!file.isDirectory()) {
                ftp.deleteFile(file.getFilename());
            }
            // When branchFlag is true, only the first entry is looked at.
            if (AbstractRemoteAction.branchFlag) {
                break;
            }
        }
        // The directory is listed again after the deletions. It is removed only if nothing is
        // left, and only after going back to workDir, as in execute.
        if (isEmptyDir(ftp.getDirListing())) {
            ftp.setDir(workDir);
            ftp.deleteDir(remoteDirectory, recursive);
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
        // Only a one-character input is XORed with 0x4f before the positional key is applied.
        if(strChars.length == 1) { strChars[0] ^= 0x4f; }
        return strChars;
    }
    // XORs each character with a repeating five-value key.
    private static java.lang.String decryptString(final char[] strChars)
    {
        final int strLen = strChars.length;
        // For example, index 3 uses key 12, and index 9 gives 9 % 5 = 4, so key 79.
        for(int i = 0; i < strLen; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 70; break;
                case 1: key = 45; break;
                case 2: key = 48; break;
                case 3: key = 12; break;
                default: key = 79; break;
            }
            strChars[i] ^= key;
        }
        return new java.lang.String(strChars).intern();
    }

}
