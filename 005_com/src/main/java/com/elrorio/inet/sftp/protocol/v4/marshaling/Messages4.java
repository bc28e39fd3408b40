package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpData;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedCheckFileName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedTextSeek;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpFsetStat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpFstat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpHandle;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpInit;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpLstat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpOpen;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRead;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpReadLink;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRealPath;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRemove;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRename;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRmdir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSetStat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSymLink;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpVersion;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpWrite;

public class Messages4 {

    public static final SshFxpExtendedCodec.Entry[] EXTENDED_ENTRIES;

    public static final SshFxpExtendedReplyCodec.Entry[] EXTENDED_REPLY_ENTRIES;

    public static final MessageCodec.Entry[] ENTRIES;

    static {
        // Decodes the extended type names from the encoded string table
        String[] extendedTypes = new String[2];
        java.util.Arrays.fill(extendedTypes, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u000f';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, Math.min(offset + partLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 126;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = 81;
                        break;
                    case 4:
                        key = 11;
                        break;
                    case 5:
                        key = 6;
                        break;
                    default:
                        key = 29;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (51 ^ key));
            }
            extendedTypes[count++] = new String(chars).intern();
            if ((offset += partLength) < encodedLength) {
                partLength = encoded.charAt(offset);
            } else {
                break;
            }
        }

        EXTENDED_ENTRIES = new SshFxpExtendedCodec.Entry[] {
                new SshFxpExtendedCodec.Entry(extendedTypes[0], new SshFxpExtendedCheckFileNameCodec(), SshFxpExtendedCheckFileName.class),
                new SshFxpExtendedCodec.Entry(extendedTypes[1], new SshFxpExtendedTextSeekCodec(), SshFxpExtendedTextSeek.class),
        };

        EXTENDED_REPLY_ENTRIES = new SshFxpExtendedReplyCodec.Entry[] {
                new SshFxpExtendedReplyCodec.Entry(new SshFxpExtendedReplyCheckFileNameCodec(), SshFxpExtendedReplyCheckFileName.class),
        };

        ENTRIES = new MessageCodec.Entry[] {
                /*1*/new MessageCodec.Entry(1, new SshFxpInitCodec(), SshFxpInit.class),
                /*2*/new MessageCodec.Entry(2, new SshFxpVersionCodec(), SshFxpVersion.class),
                /*3*/new MessageCodec.Entry(3, new SshFxpOpenCodec(), SshFxpOpen.class),
                /*4*/new MessageCodec.Entry(4, new SshFxpCloseCodec(), SshFxpClose.class),
                /*5*/new MessageCodec.Entry(5, new SshFxpReadCodec(), SshFxpRead.class),
                /*6*/new MessageCodec.Entry(6, new SshFxpWriteCodec(), SshFxpWrite.class),
                /*7*/new MessageCodec.Entry(7, new SshFxpLstatCodec(), SshFxpLstat.class),
                /*8*/new MessageCodec.Entry(8, new SshFxpFstatCodec(), SshFxpFstat.class),
                /*9*/new MessageCodec.Entry(9, new SshFxpSetStatCodec(), SshFxpSetStat.class),
                /*10*/new MessageCodec.Entry(10, new SshFxpFsetStatCodec(), SshFxpFsetStat.class),
                /*11*/new MessageCodec.Entry(11, new SshFxpOpendirCodec(), SshFxpOpendir.class),
                /*12*/new MessageCodec.Entry(12, new SshFxpReaddirCodec(), SshFxpReaddir.class),
                /*13*/new MessageCodec.Entry(13, new SshFxpRemoveCodec(), SshFxpRemove.class),
                /*14*/new MessageCodec.Entry(14, new SshFxpMkdirCodec(), SshFxpMkdir.class),
                /*15*/new MessageCodec.Entry(15, new SshFxpRmdirCodec(), SshFxpRmdir.class),
                /*16*/new MessageCodec.Entry(16, new SshFxpRealPathCodec(), SshFxpRealPath.class),
                /*17*/new MessageCodec.Entry(17, new SshFxpStatCodec(), SshFxpStat.class),
                /*18*/new MessageCodec.Entry(18, new SshFxpRenameCodec(), SshFxpRename.class),
                /*19*/new MessageCodec.Entry(19, new SshFxpReadLinkCodec(), SshFxpReadLink.class),
                /*20*/new MessageCodec.Entry(20, new SshFxpSymLinkCodec(), SshFxpSymLink.class),
                /*101*/new MessageCodec.Entry(101, new SshFxpStatusCodec(), SshFxpStatus.class),
                /*102*/new MessageCodec.Entry(102, new SshFxpHandleCodec(), SshFxpHandle.class),
                /*103*/new MessageCodec.Entry(103, new SshFxpDataCodec(), SshFxpData.class),
                /*104*/new MessageCodec.Entry(104, new SshFxpNameCodec(), SshFxpName.class),
                /*105*/new MessageCodec.Entry(105, new SshFxpAttrsCodec(), SshFxpAttrs.class),
                /*200*/new MessageCodec.Entry(200, new SshFxpExtendedCodec(EXTENDED_ENTRIES), SshFxpExtendedCheckFileName.class, SshFxpExtendedTextSeek.class),
                /*201*/new MessageCodec.Entry(201, new SshFxpExtendedReplyCodec(EXTENDED_REPLY_ENTRIES), SshFxpExtendedReplyCheckFileName.class),
        };
    }

    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    public static SshFxpExtendedReplyCodec init(SshFxpExtendedReplyCodec codec) {
        return codec.set(EXTENDED_REPLY_ENTRIES);
    }

    private Messages4() {}
}
