/*
 * Models the SFTP rename request, packet type 18, which carries an old and a new path. writeTo
 * writes the superclass fields and then both paths as SSH strings. readFrom reads a uint32 request
 * id and the two strings in that same order, then rebuilds the packet. accept hands the packet to
 * a PacketDispatcher2, and the static renameCount and labels are shared by every instance.
 */
package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRename extends SftpPacket implements Dispatchable {

    public static final int TYPE = 18;

    /**
     * Reads the id first, then the old path, then the new path; swapping the two string reads
     * would reverse the rename.
     */
    public static SftpPacket readFrom(InputStream in)
        throws IOException {
        int renames = renameCount;
        long id = SshUint32.readLongFrom(in);
        String oldPath = SshString.readStringFrom(in);
        String newPath = SshString.readStringFrom(in);

        SftpPacket packet = new SshFxpRename(oldPath, newPath);
        packet.setId(id);
        // renameCount grows by one for each packet read, but only while ArgChecks.flag is set.
        if (ArgChecks.flag) {
            renames++;
            renameCount = renames;
        }
        return packet;
    }

    private final String oldPath;

    private final String newPath;

    /**
     * Both paths are checked before they are stored, and since the fields are final a packet's
     * paths never change after construction.
     */
    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        ArgChecks.checkNotNull((Object) oldPath);
        ArgChecks.checkNotNull((Object) newPath);

        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public void writeTo(OutputStream out)
        throws IOException {
        // The old path comes before the new one, the same order in which readFrom reads them.
        super.writeTo(out);
        SshString.writeStringTo(oldPath, out);
        SshString.writeStringTo(newPath, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException {
        ArgChecks.checkNotNull(dispatcher);
        // A dispatcher that is not a PacketDispatcher2 fails this cast with ClassCastException.
        PacketDispatcher2 dispatcher2 = (PacketDispatcher2) dispatcher;
        return dispatcher2.onSshFxpRename(this);
    }

    public String toString() {
        int renames = renameCount;

        StringBuffer stringBuffer = new StringBuffer();
        // Labels are used in reverse index order: label 2 opens the text, label 1 comes before the
        // old path and label 0 before the new path.
        stringBuffer.append(labels[2]);
        stringBuffer.append(labels[1]).append(oldPath);
        stringBuffer.append(labels[0]).append(newPath);
        String result = stringBuffer.toString();

        // Once readFrom has counted any rename, each call flips ArgChecks.flag.
        if (renames != 0) {
            ArgChecks.flag = !ArgChecks.flag;
        }
        return result;
    }

    public static int renameCount;

    private static String[] labels;

    static {
        // All three aliases refer to the one array, so the three strings built here land in
        // indices 0, 1 and 2 of labels. Each is made by XORing its characters with the same
        // repeating five-value key.
        String[] fieldsArray = new String[3];
        String[] varS1 = fieldsArray;

        char[] varC = "".toCharArray();
        int varK = varC.length;
        int varI = 0;

        while (varK > varI) {
            short sKey;
            switch (varI % 5) {

                case 0:
                    sKey = 41;
                    break;
                case 1:
                    sKey = 13;
                    break;
                case 2:
                    sKey = 73;
                    break;
                case 3:
                    sKey = 26;
                    break;
                default:
                    sKey = 48;
            }
            char c = varC[varI];
            varC[varI] = (char) (c ^ sKey);
            varI++;
        }
        varS1[0] = new String(varC).intern();
        String[] varS2 = fieldsArray;

        char[] varC1 = "".toCharArray();
        int varK1 = varC1.length;
        int varI1 = 0;

        while (varK1 > varI1) {
            short sKey1;
            switch (varI1 % 5) {

                case 0:
                    sKey1 = 41;
                    break;
                case 1:
                    sKey1 = 13;
                    break;
                case 2:
                    sKey1 = 73;
                    break;
                case 3:
                    sKey1 = 26;
                    break;
                default:
                    sKey1 = 48;
            }
            char c1 = varC1[varI1];
            varC1[varI1] = (char) (c1 ^ sKey1);
            varI1++;
        }
        varS2[1] = new String(varC1).intern();
        String[] fieldsArray1 = fieldsArray;

        char[] varC3 = "".toCharArray();
        int varK2 = varC3.length;
        int varI2 = 0;

        while (varK2 > varI2) {
            short sKey2;
            switch (varI2 % 5) {

                case 0:
                    sKey2 = 41;
                    break;
                case 1:
                    sKey2 = 13;
                    break;
                case 2:
                    sKey2 = 73;
                    break;
                case 3:
                    sKey2 = 26;
                    break;
                default:
                    sKey2 = 48;
            }
            char c2 = varC3[varI2];
            varC3[varI2] = (char) (c2 ^ sKey2);
            varI2++;
        }
        varS1[2] = new String(varC3).intern();
        labels = fieldsArray1;
    }
}
