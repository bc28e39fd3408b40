/*
 * Authenticates a user with a public key, carrying the algorithm name, the key and a Signature,
 * and dispatches itself to the nested Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.security.PublicKey;

public class SshMsgUserAuthRequestPublicKeySignature extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPublicKeySignature.Handler> {

    public final String publicKeyAlgorithm;
    public final PublicKey publicKey;
    /**
     * Only stored here: this class does not check the signature against publicKey or
     * publicKeyAlgorithm.
     */
    public final Signature signature;

    public SshMsgUserAuthRequestPublicKeySignature(String username, String serviceName, String publicKeyAlgorithm, PublicKey publicKey, Signature signature) {
        super(username, serviceName);
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        this.publicKey = publicKey;
        this.signature = signature;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgUserAuthRequestPublicKeySignature message, MessageConnection<Message> connection);
    }
}
