/*
 * Builds the codec table for keyboard-interactive user authentication, which maps message numbers
 * to codecs and message classes. The static initializer decodes two method names and pairs them
 * with the codecs for SshMsgUserAuthRequestNone and SshMsgUserAuthRequestKeyboardInteractive.
 * These pairs sit under message 50, and the table adds message 60 for info requests and 61 for
 * info responses. defaultMessages joins these entries with AuthenticationMessages.ENTRIES, and
 * update installs the instance's entry array into a MessageCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthInfoRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthInfoResponseCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestKeyboardInteractiveCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.CollectionFactory;

import java.util.Collection;

public class KeyboardInteractiveMessages implements MessageCodec.Factory {
    /**
     * Request classes that the message-50 codec is registered for.
     */
    public static final Class[] REQUEST_TYPES;
    /**
     * Maps each decoded method name to its codec and request class; the message-50 entry uses this
     * array.
     */
    public static final SshMsgUserAuthRequestCodec.Entry[] METHOD_ENTRIES;
    public static final MessageCodec.Entry[] ENTRIES;

    private final MessageCodec.Entry[] entries;

    public static KeyboardInteractiveMessages defaultMessages() {
        // AuthenticationMessages.ENTRIES come first, then ENTRIES, and the combined collection is
        // copied into one array for the constructor.
        Collection allEntries = CollectionFactory.concatArrays(new MessageCodec.Entry[][]{AuthenticationMessages.ENTRIES, ENTRIES});
        return new KeyboardInteractiveMessages((MessageCodec.Entry[])(allEntries.toArray(new MessageCodec.Entry[allEntries.size()])));
    }

    /**
     * The array is stored as given and passed unchanged to every codec that update is called with.
     */
    public KeyboardInteractiveMessages(MessageCodec.Entry... entries) {
        ArgChecks.checkNotNull(entries);
        this.entries = entries;
    }

    @Override
    public MessageCodec update(MessageCodec messageCodec) {
        // Returns whatever MessageCodec.set returns for these entries.
        return messageCodec.set(entries);
    }

    static {
        // Decodes the stored method names; each segment after the first is preceded by its length.
        String[] methodNames = new String[2];
        java.util.Arrays.fill(methodNames, "");
        // count is the next free slot in methodNames; each pass of the loop fills one slot.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first segment's length is fixed here; each later length is the character that
        // follows the previous segment. Trace: the first pass covers offsets 0 to 3, offset
        // becomes 4, the char at 4 gives length n, and the next pass covers offsets 5 to 4+n.
        int segmentLength = 4;
        int offset = -1;
        while (true) {
            // Skips the length character read at the end of the last pass; on the first pass it
            // moves offset from -1 to 0.
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + segmentLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (31 ^ mask));
            }
            methodNames[count++] = new String(chars).intern();
            // Stops when the segment end reaches the end of the packed string; otherwise the
            // character there is read as the next length.
            if ((offset += segmentLength) >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(offset);
        }

        // methodNames[0] is tied to the SshMsgUserAuthRequestNone codec and methodNames[1] to the
        // keyboard-interactive codec, so the order of the packed segments matters.
        METHOD_ENTRIES = new SshMsgUserAuthRequestCodec.Entry[]{new SshMsgUserAuthRequestCodec.Entry(methodNames[0], new SshMsgUserAuthRequestNoneCodec(), SshMsgUserAuthRequestNone.class), new SshMsgUserAuthRequestCodec.Entry(methodNames[1], new SshMsgUserAuthRequestKeyboardInteractiveCodec(), SshMsgUserAuthRequestKeyboardInteractive.class)};
        REQUEST_TYPES = new Class[]{SshMsgUserAuthRequestNone.class, SshMsgUserAuthRequestKeyboardInteractive.class};
        ENTRIES = new MessageCodec.Entry[]{new MessageCodec.Entry(50, new SshMsgUserAuthRequestCodec(METHOD_ENTRIES), REQUEST_TYPES), new MessageCodec.Entry(60, new SshMsgUserAuthInfoRequestCodec(), SshMsgUserAuthInfoRequest.class), new MessageCodec.Entry(61, new SshMsgUserAuthInfoResponseCodec(), SshMsgUserAuthInfoResponse.class)};
    }
}
