/*
 * Wraps a JSSE HandshakeCompletedEvent so that file transfer listeners receive SSL handshake
 * details through the same event dispatch as other transfer events. Each accessor delegates to the
 * wrapped event. The three peer accessors turn SSLPeerUnverifiedException into a null return, so
 * callers must check for null when the peer was not verified. accept routes the event to the
 * listener's sslHandshakeCompleted callback.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.ArgChecks;

import java.security.Principal;
import java.security.cert.Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

public class FileTransferSslHandshakeEvent extends FileTransferEvent {

    private final HandshakeCompletedEvent handshakeEvent;

    public FileTransferSslHandshakeEvent( FileTransfer description, HandshakeCompletedEvent handshakeEvent ) {
        super( description );
        // The superclass constructor has already run with the transfer, so the handshake event is
        // checked only after the transfer has been passed up.
        ArgChecks.checkNotNull( handshakeEvent );
        this.handshakeEvent = handshakeEvent;
    }

    public SSLSession getSession() {
        return handshakeEvent.getSession();
    }

    public String getCipherSuite() {
        return handshakeEvent.getCipherSuite();
    }

    public Certificate[] getLocalCertificates() {
        return handshakeEvent.getLocalCertificates();
    }

    /**
     * Returns null rather than throwing when the peer identity was not verified during the
     * handshake, so a null result means no verified peer certificates.
     */
    public Certificate[] getPeerCertificates() {
        try {
            return handshakeEvent.getPeerCertificates();
        } catch ( SSLPeerUnverifiedException e ) {
            return null;
        }
    }

    /**
     * Uses the older javax.security.cert X509Certificate type imported above, not
     * java.security.cert, and returns null on an unverified peer like the other peer accessors.
     */
    public X509Certificate[] getPeerCertificateChain() {
        try {
            return handshakeEvent.getPeerCertificateChain();
        } catch ( SSLPeerUnverifiedException e ) {
            return null;
        }
    }

    public Principal getPeerPrincipal() {
        try {
            return handshakeEvent.getPeerPrincipal();
        } catch ( SSLPeerUnverifiedException e ) {
            return null;
        }
    }

    public Principal getLocalPrincipal() {
        return handshakeEvent.getLocalPrincipal();
    }

    @Override
    public void accept( FileTransferListener listener ) {
        listener.sslHandshakeCompleted( this );
    }

    @Override
    public String toString() {
        // The wrapped event's own toString text is placed between the prefix and a closing brace.
        return prefix + handshakeEvent + '}';
    }

    private static final String prefix;

    // decodes the obfuscated prefix string
    static {
        char[] chars = "".toCharArray();
        for ( int i = 0; i < chars.length; i++ ) {
            int mask;
            switch ( i % 7 ) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 63;
                    break;
                case 4:
                    mask = 70;
                    break;
                case 5:
                    mask = 67;
                    break;
                default:
                    mask = 13;
                    break;
            }
            // Each character is XORed with 54 combined with a mask picked by the character's
            // position modulo 7, so the mask pattern repeats every seven characters.
            chars[ i ] = ( char ) ( chars[ i ] ^ ( 54 ^ mask ) );
        }
        prefix = new String( chars ).intern();
    }
}
