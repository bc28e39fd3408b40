/*
 * Deletes one remote directory over SFTP as a configurable workflow action. execute opens a
 * session from createSftp. It then either deletes the directory with one deleteDir call, or, when
 * recursive is false, changes into it, deletes the plain files it holds and removes it once a
 * fresh listing counts as empty. Descriptors, the description and the message fragments are built
 * once at class load by passing literals through prepareChars and then decodeText. The finally
 * block disconnects and closes the connection on success or failure.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class SftpDeleteDirectoryAction extends AbstractSshAction {

    private static final String DESCRIPTION; //$NON-NLS-1$

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true, new PasswordField()),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false, new FileField()),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false, new PasswordField()),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true, new BooleanField(true)),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Defaults to true, so unless a setter clears it, execute makes the single deleteDir call and
     * never lists the directory itself.
     */
    private boolean recursive = true;
    private String remoteDirectory;

    public SftpDeleteDirectoryAction() {
    }

    // service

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
        Sftp sftp = createSftp();
        try {
            sftp.connect();
            if (recursive) {
                // delete the directory together with its contents
                sftp.deleteDir(remoteDirectory, recursive);
            } else {
                // first check if the directory is empty
                String currentDirectory = sftp.getDir();
                // The previous directory is saved first so that deleteDir can later be issued from
                // it with the same remoteDirectory argument; the switch makes the listing below
                // describe the target.
                sftp.setDir(remoteDirectory);
                // A non-empty directory is not simply refused: deleteDirectoryContents deletes its
                // plain files and then retries the removal.
                if (!isEmptyDir(sftp.getDirListing())) {
                    deleteDirectoryContents(sftp, currentDirectory);
                } else {
                    // removing the directory
                    sftp.setDir(currentDirectory);
                    sftp.deleteDir(remoteDirectory, recursive);
                }
            }

            // Set once the chosen branch returns without throwing; in the non-recursive case this
            // includes a directory kept in place by remaining subdirectories.
            resultMessage = strings[0] + remoteDirectory + strings[1];
        } finally {
            // Runs even when connect throws; disconnect is called before the underlying connection
            // is closed.
            sftp.disconnect();
            IOTools.close(sftp.getConnection());
        }
    }

    // implementation

    private void deleteDirectoryContents(Sftp sftp, String returnToDir) throws Exception {
        // Expects the session to be inside the target directory; it deletes each listed entry that
        // is not a directory by its bare filename and leaves subdirectories alone.
        Enumeration resources = sftp.getDirListing();
        while (resources.hasMoreElements()) {
            SftpFile resource = (SftpFile) resources.nextElement();

            if (!resource.isDirectory()) {
                // remove file
                sftp.deleteFile(resource.getFilename());
            }
        }

        // A second listing is needed because the first enumeration has been consumed; if any entry
        // still counts, nothing more happens and the session stays in the target directory.
        if (isEmptyDir(sftp.getDirListing())) {
            // Going back to returnToDir first gives deleteDir the same starting point as execute's
            // empty-directory branch.
            sftp.setDir(returnToDir);
            // removing the directory, which is now empty
            sftp.deleteDir(remoteDirectory, recursive);
        }
    }

    /**
     * Consumes the enumeration: an empty listing, or one whose entries all have an empty name or
     * the name in strings[2], gives true; the first other entry, file or directory alike, gives
     * false.
     */
    private boolean isEmptyDir(Enumeration resources) throws Exception {
        while (resources.hasMoreElements()) {
            SftpFile resource = (SftpFile) resources.nextElement();
            String name = resource.getFilename();

            if (!name.equals("") && !name.equals(strings[2])) {//$NON-NLS-1$
                return false;
            }
        }
        return true;
    }

    static {
        // Static initializers run in textual order, so DESCRIPTORS is already built when this
        // block assigns DESCRIPTION and the blank final strings.
        DESCRIPTION = decodeText(prepareChars(""));/*$NON-NLS-1$*/
        strings = new String[]{
                decodeText(prepareChars("")),/*$NON-NLS-1$*/
                decodeText(prepareChars("")),/*$NON-NLS-1$*/
                decodeText(prepareChars(""))/*$NON-NLS-1$*/
        };
    }

    /**
     * XORs each character in place with one of five key characters chosen by index modulo 5 (index
     * 7 uses the slot for remainder 2), then interns the result so equal texts share one instance.
     */
    private static String decodeText(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= ((i % 5) == 0) ?
                    '\'' :
                    (((i % 5) == 1) ?
                            'i' :
                            (((i % 5) == 2) ?
                                    'A' :
                                    ((i % 5) == 3) ?
                                            '2' :
                                            'N'));
        }
        return new String(chars).intern();
    }

    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input gets this extra XOR before decodeText applies the positional
        // key; longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 78);
        }
        return chars;
    }

    private static final String[] strings;
}
