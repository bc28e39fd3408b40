package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthInfoRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthInfoResponseCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPasswdChangeReqCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPkOkCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestKeyboardInteractiveCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPasswordCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.util.CollectionFactory;
import com.elrorio.util.ArgChecks;

import java.util.Collection;

public class PasswordPublicKeyAuthenticationMessages implements MessageCodec.Factory {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    public static final Class[] REQUEST_TYPES = {
            SshMsgUserAuthRequestNone.class,
            SshMsgUserAuthRequestPassword.class,
            SshMsgUserAuthRequestNewPassword.class,
            SshMsgUserAuthRequestPublicKey.class,
            SshMsgUserAuthRequestPublicKeySignature.class,
            SshMsgUserAuthRequestKeyboardInteractive.class
    };
    private static final String[] decodedStrings;

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final MessageCodec.Entry[] entries;

    //~ Static methods -------------------------------------------------------------------------------------------------

    public static MessageCodec init(MessageCodec codec) {
        return AuthenticationMessages.init(codec.set(publicKeyEntries()));
    }

    public static PasswordPublicKeyAuthenticationMessages defaultMessages() {
        Collection entries = CollectionFactory.concatArrays(new MessageCodec.Entry[][]{AuthenticationMessages.ENTRIES, publicKeyEntries()});
        return new PasswordPublicKeyAuthenticationMessages((MessageCodec.Entry[]) entries.toArray(new MessageCodec.Entry[entries.size()]));
    }

    public static MessageCodec initPasswordChangeRequestEntry(MessageCodec codec) {
        return codec.set(new MessageCodec.Entry(
                60,
                new SshMsgUserAuthPasswdChangeReqCodec(),
                SshMsgUserAuthPasswdChangeReq.class
        ));
    }

    public static MessageCodec initPublicKeyOkEntry(MessageCodec codec) {
        PublicKeyCodec publicKeyCodec = PublicKeys.init(new PublicKeyCodec());
        return codec.set(new MessageCodec.Entry(
                60,
                new SshMsgUserAuthPkOkCodec(publicKeyCodec),
                SshMsgUserAuthPkOk.class
        ));
    }

    public static MessageCodec initKeyboardInteractiveEntry(MessageCodec codec) {
        String marker = AbstractClientAuthentication.getStateTag();
        MessageCodec codec1 = codec.set(
                new MessageCodec.Entry(
                        60,
                        new SshMsgUserAuthInfoRequestCodec(),
                        SshMsgUserAuthInfoRequest.class
                ),
                new MessageCodec.Entry(
                        61,
                        new SshMsgUserAuthInfoResponseCodec(),
                        SshMsgUserAuthInfoResponse.class
                )
        );

        if (marker != null) {
            Message.setMarker("");
        }
        return codec1;
    }

    private static MessageCodec.Entry[] publicKeyEntries() {
        return new MessageCodec.Entry[] {
                new MessageCodec.Entry(50, new SshMsgUserAuthRequestCodec(methodEntries()), REQUEST_TYPES)
        };
    }

    private static SshMsgUserAuthRequestCodec.Entry[] methodEntries() {
        PublicKeyCodec publicKeyCodec = PublicKeys.init(new PublicKeyCodec());
        SignatureCodec signatureCodec = Signatures.init(new SignatureCodec());

        return new SshMsgUserAuthRequestCodec.Entry[] {
                new SshMsgUserAuthRequestCodec.Entry(decodedStrings[0], new SshMsgUserAuthRequestNoneCodec(), SshMsgUserAuthRequestNone.class),
                new SshMsgUserAuthRequestCodec.Entry(decodedStrings[1], new SshMsgUserAuthRequestPasswordCodec(), SshMsgUserAuthRequestPassword.class, SshMsgUserAuthRequestNewPassword.class),
                new SshMsgUserAuthRequestCodec.Entry(decodedStrings[2], new SshMsgUserAuthRequestPublicKeyCodec(publicKeyCodec, signatureCodec), SshMsgUserAuthRequestPublicKey.class, SshMsgUserAuthRequestPublicKeySignature.class),
                new SshMsgUserAuthRequestCodec.Entry(decodedStrings[3], new SshMsgUserAuthRequestKeyboardInteractiveCodec(), SshMsgUserAuthRequestKeyboardInteractive.class)
        };
    }

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public PasswordPublicKeyAuthenticationMessages(MessageCodec.Entry... entries) {
        ArgChecks.notNull(entries);

        this.entries = entries;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    @Override
    public MessageCodec update(MessageCodec codec) {
        return codec.set(entries);
    }
    static {
        // Decodes the authentication method names; the data comes in two parts with different keys
        String[] decoded = new String[4];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 0x51;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int ord = 0; ord < chars.length; ord++) {
                int num;
                switch (ord % 7) {
                    case 0:
                        num = 0x17;
                        break;
                    case 1:
                        num = 0x52;
                        break;
                    case 2:
                        num = 0x7b;
                        break;
                    case 3:
                        num = 0x4d;
                        break;
                    case 4:
                        num = 0x6e;
                        break;
                    case 5:
                        num = 0x55;
                        break;
                    default:
                        num = 0x51;
                        break;
                }
                chars[ord] = (char) (chars[ord] ^ (key ^ num));
            }
            decoded[index++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\t';
            position = -1;
            key = 0x58;
        }
        decodedStrings = decoded;
    }
}
