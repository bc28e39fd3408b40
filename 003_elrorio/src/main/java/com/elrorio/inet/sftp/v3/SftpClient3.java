/*
 * Extends the version 2 client with symbolic links for SFTP version 3. readLink and symlink build
 * SshFxpReadlink and SshFxpSymlink requests, and getFile returns SftpFile3 objects whose link
 * methods call back into them. It registers SshFxpStatus2 as an extra reply type and overrides
 * both reply checks so that replies of that type decide success or failure. readLink relies on
 * assertNoError to turn any status reply into an exception before it looks for a name reply.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.util.transport.Transport;

import java.io.IOException;

import static com.elrorio.util.ArgChecks.check;
import static com.elrorio.util.ArgChecks.notNull;

public class SftpClient3 extends SftpClient2 {
    /**
     * Version (3) this client implements.
     */
    public static final int VERSION = 3;

    public SftpClient3(Transport transport, SftpConfiguration config) throws IOException {
        // Uses the protected parent constructor, which skips setup, so setupReader and
        // initProtocol run once, here, after super returns.
        super(VERSION, transport, config);
		setupReader();
		initProtocol();
    }

    protected SftpClient3(int version, Transport transport, SftpConfiguration config) throws IOException {
        super(version, transport, config);
    }

    @Override
    protected void setupReader() {
        // Calling super first keeps the version 2 registrations, and SshFxpStatus2 is added under
        // type 101 on top of them.
        super.setupReader();
        registerPacket(101, SshFxpStatus2.class);
    }

    @Override
    public JFile getFile(String absolutePath) {
        notNull(absolutePath);
        return new SftpFile3(absolutePath, this);
    }

    @Override
    public JFile getFile(JFile parent, String child) {
        notNull(parent);
        notNull(child);
        // Parents must be SftpFile3 here, so plain SftpFile2 objects that the version 2 client
        // would accept are rejected.
        check(parent instanceof SftpFile3, MESSAGES[0]);
        return new SftpFile3((SftpFile3)parent, child, this);
    }

    @Override
    public JFile getFile(JFile parent, String child, SftpFileAttributes attrs) {
        notNull(parent);
        notNull(child);
        check(parent instanceof SftpFile3, MESSAGES[0]);
        return new SftpFile3((SftpFile3)parent, child, attrs, this);

    }

    public String readLink(String file) throws SftpException {
        SshFxpReadlink readlink = new SshFxpReadlink(file);
        SftpPacket response = sendRequest(readlink);
        // A status reply throws at this point, so only non-status replies reach the checks below.
        assertNoError(readlink, response);
        SftpPacket response2 = response;
        if (!(response2 instanceof SshFxpName)) {
            // Any reply that is not a name packet fails with MESSAGES[2], the same text
            // assertStatusOK uses for a reply that is not a status.
            throw new RequestException(MESSAGES[2], readlink, response);
        }
        SftpName[] names = ((SshFxpName)response2).getNames();
        // An empty name list gives no target, so it fails with MESSAGES[1].
        if (names.length == 0) {
            throw new RequestException(MESSAGES[1], readlink, response);
        }
        // Only the first name is used: with names [/t, /u] the result is /t, decoded with the
        // client's charset.
        return names[0].getFileName(getCharset());
    }

    public void symlink(String oldLink, String newLink) throws SftpException {
        sendStatusRequest(new SshFxpSymlink(oldLink, newLink));
    }

    @Override
    protected void assertNoError(SftpPacket request, SftpPacket response) throws RequestException {
        SftpPacket response2 = response;
        if (!(response2 instanceof SshFxpStatus2)) {
            // any reply other than a status packet means no error was reported
            return;
        }
        SshFxpStatus2 status = (SshFxpStatus2)response2;
        // Any SshFxpStatus2 reply throws, whatever its code, and the exception carries the status
        // message.
        throw new RequestException(status.getMessage(), request, response);
    }

    @Override
    protected void assertStatusOK(SftpPacket request, SftpPacket response) throws RequestException {
        SftpPacket response2 = response;
        if (!(response2 instanceof SshFxpStatus2)) {
            throw new RequestException(MESSAGES[2], request, response);
        }
        SshFxpStatus2 status = (SshFxpStatus2)response2;
        // Only code 0 counts as success. For example, code 0 returns normally, while code 2 throws
        // with the status message.
        if (status.getCode() != 0) {
            throw new RequestException(status.getMessage(), request, response);
        }
    }

    private static final String[] MESSAGES = {decode(""), decode(""), decode("")};

    // Reverses the XOR encoding of the stored message text.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
