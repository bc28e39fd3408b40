/*
 * A ProtocolConnection whose constructor runs exchangeVersions and then renegotiate before
 * returning. The overrides here supply the negotiation result and the key exchange. They also fit
 * each channel with its cipher, MAC and compression. sendRequest sends a service-name packet and
 * checks the single reply while it holds both channel locks.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Implements a secure connection.
 */
public class SecureConnection
        extends ProtocolConnection {

    /**
     * Taken from dumpMode.isVerbose() and passed as the first argument to the key exchange.
     */
    protected final boolean encrypted;

    public SecureConnection(ConnectionParameters parameters, LoggerConfig dumpMode)
            throws IOException {
        // The socket and the timeout both come from the same ConnectionParameters.
        this(parameters.createSocket(), dumpMode, parameters.getConnectionTimeout());
    }

    protected SecureConnection(Socket socket, LoggerConfig dumpMode, int connectionTimeout)
            throws IOException {
        super(socket, dumpMode);
        // Both fields are assigned before exchangeVersions and renegotiate run. Fields declared in
        // a subclass are not yet initialized while these calls run inside this constructor.
        encrypted = dumpMode.isVerbose();
        readTimeout = connectionTimeout;
        exchangeVersions();
        renegotiate();
    }

    public ProtocolLine getLocalIdentity() {
        return localVersion;
    }

    public ProtocolLine getRemoteIdentity() {
        return remoteVersion;
    }

    public String getIdentity() {
        // Only the prefix of the remote version line is returned.
        return remoteVersion.getPrefix();
    }

    public void sendRequest(String serviceName)
            throws IOException {
        Assert.notNull(serviceName);

        ServiceNamePacket request = new ServiceNamePacket(serviceName);
        // The locks are always taken input channel first, then output channel; other code that
        // takes both must use the same order to avoid deadlock. Holding both keeps other traffic
        // from slipping in between this request and its reply.
        synchronized (inputChannel) {
            synchronized (outputChannel) {
                send(request);

                Packet response = receive();
                checkResponse(response);
            }
        }
    }

    protected void checkResponse(Packet response)
            throws WrappedIOException {
        // Only an OpenFileResponse is accepted. Any other packet raises WrappedIOException, with s
        // followed by that packet's text.
        if (response instanceof OpenFileResponse) {
            return;
        }
        throw new WrappedIOException(
                new StringBuffer().append(s).append(response).toString());
    }

    protected AlgorithmNegotiationResult negotiate(AlgorithmConfig local, AlgorithmConfig remote)
            throws WrappedIOException {
        // Both configurations go to AlgorithmNegotiationResult as given; the choice is made inside
        // it.
        return new AlgorithmNegotiationResult(local, remote);
    }

    protected KeyExchangeResult createKeyExchange()
            throws IOException {
        // The key-exchange algorithm and the host-key codec are both looked up by the negotiated
        // names.
        KeyExchange kex = algorithms.getKeyExchange(
                negotiatedParams.getKexAlgorithm(), this);
        AbstractKeyCodec hostKey = algorithms.getHostKeyCodec(
                negotiatedParams.getHostKeyAlgorithm());
        return kex.exchange(encrypted, hostKey);
    }

    /**
     * Configures the input channel: compression from the server-to-client setting, then a cipher
     * created with mode 2, which equals Cipher.DECRYPT_MODE, and the incoming MAC.
     */
    protected void sendKeys(KeyExchangeResult kexResult)
            throws WrappedIOException {
        AbstractCompression decompressor = algorithms.getCompression(
                negotiatedParams.getCompressionServerToClient(),
                2);
        Cipher inCipher = createDecryptionCipher(kexResult,
                2);
        Mac inMac = createDecryptionMac(kexResult);

        inputChannel.setCompression(decompressor);
        inputChannel.setCipher(inCipher);
        inputChannel.setMac(inMac);
    }

    /**
     * Configures the output channel: compression from the client-to-server setting, then a cipher
     * created with mode 1, which equals Cipher.ENCRYPT_MODE, and the outgoing MAC.
     */
    protected void receiveKeys(KeyExchangeResult kexResult)
            throws WrappedIOException {
        AbstractCompression compressor = algorithms.getCompression(
                negotiatedParams.getCompressionClientToServer(),
                1);
        Cipher outCipher = createEncryptionCipher(kexResult,
                1);
        Mac outMac = createEncryptionMac(kexResult);

        outputChannel.setCompression(compressor);
        outputChannel.setCipher(outCipher);
        outputChannel.setMac(outMac);
    }

    /*
     * Obfuscation
     */

    private static String decode(char[] c) {
        for (int i = 0, j = (c = c).length; i < j; i++) {
            char current = c[i];
            char mask;
            switch (i % 5) {
                case 0: // '\0'
                    mask = ' ';
                    break;

                case 1: // '\001'
                    mask = '=';
                    break;

                case 2: // '\002'
                    mask = '^';
                    break;

                case 3: // '\003'
                    mask = 'k';
                    break;

                default:
                    mask = 'E';
                    break;
            }
            c[i] = (char) (current ^ mask);
        }

        return (new String(c)).intern();
    }

    private static char[] toChars(String s1) {
        char chars[];
        if ((chars = s1.toCharArray()).length == 1) chars[0] ^= chars.length >= 2 ? '\0' : 'E';
        return chars;
    }

    /**
     * Text placed before the unexpected packet in the WrappedIOException thrown by checkResponse.
     */
    private static final String s = decode(toChars(""));

}
