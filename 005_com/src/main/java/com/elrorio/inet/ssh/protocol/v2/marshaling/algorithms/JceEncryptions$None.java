package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.security.Provider;

final class None extends JceEncryptions$Entry {

    None(String name, String algorithm, Object provider, int blockLength, int keyLength) {
        super(name, algorithm, provider, blockLength, keyLength);
    }

    @Override
    public JceEncryptionFactory update(JceEncryptionFactory factory, String provider) {
        return factory.set(NONE);
    }

    @Override
    public JceEncryptionFactory update(JceEncryptionFactory factory, Provider provider) {
        return factory.set(NONE);
    }

}
