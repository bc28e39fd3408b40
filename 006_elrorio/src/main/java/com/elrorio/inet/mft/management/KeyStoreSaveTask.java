/*
 * Builds a management task that sends four key-store collections, certificates, public keys, key
 * pairs and a set of configuration values, to the server in one message, with no domain name
 * involved.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.ConfigurationValues;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.event.EventContext;

/**
 * Sends the certificates, public keys, key pairs and PGP keys to the server's key store.
 */
public final class KeyStoreSaveTask extends ManagerTask {

    /**
     * Static, so every task of this class registers the same assembler instance.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetKeystoreMsg.Assembler()
    };

    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    /**
     * Unlike the other three fields, these keys are held as ConfigurationValues rather than as a
     * key map.
     */
    private final ConfigurationValues pgpKeys;

    public KeyStoreSaveTask(EventContext context, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, ConfigurationValues pgpKeys) {
        super(context);
        this.certificates = certificates;
        this.publicKeys = publicKeys;
        this.keyPairs = keyPairs;
        this.pgpKeys = pgpKeys;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        // The arguments keep the constructor's order: certificates, public keys, key pairs, then
        // the configuration values; an exception at any step leaves execute before sending.
        send(SetKeystoreMsg.createOutgoing(session, certificates, publicKeys, keyPairs, pgpKeys));
    }
}
