/*
 * Supplies the message codec entries for plain Diffie-Hellman key exchange, mapping message number
 * 30 to the init message and 31 to the reply. The static factories build those two entries, with
 * only the reply codec given key and signature codecs. update then hands the stored entries to a
 * MessageCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhReplyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhReply;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

public class DiffieHellmanKeyExchangeMessages implements MessageCodec.Factory {
    private final MessageCodec.Entry[] entries;

    /**
     * Uses the platform-wide default from SecurityProviders; which overload below handles it
     * depends on the declared type of that default.
     */
    public static DiffieHellmanKeyExchangeMessages defaultMessages() {
        return defaultMessages(SecurityProviders.getDefaultProvider());
    }

    /**
     * The provider affects only the public key codec used to decode the server host key in the
     * reply; the signature codec is built without it. Each call creates fresh codec instances.
     */
    public static DiffieHellmanKeyExchangeMessages defaultMessages(String digestProvider) {
        PublicKeyCodec pubkeyCodec = PublicKeys.init(new PublicKeyCodec(), digestProvider);
        SignatureCodec sigCodec = Signatures.init(new SignatureCodec());
        return new DiffieHellmanKeyExchangeMessages(new MessageCodec.Entry[]{new MessageCodec.Entry(30, new SshMsgKexDhInitCodec(), SshMsgKexDhInit.class), new MessageCodec.Entry(31, new SshMsgKexDhReplyCodec(pubkeyCodec, sigCodec), SshMsgKexDhReply.class)});
    }

    public static DiffieHellmanKeyExchangeMessages defaultMessages(Provider digestProvider) {
        PublicKeyCodec pubkeyCodec = PublicKeys.init(new PublicKeyCodec(), digestProvider);
        SignatureCodec sigCodec = Signatures.init(new SignatureCodec());
        return new DiffieHellmanKeyExchangeMessages(new MessageCodec.Entry[]{new MessageCodec.Entry(30, new SshMsgKexDhInitCodec(), SshMsgKexDhInit.class), new MessageCodec.Entry(31, new SshMsgKexDhReplyCodec(pubkeyCodec, sigCodec), SshMsgKexDhReply.class)});
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later edits to that array change
     * what update installs.
     */
    public DiffieHellmanKeyExchangeMessages(MessageCodec.Entry... entries) {
        ArgChecks.notNull(entries);
        this.entries = entries;
    }

    @Override // com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec.Factory
    public MessageCodec update(MessageCodec codec) {
        return codec.set(this.entries);
    }
}
