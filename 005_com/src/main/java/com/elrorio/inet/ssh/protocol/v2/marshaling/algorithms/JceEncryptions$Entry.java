package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.security.Provider;

public class JceEncryptions$Entry extends JceEncryptionFactory$Entry {

    public JceEncryptions$Entry(String name, String algorithm, Object provider, int blockLength, int keyLength) {
        super(name, algorithm, provider, blockLength, keyLength);
    }

    public JceEncryptionFactory update(JceEncryptionFactory factory, String provider) {
        JceEncryptionFactory$Entry entry = JceEncryptionFactory$Entry.entryFor(name, algorithm, provider, blockLength, keyLength);
        return factory.set(entry);
    }

    public JceEncryptionFactory update(JceEncryptionFactory factory, Provider provider) {
        JceEncryptionFactory$Entry entry = JceEncryptionFactory$Entry.entryFor(name, algorithm, provider, blockLength, keyLength);
        return factory.set(entry);
    }

}
