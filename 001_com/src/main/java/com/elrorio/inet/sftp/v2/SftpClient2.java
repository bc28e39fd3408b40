/*
 * Implements the version 2 SFTP client, which hands out SftpFile2 handles bound to itself and
 * sends renames as SshFxpRename packets. The public constructor passes version 2 up, then calls
 * setupReader before initProtocol. The protected one only passes a version and leaves both calls
 * to a subclass such as SftpClient3.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.packets.SshFxpRename;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.ArgChecks;

import java.io.IOException;

public class SftpClient2 extends SftpClient {

    public static final int VERSION = 2;

    public static boolean flag;

    private static String parentTypeMessage;

    public SftpClient2(Connection connection, SftpConfiguration cfg)
        throws IOException {
        super(VERSION, connection, cfg);
        setupReader();
        initProtocol();
    }

    protected SftpClient2(int version, Connection connection, SftpConfiguration cfg)
        throws IOException {
        super(version, connection, cfg);
    }

    public JFile getFile(String path) {
        ArgChecks.checkNotNull((Object) path);
        return new SftpFile2(path, this);
    }

    public JFile getFile(JFile parent, String path) {
        ArgChecks.checkNotNull(parent);
        ArgChecks.checkNotNull((Object) path);
        // The parent must be an SftpFile2 because the cast and the SftpFile2 constructor below
        // need one, so a handle of another type is refused here.
        ArgChecks.checkArgument(parent instanceof SftpFile2, parentTypeMessage);
        return new SftpFile2((SftpFile2) parent, path, this);
    }

    /**
     * When ArgChecks.flag is set, SftpClient2.flag ends up as the inverse of the value read on
     * entry.
     */
    public JFile getFile(JFile parent, String name, SftpFileAttributes attrs) {
        boolean current = SftpClient2.flag;
        ArgChecks.checkNotNull(parent);
        ArgChecks.checkNotNull((Object) name);
        ArgChecks.checkArgument(parent instanceof SftpFile2, parentTypeMessage);
        SftpFile2 file = new SftpFile2((SftpFile2) parent, name, attrs, this);
        if (ArgChecks.flag) {
            SftpClient2.flag = !current;
        }
        return file;
    }

    public void rename(String pathname, String newPathname)
        throws SftpException {
        SshFxpRename packet = new SshFxpRename(pathname, newPathname);
        // The outcome comes back as a status reply handled by sendStatusRequest, so this returns
        // nothing and a failure surfaces as SftpException.
        sendStatusRequest(packet);
    }

    static {
        char[] varC = "".toCharArray();
        int varK = varC.length;
        int varI = 0;

        // Each character is XORed with a key picked by its index modulo 5, so the five keys repeat
        // every five characters.
        while (varK > varI) {
            short sKey;
            switch (varI % 5) {

                case 0:
                    sKey = 99;
                    break;
                case 1:
                    sKey = 119;
                    break;
                case 2:
                    sKey = 10;
                    break;
                case 3:
                    sKey = 51;
                    break;
                default:
                    sKey = 13;
            }
            char c = varC[varI];
            varC[varI] = (char) (c ^ sKey);
            varI++;
        }
        parentTypeMessage = new String(varC).intern();
    }
}
