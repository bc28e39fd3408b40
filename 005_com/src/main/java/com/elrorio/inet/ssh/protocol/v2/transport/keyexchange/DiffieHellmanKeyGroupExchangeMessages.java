/*
 * Supplies the message codec entries for Diffie-Hellman group exchange, covering five message
 * types. They are numbered 30 for the old-style request, 34 for the request, 31 for the group, 32
 * for the init and 33 for the reply. The factories build these entries, with only the reply codec
 * given key and signature codecs, and update hands them to a MessageCodec. Numbers 30 and 31 name
 * different message classes here than in DiffieHellmanKeyExchangeMessages, so which class a codec
 * decodes for them depends on which factory updated it.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexGroupCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexReplyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexRequestOldCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequestOld;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

public class DiffieHellmanKeyGroupExchangeMessages implements MessageCodec.Factory {
    private final MessageCodec.Entry[] entries;

    public static DiffieHellmanKeyGroupExchangeMessages defaultMessages() {
        return defaultMessages(SecurityProviders.getDefaultProvider());
    }

    /**
     * Builds the entries in request, group, init, reply order, not in numeric order. Only the
     * reply needs the public key codec, here bound to the given provider name, and the signature
     * codec.
     */
    public static DiffieHellmanKeyGroupExchangeMessages defaultMessages(String digestProvider) {
        PublicKeyCodec pubkeyCodec = PublicKeys.init(new PublicKeyCodec(), digestProvider);
        SignatureCodec sigCodec = Signatures.init(new SignatureCodec());
        return new DiffieHellmanKeyGroupExchangeMessages(new MessageCodec.Entry[]{new MessageCodec.Entry(30, new SshMsgKexDhGexRequestOldCodec(), SshMsgKexDhGexRequestOld.class), new MessageCodec.Entry(34, new SshMsgKexDhGexRequestCodec(), SshMsgKexDhGexRequest.class), new MessageCodec.Entry(31, new SshMsgKexDhGexGroupCodec(), SshMsgKexDhGexGroup.class), new MessageCodec.Entry(32, new SshMsgKexDhGexInitCodec(), SshMsgKexDhGexInit.class), new MessageCodec.Entry(33, new SshMsgKexDhGexReplyCodec(pubkeyCodec, sigCodec), SshMsgKexDhGexReply.class)});
    }

    /**
     * Same five entries as the String overload, but the host key codec is bound to a Provider
     * object.
     */
    public static DiffieHellmanKeyGroupExchangeMessages defaultMessages(Provider digestProvider) {
        PublicKeyCodec pubkeyCodec = PublicKeys.init(new PublicKeyCodec(), digestProvider);
        SignatureCodec sigCodec = Signatures.init(new SignatureCodec());
        return new DiffieHellmanKeyGroupExchangeMessages(new MessageCodec.Entry[]{new MessageCodec.Entry(30, new SshMsgKexDhGexRequestOldCodec(), SshMsgKexDhGexRequestOld.class), new MessageCodec.Entry(34, new SshMsgKexDhGexRequestCodec(), SshMsgKexDhGexRequest.class), new MessageCodec.Entry(31, new SshMsgKexDhGexGroupCodec(), SshMsgKexDhGexGroup.class), new MessageCodec.Entry(32, new SshMsgKexDhGexInitCodec(), SshMsgKexDhGexInit.class), new MessageCodec.Entry(33, new SshMsgKexDhGexReplyCodec(pubkeyCodec, sigCodec), SshMsgKexDhGexReply.class)});
    }

    /**
     * Stores the array reference as given, so any entries work, including a custom subset.
     */
    public DiffieHellmanKeyGroupExchangeMessages(MessageCodec.Entry... entries) {
        ArgChecks.notNull(entries);
        this.entries = entries;
    }

    @Override // com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec.Factory
    public MessageCodec update(MessageCodec codec) {
        return codec.set(this.entries);
    }
}
