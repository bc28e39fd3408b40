package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.ArgChecks;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * @h3 Description
 *     <p>
 *     Default host key verifier (accepts all keys).
 */
public class NullHostKeyVerifier implements HostKeyVerifier, Serializable {

    public boolean isValidKey( InetAddress host, byte[] key ) {
        ArgChecks.checkNotNull( host );
        ArgChecks.checkNotNull( key );
        return true;
    }
}
