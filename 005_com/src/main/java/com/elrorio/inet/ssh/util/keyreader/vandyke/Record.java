package com.elrorio.inet.ssh.util.keyreader.vandyke;

import java.util.HashMap;
import java.util.Map;

/** A VanDyke key file as parsed by {@link VanDykeFormat}: its header fields and the parts of its body. */
public class Record {

    // The name of the "no encryption" algorithm was stored as a hidden string and stays blank.
    public static final String NO_ENCRYPTION = "";

    public final String algorithm;
    public final String encryptionAlgorithm;
    public final Map headers;
    public final byte[] modulus;
    public final byte[] key;
    public final byte[] bits;

    public Record(String algorithm, String encryptionAlgorithm, Map headers, byte[] modulus, byte[] key, byte[] bits) {
        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.headers = new HashMap(headers);
        this.modulus = modulus.clone();
        this.key = key.clone();
        this.bits = bits.clone();
    }

    public boolean isEncrypted() {
        return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
    }
}
