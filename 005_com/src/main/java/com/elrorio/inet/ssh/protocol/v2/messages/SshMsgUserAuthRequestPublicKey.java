/*
 * Asks whether a public key would be accepted, naming its algorithm and carrying the key but no
 * signature. It routes itself to the nested Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.security.PublicKey;

public class SshMsgUserAuthRequestPublicKey extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPublicKey.Handler> {

    /**
     * SshMsgUserAuthRequestPublicKeySignature holds these two fields plus a Signature, and an
     * acceptable key is answered with SshMsgUserAuthPkOk.
     */
    public final String publicKeyAlgorithm;
    public final PublicKey publicKey;

    public SshMsgUserAuthRequestPublicKey(String username, String serviceName, String publicKeyAlgorithm, PublicKey publicKey) {
        super(username, serviceName);
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        this.publicKey = publicKey;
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
        void handle(SshMsgUserAuthRequestPublicKey message, MessageConnection<Message> connection);
    }
}
