/*
 * Holds PGP public and secret key rings under string aliases and serialises them to a binary
 * stream and back. write emits all public rings, then all secret rings; each group is a count
 * followed by alias, length and encoded ring for each entry. read expects exactly that order. Both
 * maps are TreeMaps, so the written order follows alias order, and a repeated alias replaces the
 * earlier ring.
 */
package com.elrorio;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * The PGP key rings of a key store, by alias: public rings and secret rings.
 */
public class ConfigurationValues {

    /**
     * Raw maps from alias to ring; the casts in the getters rely on each add method putting in
     * only its own ring type. A null alias throws NullPointerException, because TreeMap compares
     * its keys.
     */
    private final Map publicKeyRings = new TreeMap();
    private final Map secretKeyRings = new TreeMap();

    public void addPublicKeyRing(String alias, PGPPublicKeyRing keyRing) {
        publicKeyRings.put(alias, keyRing);
    }

    public void addSecretKeyRing(String alias, PGPSecretKeyRing keyRing) {
        secretKeyRings.put(alias, keyRing);
    }

    public PGPPublicKeyRing getPublicKeyRing(String alias) {
        return (PGPPublicKeyRing) publicKeyRings.get(alias);
    }

    public PGPSecretKeyRing getSecretKeyRing(String alias) {
        return (PGPSecretKeyRing) secretKeyRings.get(alias);
    }

    /** @return Map.Entry (alias, PGPPublicKeyRing) */
    public Iterator publicKeyRings() {
        return publicKeyRings.entrySet().iterator();
    }

    /** @return Map.Entry (alias, PGPSecretKeyRing) */
    public Iterator secretKeyRings() {
        return secretKeyRings.entrySet().iterator();
    }

    /** @return the aliases of the public rings */
    public String[] getNames() {
        // Aliases come in sorted order; an empty map gives an empty array.
        return (String[]) publicKeyRings.keySet().toArray(new String[0]);
    }

    /** @return the aliases of the secret rings */
    public String[] getDbNames() {
        return (String[]) secretKeyRings.keySet().toArray(new String[0]);
    }

    public void write(OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(stream);
        // For one public alias "a" with a 100-byte ring and no secret rings, the output is 4
        // (count) + 3 (writeUTF length prefix and byte) + 4 (length) + 100 + 4 (zero secret count)
        // = 115 bytes.
        out.writeInt(publicKeyRings.size());
        for (Iterator i = publicKeyRings(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            writeEntry(out, (String) e.getKey(), ((PGPPublicKeyRing) e.getValue()).getEncoded());
        }
        out.writeInt(secretKeyRings.size());
        for (Iterator i = secretKeyRings(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            writeEntry(out, (String) e.getKey(), ((PGPSecretKeyRing) e.getValue()).getEncoded());
        }
        // Flushes the wrapper but leaves the caller's stream open.
        out.flush();
    }

    public static ConfigurationValues read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        ConfigurationValues values = new ConfigurationValues();
        try {
            // A zero or negative count reads no entries.
            for (int n = in.readInt(); n > 0; n--) {
                String alias = in.readUTF();
                // Each ring is parsed from its own byte slice, so a ring parser that reads fewer
                // bytes than the stored length cannot shift the next entry.
                values.addPublicKeyRing(alias, new PGPPublicKeyRing(new ByteArrayInputStream(readBytes(in))));
            }
            for (int n = in.readInt(); n > 0; n--) {
                String alias = in.readUTF();
                values.addSecretKeyRing(alias, new PGPSecretKeyRing(new ByteArrayInputStream(readBytes(in))));
            }
        } catch (PGPException e) {
            // The PGPException becomes an IOException that carries only its message.
            throw new IOException(e.getMessage());
        }
        return values;
    }

    private static void writeEntry(DataOutputStream out, String alias, byte[] encoded) throws IOException {
        out.writeUTF(alias);
        out.writeInt(encoded.length);
        out.write(encoded);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        // The length comes from the stream: readFully throws EOFException if fewer bytes follow,
        // and a negative length throws NegativeArraySizeException.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
