/*
 * Deletes a directory on an FTP server over one connection made by createFtp. The finally block
 * always disconnects it and closes its debug stream. With recursive set, one Ftp.deleteDir call
 * removes the tree. Otherwise execute lists the directory: it removes the directory at once if it
 * is empty, or else deletes its plain files through deleteDirectoryContents and removes the
 * directory only if it is then empty. The static AbstractRemoteAction.controlFlag, when set, also
 * sends a recursive run down the listing path and forces a final deleteDir.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpDeleteDirectoryAction extends AbstractFtpAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String remoteDirectory;
    /**
     * Defaults to true, which matches the BooleanField(true) default in DESCRIPTORS.
     */
    private boolean recursive = true;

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

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return this.recursive;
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

            // In recursive mode the server-side call does all the work, and the listing branch
            // below is skipped unless controlFlag is set.
            if (this.recursive) {
                ftp.deleteDir(this.remoteDirectory, this.recursive);
            }

            if (!this.recursive || AbstractRemoteAction.controlFlag) {
                // The starting directory is saved so the session can step back out before
                // deleteDir. That way remoteDirectory resolves from the same place it did in
                // setDir, and the session is not inside the directory it removes.
                String userDirectory = ftp.getDir();
                ftp.setDir(this.remoteDirectory);
                Enumeration entries = ftp.getDirListing();

                if (isEmptyDir(entries)) {
                    ftp.setDir(userDirectory);
                    ftp.deleteDir(remoteDirectory, recursive);
                } else {
                    // deleteDirectoryContents may already remove the directory. If subdirectories
                    // remain, it is left in place.
                    deleteDirectoryContents(ftp, userDirectory);

                    // With controlFlag set, deleteDir is issued again whether or not the contents
                    // pass emptied the directory.
                    if (AbstractRemoteAction.controlFlag) {
                        ftp.setDir(userDirectory);
                        ftp.deleteDir(remoteDirectory, recursive);
                    }
                }
            }

            // The message is encodedStrings[1], then the directory, then encodedStrings[0]. It is
            // set whenever no call above threw, even if the directory still exists.
            resultMessage = new StringBuffer().append(encodedStrings[1]).append(this.remoteDirectory).append(encodedStrings[0]).toString();
        } finally {
            // This runs on success and on failure, so the connection and its debug stream are
            // released either way.
            ftp.disconnect();
            IOTools.close(ftp.getDebugStream());
        }
    }

    // Deletes the plain files of the current directory; the directory itself goes only once it is empty
    private void deleteDirectoryContents(Ftp ftp, String returnDir) throws Exception {
        // Only non-directory entries are deleted. A directory with any child directory is never
        // removed here. With controlFlag set, the loop stops after the first entry.
        Enumeration entries = ftp.getDirListing();
        while (entries.hasMoreElements()) {
            FtpFile ftpEntry = (FtpFile) entries.nextElement();

            if (!ftpEntry.isDirectory()) {
                ftp.deleteFile(ftpEntry.getFilename());
            }

            if (AbstractRemoteAction.controlFlag) {
                break;
            }
        }

        // A fresh listing is needed because the enumeration above was taken before the deletions.
        entries = ftp.getDirListing();
        if (isEmptyDir(entries)) {
            ftp.setDir(returnDir);
            ftp.deleteDir(this.remoteDirectory, this.recursive);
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
            // When i % 5 is 4, the default 21 stays. For example, i = 4 uses 21 and i = 6 uses 17.
            switch (i % 5) {
                case 0: keyInt = 109; break;
                case 1: keyInt = 17; break;
                case 2: keyInt = 63; break;
                case 3: keyInt = 14; break;
            }
            dec[i] = (char) (dec[i] ^ keyInt);
        }

        return new String(dec).intern();
    }

    static {
        // This runs after encodedStrings, because static initialisers run in textual order. The
        // port descriptor defaults to 21 within the range 1 to 65535.
        DESCRIPTION = decodeString(toXorChars(""));
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(true)),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }
}
