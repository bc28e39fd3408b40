/*
 * Flag word of SFTP version 4 attributes. readFrom fills it from one uint32, and each test checks
 * a single bit so a parser knows which fields follow. The three setters, for create time, modify
 * time and owner-group, OR in their bit and leave the others as they are. Access time and ACL can
 * only be tested here.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/** The SSH_FILEXFER_ATTR_* bits of SFTP version 4 (size, permissions and extended keep their v3 values). */
public class AttributePresenceFlags2 extends SftpFileAttributes.AttributePresenceFlags {

    public static final int ACCESSTIME = 0x00000008;
    public static final int CREATETIME = 0x00000010;
    public static final int MODIFYTIME = 0x00000020;
    public static final int ACL = 0x00000040;
    public static final int OWNERGROUP = 0x00000080;
    /**
     * Example: the flag word 0x00000120 is MODIFYTIME 0x20 together with SUBSECOND_TIMES 0x100, so
     * a modify time with a subsecond part follows.
     */
    public static final int SUBSECOND_TIMES = 0x00000100;

    /**
     * Reads only the four-byte flag word. The fields it announces are read by
     * SftpFileAttributes2.readFrom.
     */
    public static AttributePresenceFlags2 readFrom(InputStream in, String encoding) throws IOException {
        AttributePresenceFlags2 value = new AttributePresenceFlags2();
        value.flags = SshUint32.readIntFrom(in);
        return value;
    }

    public boolean isAccessTimePresent() {
        return isPresent(ACCESSTIME);
    }

    public boolean isCreateTimePresent() {
        return isPresent(CREATETIME);
    }

    public void setCreateTimePresent() {
        flags |= CREATETIME;
    }

    public boolean isModifyTimePresent() {
        return isPresent(MODIFYTIME);
    }

    public void setModifyTimePresent() {
        flags |= MODIFYTIME;
    }

    public boolean isAclPresent() {
        return isPresent(ACL);
    }

    public boolean isOwnerGroupPresent() {
        return isPresent(OWNERGROUP);
    }

    public void setOwnerGroupPresent() {
        flags |= OWNERGROUP;
    }

    public boolean isSubsecondTimesPresent() {
        return isPresent(SUBSECOND_TIMES);
    }
}
