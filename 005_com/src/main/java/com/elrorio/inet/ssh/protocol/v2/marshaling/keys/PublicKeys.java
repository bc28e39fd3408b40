/*
 * Registers RSA and DSA public-key codecs, keyed by their KeyType, in a given PublicKeyCodec, all
 * built for one provider: a name, a Provider object, or the CryptoProviders default. Each init
 * returns the codec it was passed, so calls can be chained.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.util.security.CryptoProviders;

import java.security.Provider;

public class PublicKeys {

    public static PublicKeyCodec init(PublicKeyCodec codec) {
        return init(codec, CryptoProviders.getDefaultProvider());
    }

    public static PublicKeyCodec init(PublicKeyCodec codec, String provider) {
        codec.set(new PublicKeyCodec.Entry(KeyType.RSA, RsaPublicKeyCodec.codecFor(provider)));
        codec.set(new PublicKeyCodec.Entry(KeyType.DSA, DsaPublicKeyCodec.codecFor(provider)));
        return codec;
    }

    public static PublicKeyCodec init(PublicKeyCodec codec, Provider provider) {
        codec.set(new PublicKeyCodec.Entry(KeyType.RSA, RsaPublicKeyCodec.codecFor(provider)));
        codec.set(new PublicKeyCodec.Entry(KeyType.DSA, DsaPublicKeyCodec.codecFor(provider)));
        return codec;
    }

    private PublicKeys(){
    }


}
