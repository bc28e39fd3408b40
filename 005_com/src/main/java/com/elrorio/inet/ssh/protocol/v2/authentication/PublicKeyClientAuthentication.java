/*
 * Runs SSH public-key user authentication on a client connection in two round trips: it first
 * offers the public key and requires an SshMsgUserAuthPkOk reply, then sends a second request
 * carrying a signature made with the private key and requires success. applyTo drives the order:
 * init registers the public-key message codecs on the session's codec, then the two send steps run
 * in sequence. Signatures come from one SignatureService shared by all instances and built in the
 * static initializer; it signs data that includes the session id.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.ArgChecks;

import java.security.KeyPair;

public class PublicKeyClientAuthentication extends AbstractClientAuthentication {

    private final String username;
    private final PublicKeyAlgorithm algorithm;
    private final KeyPair keyPair;

    /**
     * Shared by every instance; it is assigned at the end of the static initializer, after the
     * label tables are decoded.
     */
    private static final SignatureService signatureService;

    /**
     * The factory passed up is PublicKeyAuthenticationMessages.defaultMessages, which holds the
     * general authentication entries followed by the public-key entries for message numbers 50 and
     * 60.
     */
    public static PublicKeyClientAuthentication defaultAuthentication(String username, PublicKeyAlgorithm algorithm, KeyPair keyPair) {
        return new PublicKeyClientAuthentication(
            PublicKeyAuthenticationMessages.defaultMessages(),
            username,
            algorithm,
            keyPair
        );
    }

    public PublicKeyClientAuthentication(MessageCodec.Factory factory, String username, PublicKeyAlgorithm algorithm, KeyPair keyPair) {
        super(factory);

        ArgChecks.checkNotNull((Object) username);
        this.username = username;

        ArgChecks.checkNotNull(algorithm);
        this.algorithm = algorithm;

        ArgChecks.checkNotNull(keyPair);
        this.keyPair = keyPair;
    }

    @Override
    public void applyTo(TransportConnection connection, String serviceName) throws Exception {
        // init must come first: without the public-key entries on the session codec, the requests
        // could not be encoded and the PK_OK reply could not be decoded. If the first step throws,
        // nothing is signed.
        init(connection);
        sendPublicKeyRequest(connection, serviceName);
        sendSignedRequest(connection, serviceName);
    }

    @Override
    protected void init(TransportConnection connection) {
        super.init(connection);
        PublicKeyAuthenticationMessages.init(connection.session().messageCodec);
    }

    private void sendPublicKeyRequest(TransportConnection connection, String serviceName) throws Exception {
        // This first request carries only the public key and no signature.
        connection.write(new SshMsgUserAuthRequestPublicKey(username, serviceName, algorithm.identifier, keyPair.getPublic()));
        Message reply = receive(connection);
        assertPkOkReceived(reply);
    }

    private void sendSignedRequest(TransportConnection connection, String serviceName) throws Exception {
        // The session id is read from the connection's session when this runs, and the same
        // username, service, algorithm and key are used again in the message below.
        Signature signature = signatureService.signatureFor(
            connection.session().sessionId,
            username,
            serviceName,
            algorithm.identifier,
            keyPair
        );
        // These fields must match the ones just signed, because the server rebuilds the signed
        // data from them; any difference fails the check.
        connection.write(
            new SshMsgUserAuthRequestPublicKeySignature(
                username,
                serviceName,
                algorithm.identifier,
                keyPair.getPublic(),
                signature
            )
        );
        assertSuccess(receive(connection));
    }

    /**
     * Any reply other than SshMsgUserAuthPkOk, null included since instanceof is false for null,
     * becomes InvalidCredentialsException; the catch passes it through toInvalidCredentials, which
     * returns the same object.
     */
    private void assertPkOkReceived(Message message) throws ClientAuthentication.InvalidCredentialsException {
        try {
            if (!(message instanceof SshMsgUserAuthPkOk)) {
                throw new ClientAuthentication.InvalidCredentialsException();
            }
        } catch (ClientAuthentication.InvalidCredentialsException e) {
            throw toInvalidCredentials(e);
        }
    }

    @Override
    public String toString() {
        AbstractClientAuthentication.getStateTag();
        StringBuilder builder = new StringBuilder();
        String[] labels = displayLabels;
        // Labels are taken at indexes 3, 1, 0, 2 around the username, key pair, and the banner and
        // banner language tag fields, which this class does not declare.
        String result = builder.append(labels[3]).append(username).append('\'').append(labels[1]).append(
            keyPair).append(labels[0]).append(banner).append('\'').append(labels[2]).append(bannerLanguageTag).
                append('\'').append('}').toString()
        ;
        if (Message.getStateTag() == null) {
            AbstractClientAuthentication.setStateTag("");
        }
        return result;
    }

    private static final String[] displayLabels;

    private static ClientAuthentication.InvalidCredentialsException toInvalidCredentials(ClientAuthentication.InvalidCredentialsException x) {
        return x;
    }

    // Decodes the two packed, length-prefixed string tables, then creates the shared signature service
    static {
        // Two tables are decoded in one loop. Each pass reads a chunk, XORs every char with key ^
        // mask, where the mask depends on the char's index mod 7, and stores it; the char after a
        // chunk gives the next chunk's length, and the pre-increment of pos skips it. When the
        // first table runs out, packed, its length, the chunk length, pos and key are reset and
        // secondPart is set, so the next run-out ends the loop.
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int pos = -1;
        int key = 107;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 32;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0015';
            pos = -1;
            key = 81;
            secondPart = true;
        }
        displayLabels = decoded;
        // Built last, so the label table is in place before any instance uses it.
        signatureService = SignatureService.defaultService();
    }

}
