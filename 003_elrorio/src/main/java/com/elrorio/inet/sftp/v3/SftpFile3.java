/*
 * Gives version 3 remote files link support by delegating to SftpClient3. getLinkTarget reads the
 * link at this path, and createNewLink asks the server to create a symlink.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;

import static com.elrorio.util.ArgChecks.notNull;

public class SftpFile3 extends SftpFile2 {
    public SftpFile3(String path, SftpClient3 client) {
        super(path, client);
    }

    public SftpFile3(SftpFile3 parent, String child, SftpClient3 client) {
        super(parent, child, client);
    }

    protected SftpFile3(SftpFile3 parent, String child, SftpFileAttributes attrs, SftpClient3 client) {
        super(parent, child, attrs, client);
    }

    @Override
    public JFile getLinkTarget() throws SftpException {
        // The returned target path is turned into a file object through the client's getFile,
        // which an SftpClient3 answers with an SftpFile3.
        return client.getFile(((SftpClient3)client).readLink(path));
    }

    public void createNewLink(String oldPath) throws SftpException {
        notNull(oldPath);
        // If something already exists at this path, no request is sent and initAbsolutePath is not
        // called.
        if (exists()) {
            return;
        }
        ((SftpClient3)client).symlink(path, oldPath);
        // Reached only when symlink returned without throwing.
        initAbsolutePath();
    }
}
