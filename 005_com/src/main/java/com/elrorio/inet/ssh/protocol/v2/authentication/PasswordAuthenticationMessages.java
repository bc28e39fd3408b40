package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPasswdChangeReqCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPasswordCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.util.CollectionFactory;
import com.elrorio.util.ArgChecks;

import java.util.Collection;

public class PasswordAuthenticationMessages implements MessageCodec.Factory {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    public static final Class[] REQUEST_TYPES = {
            SshMsgUserAuthRequestNone.class,
            SshMsgUserAuthRequestPassword.class,
            SshMsgUserAuthRequestNewPassword.class
    };
    public static final SshMsgUserAuthRequestCodec.Entry[] METHOD_ENTRIES;
    public static final MessageCodec.Entry[] ENTRIES;

    static {
        // Decodes the authentication method names
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int ord = 0; ord < chars.length; ord++) {
                int num;
                switch (ord % 7) {
                    case 0:
                        num = 0x21;
                        break;
                    case 1:
                        num = 0x2d;
                        break;
                    case 2:
                        num = 0x15;
                        break;
                    case 3:
                        num = 0x5d;
                        break;
                    case 4:
                        num = 0x47;
                        break;
                    case 5:
                        num = 0x4f;
                        break;
                    default:
                        num = 0x6e;
                        break;
                }
                chars[ord] = (char) (chars[ord] ^ (0x37 ^ num));
            }
            decoded[index++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
            } else {
                break;
            }
        }

        METHOD_ENTRIES = new SshMsgUserAuthRequestCodec.Entry[] {
                new SshMsgUserAuthRequestCodec.Entry(decoded[0], new SshMsgUserAuthRequestNoneCodec(), SshMsgUserAuthRequestNone.class),
                new SshMsgUserAuthRequestCodec.Entry(decoded[1], new SshMsgUserAuthRequestPasswordCodec(), SshMsgUserAuthRequestPassword.class, SshMsgUserAuthRequestNewPassword.class)
        };
        ENTRIES = new MessageCodec.Entry[] {
                new MessageCodec.Entry(50, new SshMsgUserAuthRequestCodec(PasswordAuthenticationMessages.METHOD_ENTRIES), REQUEST_TYPES),
                new MessageCodec.Entry(60, new SshMsgUserAuthPasswdChangeReqCodec(), SshMsgUserAuthPasswdChangeReq.class)
        };
    }

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final MessageCodec.Entry[] entries;

    //~ Static methods -------------------------------------------------------------------------------------------------

    public static MessageCodec init(MessageCodec codec) {
        return AuthenticationMessages.init(codec.set(ENTRIES));
    }

    public static PasswordAuthenticationMessages defaultMessages() {
        Collection entries = CollectionFactory.concatArrays(new MessageCodec.Entry[][]{AuthenticationMessages.ENTRIES, PasswordAuthenticationMessages.ENTRIES});
        return new PasswordAuthenticationMessages((MessageCodec.Entry[]) entries.toArray(new MessageCodec.Entry[entries.size()]));
    }

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public PasswordAuthenticationMessages(MessageCodec.Entry... entries) {
        ArgChecks.notNull(entries);

        this.entries = entries;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    @Override
    public MessageCodec update(MessageCodec codec) {
        return codec.set(entries);
    }

}
