/*
 * Extends the version 2 client to version 3: it registers a reply packet class for type 101,
 * creates SftpFile3 handles and adds readlink and symlink requests. It also replaces the reply
 * checks. assertNoError treats any SshFxpStatus2 reply as a failure, while assertStatusOK requires
 * one with code 0. Several of these checks are skipped while the static SftpFile3.flag is true,
 * and replies are then cast without a type test.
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
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.ArgChecks;

import java.io.IOException;

public class SftpClient3 extends SftpClient2 {

    public static final int VERSION = 3;

    /**
     * Cache of the class registered for packet type 101, filled on the first setupReader call and
     * reused afterwards.
     */
    static Class packetClass;

    /**
     * Four messages built in the static initializer: 0 for an empty name reply, 1 for an
     * unexpected reply type, 2 the class name loaded for type 101, and 3 for the parent-type
     * check.
     */
    private static String[] messages;

    /**
     * Passes version 3 to the protected SftpClient2 constructor, which skips setup, so setupReader
     * and initProtocol run once here, with this class's setupReader override.
     */
    public SftpClient3(Connection connection, SftpConfiguration cfg)
        throws IOException {
        super(VERSION, connection, cfg);
        setupReader();
        initProtocol();
    }

    protected SftpClient3(int version, Connection connection, SftpConfiguration cfg)
        throws IOException {
        super(version, connection, cfg);
    }

    /**
     * Registers everything the superclass reader knows, then adds type 101.
     */
    protected void setupReader() {
        super.setupReader();

        Class ref = packetClass;
        // With SftpFile3.flag set, the lookup is skipped and the cached value is registered, even
        // if it is still null.
        if (!SftpFile3.flag) {
            if (ref == null) {
                ref = classForName(messages[2]);
                packetClass = ref;
            } else {
                ref = packetClass;
            }
        }
        registerPacket(101, ref);
    }

    public JFile getFile(String path) {
        ArgChecks.checkNotNull((Object) path);
        return new SftpFile3(path, this);
    }

    public JFile getFile(JFile parent, String path) {
        ArgChecks.checkNotNull(parent);
        ArgChecks.checkNotNull((Object) path);
        ArgChecks.checkArgument(parent instanceof SftpFile3, messages[3]);
        return new SftpFile3((SftpFile3) parent, path, this);
    }

    public JFile getFile(JFile parent, String name, SftpFileAttributes attrs) {
        boolean current = SftpFile3.flag;
        ArgChecks.checkNotNull(parent);
        ArgChecks.checkNotNull((Object) name);
        ArgChecks.checkArgument(parent instanceof SftpFile3, messages[3]);
        SftpFile3 file = new SftpFile3((SftpFile3) parent, name, attrs, this);
        if (ArgChecks.flag) {
            SftpFile3.flag = !current;
        }
        return file;
    }

    /**
     * Sends a readlink request and returns the file name of the first entry in the SshFxpName
     * reply. For a reply listing two names, the first one's file name is returned and the second
     * is ignored. assertNoError first turns a status reply into RequestException.
     */
    public String readLink(String path)
        throws SftpException {
        final boolean current = SftpFile3.flag;

        SshFxpReadlink packet = new SshFxpReadlink(path);
        SftpPacket response = sendRequest(packet);
        assertNoError(packet, response);

        SftpPacket check = response;
        // This check is skipped when SftpFile3.flag was true on entry, and the cast below then
        // throws ClassCastException for any other reply type.
        if (!current) {
            if (!(check instanceof SshFxpName)) {
                throw new RequestException(messages[1], packet, response);
            }
            check = response;
        }
        SshFxpName name = (SshFxpName) check;
        SftpName[] names = name.getNames();

        SftpName[] checks = names;
        // An empty name list is reported as a RequestException rather than as an index error.
        if (!current) {
            if (checks.length == 0) {
                throw new RequestException(messages[0], packet, response);
            }
            checks = names;
        }
        String link = checks[0].getFileName();
        // When the checks were skipped, ArgChecks.flag is flipped before returning.
        if (current) {
            ArgChecks.flag = !ArgChecks.flag;
        }
        return link;
    }

    /**
     * The link path comes first and the target second, in the order SshFxpSymlink takes them, and
     * the reply is checked only as a status.
     */
    public void symlink(String linkPath, String targetPath)
        throws SftpException {
        SshFxpSymlink packet = new SshFxpSymlink(linkPath, targetPath);
        sendStatusRequest(packet);
    }

    /**
     * Any SshFxpStatus2 reply counts as an error whatever its code, and any other reply type
     * passes.
     */
    protected void assertNoError(SftpPacket request, SftpPacket response)
        throws RequestException {
        SftpPacket check = response;
        // With SftpFile3.flag set, the reply is cast directly, so every reply throws either
        // RequestException or ClassCastException.
        if (!SftpFile3.flag) {
            if (!(check instanceof SshFxpStatus2)) {
                return;
            }
            check = response;
        }
        SshFxpStatus2 status2 = (SshFxpStatus2) check;
        throw new RequestException(status2.getMessage(), request, response);
    }

    /**
     * Requires an SshFxpStatus2 reply whose code is 0. For example, a status with code 2 throws
     * RequestException carrying the status message, and a non-status reply throws with message 1.
     */
    protected void assertStatusOK(SftpPacket request, SftpPacket response)
        throws RequestException {
        SftpPacket check = response;

        if (!SftpFile3.flag) {
            if (!(check instanceof SshFxpStatus2)) {
                throw new RequestException(messages[1], request, response);
            }
            check = response;
        }
        SshFxpStatus2 status2 = (SshFxpStatus2) check;
        if (status2.getCode() != 0) {
            throw new RequestException(status2.getMessage(), request, response);
        }
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error,
     * so setupReader can call it without declaring exceptions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static {
        // All four aliases share one array, and each entry is made by XORing its characters with
        // the same repeating five-value key.
        String[] fieldsArray = new String[4];
        String[] varS = fieldsArray;

        char[] varC = "".toCharArray();
        int varK = varC.length;
        int varI = 0;

        while (varK > varI) {
            short sKey;
            switch (varI % 5) {

                case 0:
                    sKey = 45;
                    break;
                case 1:
                    sKey = 33;
                    break;
                case 2:
                    sKey = 71;
                    break;
                case 3:
                    sKey = 113;
                    break;
                default:
                    sKey = 83;
            }
            char c = varC[varI];
            varC[varI] = (char) (c ^ sKey);
            varI++;
        }
        varS[0] = new String(varC).intern();
        String[] varS1 = fieldsArray;

        char[] varC1 = "".toCharArray();
        int varK1 = varC1.length;
        int varI1 = 0;

        while (varK1 > varI1) {
            short sKey1;
            switch (varI1 % 5) {

                case 0:
                    sKey1 = 45;
                    break;
                case 1:
                    sKey1 = 33;
                    break;
                case 2:
                    sKey1 = 71;
                    break;
                case 3:
                    sKey1 = 113;
                    break;
                default:
                    sKey1 = 83;
            }
            char c1 = varC1[varI1];
            varC1[varI1] = (char) (c1 ^ sKey1);
            varI1 = varI1 + 1;
        }
        varS1[1] = new String(varC1).intern();
        String[] fieldsArray1 = fieldsArray;

        char[] varC2 = "".toCharArray();
        int varK2 = varC2.length;
        int varI2 = 0;

        while (varK2 > varI2) {
            short sKey2;
            switch (varI2 % 5) {

                case 0:
                    sKey2 = 45;
                    break;
                case 1:
                    sKey2 = 33;
                    break;
                case 2:
                    sKey2 = 71;
                    break;
                case 3:
                    sKey2 = 113;
                    break;
                default:
                    sKey2 = 83;
            }
            char c2 = varC2[varI2];
            varC2[varI2] = (char) (c2 ^ sKey2);
            varI2++;
        }
        fieldsArray1[2] = new String(varC2).intern();
        String[] varS3 = fieldsArray;

        char[] varC3 = "".toCharArray();
        int varK3 = varC3.length;
        int varI3 = 0;

        while (varK3 > varI3) {
            short sKey3;
            switch (varI3 % 5) {

                case 0:
                    sKey3 = 45;
                    break;
                case 1:
                    sKey3 = 33;
                    break;
                case 2:
                    sKey3 = 71;
                    break;
                case 3:
                    sKey3 = 113;
                    break;
                default:
                    sKey3 = 83;
            }
            char c3 = varC3[varI3];
            varC3[varI3] = (char) (c3 ^ sKey3);
            varI3++;
        }
        varS3[3] = new String(varC3).intern();
        messages = fieldsArray;
    }
}
