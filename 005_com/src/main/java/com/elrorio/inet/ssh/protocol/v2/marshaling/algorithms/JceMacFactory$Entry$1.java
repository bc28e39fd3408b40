package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

final class JceMacFactory$Entry$1
        extends JceMacFactory$Entry {
    JceMacFactory$Entry$1(String name, String algorithm, Object provider, int digestLength, int keyLength) {
        super(name, algorithm, provider, digestLength, keyLength);
    }

    @Override
    public Mac clientToServer(KeyFactory keyFactory) {
        return Mac.NULL;
    }

    @Override
    public Mac serverToClient(KeyFactory keyFactory) {
        return Mac.NULL;
    }
}
