/*
 * Represents a remote file for SFTP version 2 clients and adds renaming. renameTo sends the rename
 * through the owning SftpClient2, then points this object at the destination path.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

import static com.elrorio.util.ArgChecks.check;
import static com.elrorio.util.ArgChecks.notNull;

public class SftpFile2 extends SftpFile {
    public SftpFile2(String path, SftpClient2 client) {
        super(path, client);
    }

    public SftpFile2(SftpFile2 parent, String child, SftpClient2 client) {
        super(parent, child, client);
    }

    /**
     * Used by SftpClient2.getFile when the child's attributes are already known.
     */
    protected SftpFile2(SftpFile2 parent, String child, SftpFileAttributes attrs, SftpClient2 client) {
        super(parent, child, attrs, client);
    }


    @Override
    public void renameTo(JFile destination) throws SftpException {
        notNull(destination);
        // Any SftpFile is accepted as the destination, not only an SftpFile2, and only its path is
        // used.
        check(destination instanceof SftpFile, fileTypeMessage);
        String destinationPath = destination.getPath();
        ((SftpClient2)client).rename(path, destinationPath);
        // Set only after rename returns, so a failed rename leaves this object on its old path.
        // For example, renaming /a/x to a file at /b/y sends (/a/x, /b/y) and then sets path to
        // /b/y; the destination object is not changed.
        path = destinationPath;
    }

    private static final String fileTypeMessage = decode("");

    // Reverses the XOR encoding of the stored message text.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
