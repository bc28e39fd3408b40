/*
 * A version 2 SFTP file handle that adds renaming: renameTo asks the owning SftpClient2 to rename
 * this path, then takes the destination's path as its own.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.ArgChecks;

public class SftpFile2 extends SftpFile {

    /**
     * Message for the target-type check, set by the static initializer, which XORs each character
     * with a repeating five-value key.
     */
    private static String targetTypeMessage;

    public SftpFile2(String path, SftpClient2 client) {
        super(path, client);
    }

    public SftpFile2(SftpFile2 parent, String name, SftpClient2 client) {
        super(parent, name, client);
    }

    protected SftpFile2(SftpFile2 parent, String name, SftpFileAttributes attrs, SftpClient2 client) {
        super(parent, name, attrs, client);
    }

    public void renameTo(JFile dst)
        throws SftpException {
        boolean current = SftpClient2.flag;
        // The target only needs to be an SftpFile, not an SftpFile2, because only its path is
        // used.
        ArgChecks.checkNotNull(dst);
        ArgChecks.checkArgument(dst instanceof SftpFile, targetTypeMessage);
        String newPath = dst.getPath();
        ((SftpClient2) client).rename(this.path, newPath);
        // The path is updated only after rename returns, so a failed rename throws SftpException
        // and keeps the old path.
        this.path = newPath;
        // If SftpClient2.flag was set on entry, ArgChecks.flag is flipped once.
        if (current) {
            ArgChecks.flag = !ArgChecks.flag;
        }
    }

    static {
        char[] varC = "".toCharArray();
        int varK = varC.length;
        int varI = 0;

        while (varK > varI) {
            short sKey;
            switch (varI % 5) {

                case 0:
                    sKey = 54;
                    break;
                case 1:
                    sKey = 63;
                    break;
                case 2:
                    sKey = 72;
                    break;
                case 3:
                    sKey = 124;
                    break;
                default:
                    sKey = 110;
            }
            char c = varC[varI];
            varC[varI] = (char) (c ^ sKey);
            varI++;
        }
        targetTypeMessage = new String(varC).intern();
    }
}
