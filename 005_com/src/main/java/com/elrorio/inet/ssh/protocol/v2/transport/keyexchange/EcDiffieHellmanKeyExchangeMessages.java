/*
 * Builds the two codec entries for elliptic-curve Diffie-Hellman key exchange, for message numbers
 * 30 and 31 on one named curve, and installs them into a MessageCodec when update is called. The
 * static factories differ only in how the security provider is given: by name, as a Provider
 * object, as either one behind an Object, or as the default from SecurityProviders. Each factory
 * creates its own public key and signature codecs, which only the reply codec receives. The
 * constructor keeps the entries array it is given, and update passes that same array to the target
 * codec.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexEcdhInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexEcdhReplyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signatures;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhReply;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

public class EcDiffieHellmanKeyExchangeMessages implements MessageCodec.Factory {

    private final MessageCodec.Entry[] entries;

    public static EcDiffieHellmanKeyExchangeMessages defaultMessages(String curveName) {
        // Supplies SecurityProviders' default provider as the second argument.
        return defaultMessages(curveName, SecurityProviders.getDefaultProvider());
    }

    public static EcDiffieHellmanKeyExchangeMessages defaultMessages(String curveName, Object providerOrName) {
        // A String goes to the by-name overload and a Provider to the Provider overload; anything
        // else, null included, goes to the curve-only form.
        return providerOrName instanceof String ?
                defaultMessages(curveName, (String) providerOrName) :
                providerOrName instanceof Provider ?
                        defaultMessages(curveName, (Provider) providerOrName) :
                        defaultMessages(curveName);
    }

    public static EcDiffieHellmanKeyExchangeMessages defaultMessages(String curveName, String providerName) {
        // The public key codec is bound to the named provider, but the signature codec is built
        // without one.
        PublicKeyCodec publicKeyCodec = PublicKeys.init(new PublicKeyCodec(), providerName);
        SignatureCodec signatureCodec = Signatures.init(new SignatureCodec());
        // Number 30 maps to the init codec and 31 to the reply codec; only the reply codec gets
        // the key and signature codecs.
        return new EcDiffieHellmanKeyExchangeMessages(
                new MessageCodec.Entry(30, new SshMsgKexEcdhInitCodec(curveName, providerName), SshMsgKexEcdhInit.class),
                new MessageCodec.Entry(31, new SshMsgKexEcdhReplyCodec(publicKeyCodec, signatureCodec, curveName, providerName), SshMsgKexEcdhReply.class));
    }

    public static EcDiffieHellmanKeyExchangeMessages defaultMessages(String curveName, Provider provider) {
        PublicKeyCodec publicKeyCodec = PublicKeys.init(new PublicKeyCodec(), provider);
        SignatureCodec signatureCodec = Signatures.init(new SignatureCodec());
        return new EcDiffieHellmanKeyExchangeMessages(
                new MessageCodec.Entry(30, new SshMsgKexEcdhInitCodec(curveName, provider), SshMsgKexEcdhInit.class),
                new MessageCodec.Entry(31, new SshMsgKexEcdhReplyCodec(publicKeyCodec, signatureCodec, curveName, provider), SshMsgKexEcdhReply.class));
    }

    public EcDiffieHellmanKeyExchangeMessages(MessageCodec.Entry... entries) {
        // Only the array itself must be non-null; its elements are not checked.
        ArgChecks.requireNonNull(entries);
        this.entries = entries;
    }

    @Override
    public MessageCodec update(MessageCodec codec) {
        // Delegates to codec.set and returns whatever it returns.
        return codec.set(entries);
    }
}
