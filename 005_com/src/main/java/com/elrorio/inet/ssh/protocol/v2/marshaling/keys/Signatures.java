package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.DsaSignature;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.RsaSignature;

public class Signatures {

    public static SignatureCodec init(SignatureCodec signatureCodec) {
        return signatureCodec.set(
            new SignatureCodec.Entry(KeyType.RSA, RsaSignature.class, new RsaSignatureCodec()),
            new SignatureCodec.Entry(KeyType.DSA, DsaSignature.class, new DsaSignatureCodec()));
    }

    private Signatures() { }

}
