/*
 * Workflow action that connects over FTPS and removes one remote directory. With recursion on it
 * does this in a single call; with recursion off it first deletes the plain files inside.
 * Configuration arrives through the bean setters described by DESCRIPTORS. execute reads only the
 * recursive flag and remoteDirectory itself, leaving connection setup to the inherited createFtps.
 * Once the client exists, disconnecting and closing its debug stream happen in a finally block
 * whichever branch runs or throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpsDeleteDirectoryAction extends AbstractFtpsAction {
    private static final String DESCRIPTION = unscramble(toScrambledChars(""));
    /**
     * Property list returned unchanged by getPropertyDescriptors and shared by every instance,
     * ending with the parent's logging descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(unscramble(toScrambledChars("")), true),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new PasswordField()),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new ChoiceField(new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
        })),
        new PropertyDescriptor(unscramble(toScrambledChars("")), true, new BooleanField(true)),
        new PropertyDescriptor(unscramble(toScrambledChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Fragments the success message is built from, with the directory path placed between
     * messages[1] and messages[0].
     */
    private static final String [] messages = new String[] {
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
    };

    /**
     * Starts as true, so unless setRecursive(false) is called, execute takes the single deleteDir
     * branch.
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

    /*
     * Recursive mode removes the remote directory in one call. Otherwise the plain files
     * inside are deleted first and the directory is removed only if it ends up empty.
     */
    protected void execute() throws Exception {
        Ftps ftps = createFtps();
        try {
            ftps.connect();

            if (recursive) {
                ftps.deleteDir(remoteDirectory, recursive);
            } else {
                // The starting directory is recorded before descending. This lets both
                // non-recursive paths step back to it and delete remoteDirectory by the same path
                // it was entered with.
                String baseFolder = ftps.getDir();
                ftps.setDir(remoteDirectory);
                if (!isEmptyDir(ftps.getDirListing())) {
                    deleteDirectoryContents(ftps, baseFolder);
                } else {
                    ftps.setDir(baseFolder);
                    ftps.deleteDir(remoteDirectory, recursive);
                }
            }

            resultMessage = messages[1] + remoteDirectory + messages[0];
        } finally {
            // Also runs when connect or a delete throws, so the session and its debug stream are
            // released before the exception propagates.
            ftps.disconnect();
            IOTools.close(ftps.getDebugStream());
        }
    }

    /**
     * Deletes the plain files of the current directory and removes remoteDirectory
     * from baseFolder if nothing is left in it.
     */
    private void deleteDirectoryContents(Ftps ftps, String baseFolder) throws Exception {
        // Only non-directory entries are deleted; any subdirectory keeps the later listing
        // non-empty, and remoteDirectory is then left in place.
        Enumeration entries = ftps.getDirListing();
        while (entries.hasMoreElements()) {
            FtpFile ftpEntry = (FtpFile) entries.nextElement();
            if (!ftpEntry.isDirectory()) {
                ftps.deleteFile(ftpEntry.getFilename());
            }
        }
        // The listing is fetched again because the first enumeration shows the contents as they
        // were before the deletions.
        if (isEmptyDir(ftps.getDirListing())) {
            ftps.setDir(baseFolder);
            ftps.deleteDir(remoteDirectory, recursive);
        }
    }

    private static char[] toScrambledChars(String s) {
        char[] result = s.toCharArray();
        // single-character strings get an extra XOR
        if (result.length == 1) {
            // Position 0 in unscramble then applies key 25, so a lone character gets 27 and then
            // 25, a net XOR of 2.
            result[0] = (char) (result[0] ^ 27);
        }
        return result;
    }

    // XOR each character with a five-key cycle
    private static String unscramble(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            // For example index 7 gives 7 % 5 = 2 and key 102; index 4 uses 27, the same value
            // toScrambledChars adds.
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The array from toScrambledChars is changed in place and the resulting text interned.
        return new String(chars).intern();
    }
}
