/*
 * Holds the SFTP version 3 registration tables that pair each packet type number with the codec
 * that marshals it and the message class it produces, plus the sub-tables for extended requests
 * and replies. The static initializer builds the extended tables first, because the entries for
 * types 200 and 201 wrap codecs constructed from them. Callers pass a codec to one of the init
 * methods, which gives it the matching table through set and returns whatever set returns. The
 * arrays are public and final, so every codec initialized from them shares the same entry objects.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpData;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedCheckFileName;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpFsetStat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpFstat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpHandle;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpInit;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpLstat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpName;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpOpen;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRead;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpReadLink;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRealPath;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRemove;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRename;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRmdir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpSetStat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpSymLink;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpVersion;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpWrite;

public class Messages3 {

    /**
     * Extended request sub-table; the type 200 codec is built from this same array, so it must be
     * assigned before ENTRIES.
     */
    public static final SshFxpExtendedCodec.Entry EXTENDED_ENTRIES[];
    public static final SshFxpExtendedReplyCodec.Entry EXTENDED_REPLY_ENTRIES[];
    public static final MessageCodec.Entry ENTRIES[];

    /**
     * Private so the class is used only through its static tables and methods.
     */
    private Messages3() {
    }

    /**
     * Installs every top-level packet entry on the given codec, including the two extended ones.
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    /**
     * Installs only the extended reply sub-table; there is no matching init for extended requests,
     * whose codec receives its entries through its constructor instead.
     */
    public static SshFxpExtendedReplyCodec init(SshFxpExtendedReplyCodec codec) {
        return codec.set(EXTENDED_REPLY_ENTRIES);
    }

    static {
        // Decode the encoded extended type name
        char[] chars = "".toCharArray();
        // Each character is XORed with 21 combined with a key chosen by its position modulo 7, so
        // the key repeats every seven characters; at index 9 the position is 2, the key 117, and
        // the mask 21 ^ 117 = 96.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 74;
                    break;
                case 4:
                    key = 66;
                    break;
                case 5:
                    key = 87;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (21 ^ key));
        }
        // The interned result is the type name under which the check-file-name request codec is
        // registered, and SshFxpExtendedCodec looks entries up by this string.
        String extendedType = new String(chars).intern();
        EXTENDED_ENTRIES = (new SshFxpExtendedCodec.Entry[]{
            new SshFxpExtendedCodec.Entry(extendedType, new SshFxpExtendedCheckFileNameCodec(), SshFxpExtendedCheckFileName.class)
        });
        // Reply entries carry no type name, unlike the request entries above.
        EXTENDED_REPLY_ENTRIES = (new SshFxpExtendedReplyCodec.Entry[]{
            new SshFxpExtendedReplyCodec.Entry(new SshFxpExtendedReplyCheckFileNameCodec(), SshFxpExtendedReplyCheckFileName.class)
        });
        // The numbers are the SFTP v3 packet types: 1 to 20 are client requests, 101 to 105 are
        // server responses, and 200 and 201 are the extended request and reply, each dispatched
        // further through its own sub-table. Entries 200 and 201 name the check-file-name classes
        // as their message class.
        ENTRIES = (new MessageCodec.Entry[]{
            new MessageCodec.Entry(1, new SshFxpInitCodec(), SshFxpInit.class), new MessageCodec.Entry(2, new SshFxpVersionCodec(), SshFxpVersion.class), new MessageCodec.Entry(3, new SshFxpOpenCodec(), SshFxpOpen.class), new MessageCodec.Entry(4, new SshFxpCloseCodec(), SshFxpClose.class), new MessageCodec.Entry(5, new SshFxpReadCodec(), SshFxpRead.class), new MessageCodec.Entry(6, new SshFxpWriteCodec(), SshFxpWrite.class), new MessageCodec.Entry(7, new SshFxpLstatCodec(), SshFxpLstat.class), new MessageCodec.Entry(8, new SshFxpFstatCodec(), SshFxpFstat.class), new MessageCodec.Entry(9, new SshFxpSetStatCodec(), SshFxpSetStat.class), new MessageCodec.Entry(10, new SshFxpFsetStatCodec(), SshFxpFsetStat.class), new MessageCodec.Entry(11, new SshFxpOpendirCodec(), SshFxpOpendir.class), new MessageCodec.Entry(12, new SshFxpReaddirCodec(), SshFxpReaddir.class), new MessageCodec.Entry(13, new SshFxpRemoveCodec(), SshFxpRemove.class), new MessageCodec.Entry(14, new SshFxpMkdirCodec(), SshFxpMkdir.class), new MessageCodec.Entry(15, new SshFxpRmdirCodec(), SshFxpRmdir.class), new MessageCodec.Entry(16, new SshFxpRealPathCodec(), SshFxpRealPath.class), new MessageCodec.Entry(17, new SshFxpStatCodec(), SshFxpStat.class), new MessageCodec.Entry(18, new SshFxpRenameCodec(), SshFxpRename.class), new MessageCodec.Entry(19, new SshFxpReadLinkCodec(), SshFxpReadLink.class), new MessageCodec.Entry(20, new SshFxpSymLinkCodec(), SshFxpSymLink.class), new MessageCodec.Entry(101, new SshFxpStatusCodec(), SshFxpStatus.class), new MessageCodec.Entry(102, new SshFxpHandleCodec(), SshFxpHandle.class), new MessageCodec.Entry(103, new SshFxpDataCodec(), SshFxpData.class), new MessageCodec.Entry(104, new SshFxpNameCodec(), SshFxpName.class), new MessageCodec.Entry(105, new SshFxpAttrsCodec(), SshFxpAttrs.class), new MessageCodec.Entry(200, new SshFxpExtendedCodec(EXTENDED_ENTRIES), SshFxpExtendedCheckFileName.class), new MessageCodec.Entry(201, new SshFxpExtendedReplyCodec(EXTENDED_REPLY_ENTRIES), SshFxpExtendedReplyCheckFileName.class)
        });
    }
}
