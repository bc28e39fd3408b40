/*
 * Implements the version 2 SFTP client on top of SftpClient: it creates SftpFile2 objects for
 * paths and sends rename requests. SftpFile2.renameTo calls back into rename here, which wraps
 * both paths in one SshFxpRename packet and passes it to the inherited sendStatusRequest. The
 * public constructor finishes setup itself, while the protected one leaves setupReader and
 * initProtocol to a subclass constructor.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.packets.SshFxpRename;
import com.elrorio.inet.util.transport.Transport;

import java.io.IOException;

import static com.elrorio.util.ArgChecks.check;
import static com.elrorio.util.ArgChecks.notNull;

public class SftpClient2 extends SftpClient {
    /**
     * Version (2) this client implements.
     */
    public static final int VERSION = 2;

    public SftpClient2(Transport transport, SftpConfiguration config) throws IOException {
        super(VERSION, transport, config);
		setupReader();
		initProtocol();
    }

    /**
     * Skips setupReader and initProtocol so that a subclass such as SftpClient3 can call them once
     * from its own constructor after super returns; a subclass that does not call them leaves both
     * undone.
     */
    protected SftpClient2(int version, Transport transport, SftpConfiguration config) throws IOException {
        super(version, transport, config);
    }

    @Override
    public JFile getFile(String absolutePath) {
        notNull(absolutePath);
        return new SftpFile2(absolutePath, this);
    }


    @Override
    public JFile getFile(JFile parent, String child) {
        notNull(parent);
        notNull(child);
        // Only SftpFile2 parents pass this check, which the cast below relies on; fileTypeMessage
        // is the text used when the check fails.
        check(parent instanceof SftpFile2, fileTypeMessage);
        return new SftpFile2((SftpFile2)parent, child, this);
    }

    @Override
    public JFile getFile(JFile parent, String child, SftpFileAttributes attrs) {
        notNull(parent);
        notNull(child);
        check(parent instanceof SftpFile2, fileTypeMessage);
        return new SftpFile2((SftpFile2)parent, child, attrs, this);

    }

    /**
     * Sends a single SshFxpRename holding both paths unchanged; the packet's constructor rejects
     * null for either path.
     */
    public void rename(String oldPath, String newPath) throws SftpException {
        sendStatusRequest(new SshFxpRename(oldPath, newPath));
    }

    /**
     * Built once when the class loads, and interned by decode.
     */
    private static final String fileTypeMessage = decode("");

    // Reverses the XOR encoding of the stored message text.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
