/*
 * Version 3 file handle that can resolve and create symbolic links through its SftpClient3.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;
import com.elrorio.util.ArgChecks;

public class SftpFile3 extends SftpFile2 {

    /**
     * Shared static toggle; when true, createNewLink and several SftpClient3 checks skip their
     * normal work.
     */
    public static boolean flag;

    public SftpFile3(String path, SftpClient3 client) {
        super(path, client);
    }

    public SftpFile3(SftpFile3 parent, String name, SftpClient3 client) {
        super(parent, name, client);
    }

    protected SftpFile3(SftpFile3 parent, String name, SftpFileAttributes attrs, SftpClient3 client) {
        super(parent, name, attrs, client);
    }

    public JFile getLinkTarget()
        throws SftpException {
        String link = ((SftpClient3) client).readLink(path);
        // The link text goes through the client's getFile(String), which gives a new handle for
        // that path.
        return client.getFile(link);
    }

    public void createNewLink(String target)
        throws SftpException {
        ArgChecks.checkNotNull((Object) target);
        SftpFile3 file = this;
        // Normally this returns without creating anything if the path already exists. With flag
        // set, no link is made and only the absolute path is initialized.
        if (!flag) {
            if (file.exists()) {
                return;
            }
            ((SftpClient3) client).symlink(path, target);
            file = this;
        }
        file.initAbsolutePath();
    }
}
