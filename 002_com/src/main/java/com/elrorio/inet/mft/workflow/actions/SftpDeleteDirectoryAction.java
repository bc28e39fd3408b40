/*
 * Deletes a remote directory over SFTP as a workflow action. In recursive mode it deletes the
 * whole tree through the session; otherwise it deletes only the plain files and then removes the
 * directory if nothing else remains. The non-recursive path changes into the target directory and
 * later returns to the starting directory before the final delete. The two private helpers share
 * that session state. Each string constant is decoded from a stored literal at class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.FileHandle;
import com.elrorio.inet.client.Session;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class SftpDeleteDirectoryAction extends AbstractSshAction {
    private String remoteDirectory;
    /**
     * Defaults to true, so an action whose setter is never called removes the whole tree in one
     * server call.
     */
    private boolean recursive = true;

    private final static String DESCRIPTION = decode(prepare(""));
    private final static String[] STRINGS = {decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    private final static PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")), false, new FileField()),
            new PropertyDescriptor(decode(prepare("")), false, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new BooleanField(true)),
            new PropertyDescriptor(decode(prepare("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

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

    /**
     * A single attempt with no retry. The finally block disconnects and then closes the session's
     * closeable, whether the delete succeeds or throws.
     */
    protected void execute() throws Exception {
        Session sftp = createSftp();
        try {
            sftp.connect();
            // recursive is known to be true here, so the server call is asked for a full tree
            // delete.
            if (recursive) {
                sftp.deleteDirectory(remoteDirectory, recursive);
            } else {
                // The starting directory is saved so it can be restored before the final delete,
                // which makes remoteDirectory resolve the same way it did for setDirectory.
                String homeDir = sftp.getDirectory();
                sftp.setDirectory(remoteDirectory);
                Enumeration enumeration = sftp.getDirectoryListing();
                // isEmptyDir consumes this listing, so later steps ask the server for a fresh one.
                if (isEmptyDir(enumeration)) {
                    sftp.setDirectory(homeDir);
                    sftp.deleteDirectory(remoteDirectory, recursive);
                } else {
                    // The directory holds entries other than the skipped names, so its plain files
                    // are deleted first.
                    deleteDirectoryContents(sftp, homeDir);
                }
            }
            // Every branch that completes without an exception sets the same message, with
            // remoteDirectory between STRINGS[1] and STRINGS[2].
            resultMessage = new StringBuffer().append(STRINGS[1]).append(remoteDirectory).append(STRINGS[2]).toString();
        } finally {
            sftp.disconnect();
            IOTools.close(sftp.getCloseable());
        }
    }

    /**
     * Runs while the session is still inside remoteDirectory. Directory entries are left alone,
     * and the directory itself is removed only if the second listing shows nothing left apart from
     * the skipped names. Otherwise the session stays inside remoteDirectory.
     */
    private void deleteDirectoryContents(Session sftp, String homeDir) throws Exception {
        // A fresh listing is needed here, because isEmptyDir may have stopped partway through the
        // earlier one.
        Enumeration child = sftp.getDirectoryListing();
        while (child.hasMoreElements()) {
            FileHandle element = (FileHandle) child.nextElement();
            if (!element.isDirectory()) {
                sftp.deleteFile(element.getFilename());
            }
        }
        // The directory is listed a third time after the file deletions; only subdirectories or
        // other skipped entries can remain.
        if (isEmptyDir(sftp.getDirectoryListing())) {
            sftp.setDirectory(homeDir);
            sftp.deleteDirectory(remoteDirectory, recursive);
        }
    }

    /**
     * Returns true for a listing with no entries or with only the two skipped names. It stops at
     * the first other name and returns false, leaving the rest of the enumeration unread.
     */
    private boolean isEmptyDir(Enumeration enumeration) throws Exception {
        while (enumeration.hasMoreElements()) {
            FileHandle element = (FileHandle) enumeration.nextElement();
            String name = element.getFilename();
            // The empty literal and STRINGS[0] are the only names ignored.
            if ((!name.equals("")) && (!name.equals(STRINGS[0]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies s into a char array and XORs the only character with a fixed mask when the literal
     * has exactly one character.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Reverses the XOR masking of the stored strings
    private static String decode(char[] chars) {
        // i % 5 selects the key, so position 9 uses the fifth key and position 10 returns to the
        // first.
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
