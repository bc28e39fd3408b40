package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPkOkCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.CollectionFactory;

import java.util.Collection;

public class PublicKeyAuthenticationMessages implements MessageCodec.Factory {

    public static final Class[] REQUEST_TYPES = {
        SshMsgUserAuthRequestNone.class,
        SshMsgUserAuthRequestPublicKey.class,
        SshMsgUserAuthRequestPublicKeySignature.class
    };

    private final MessageCodec.Entry[] entries;


    public static MessageCodec init(MessageCodec codec) {
        return AuthenticationMessages.init(codec.set(publicKeyEntries()));
    }

    public static PublicKeyAuthenticationMessages defaultMessages() {
        Collection collection = CollectionFactory.concatArrays(new MessageCodec.Entry[][]{
            AuthenticationMessages.ENTRIES,
            publicKeyEntries()
        });
        return new PublicKeyAuthenticationMessages(
            (MessageCodec.Entry[]) collection.toArray(new MessageCodec.Entry[collection.size()])
        );
    }

    private static MessageCodec.Entry[] publicKeyEntries() {
        PublicKeyCodec codec = PublicKeys.init(new PublicKeyCodec());
        return new MessageCodec.Entry[]{
            new MessageCodec.Entry(50, new SshMsgUserAuthRequestCodec(requestEntries()), REQUEST_TYPES),
            new MessageCodec.Entry(60, new SshMsgUserAuthPkOkCodec(codec), SshMsgUserAuthPkOk.class)
        };
    }

    private static SshMsgUserAuthRequestCodec.Entry[] requestEntries() {
        PublicKeyCodec codec = PublicKeys.init(new PublicKeyCodec());
        SignatureCodec codec1 = Signatures.init(new SignatureCodec());
        return new SshMsgUserAuthRequestCodec.Entry[]{
            new SshMsgUserAuthRequestCodec.Entry(
                entryNames[0],
                new SshMsgUserAuthRequestNoneCodec(),
                SshMsgUserAuthRequestNone.class
            ),
            new SshMsgUserAuthRequestCodec.Entry(
                entryNames[1],
                new SshMsgUserAuthRequestPublicKeyCodec(codec, codec1),
                SshMsgUserAuthRequestPublicKey.class,
                SshMsgUserAuthRequestPublicKeySignature.class
            )
        };
    }

    public PublicKeyAuthenticationMessages(MessageCodec.Entry... entries) {
        ArgChecks.checkNotNull(entries);
        this.entries = entries;
    }

    @Override
    public MessageCodec update(MessageCodec codec) {
        return codec.set(entries);
    }

    private static final String[] entryNames;

    // Decodes the packed, length-prefixed string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (64 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        entryNames = decoded;
    }

}
