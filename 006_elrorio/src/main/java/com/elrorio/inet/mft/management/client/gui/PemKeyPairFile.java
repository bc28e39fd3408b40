/*
 * Reads and writes an RSA or DSA private key pair as a PEM-style text file. On writing, setKeyPair
 * encodes the key as a PKCS#1 RSA structure or a DSA integer sequence. With a non-empty password
 * it derives a cipher key from the password and a random 8-byte salt, encrypts, and writes headers
 * with the hex IV and a 64-column base64 body; otherwise it writes an unencrypted body. On
 * reading, getKeyPair finds a begin marker, readKeyPair gathers and decrypts the body, and
 * readRsaOrDsaKey turns the ASN.1 integers into key specs for KeyFactory. Both directions share
 * the keyFile and password fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Reads and writes a private key pair as a PEM file.
 *
 * @see KeyPairExporter
 * @see KeyPairImporter
 */
public class PemKeyPairFile implements KeyPairImporter, KeyPairExporter {

    /**
     * Every string constant here is built once at class loading by passing a literal through
     * toDecodedChars and then xorDecode.
     */
    private static final String keyAlgorithm = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    /**
     * Length in bytes of the derived encryption key; deriveKey asks the generator for 8 * 24 = 192
     * bits.
     */
    private static final int keySize = 24;

    private static final String rsaKeyType = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String altCipherTransformation = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String encryptionHeader = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String altKeyAlgorithm = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String encryptionInfoPrefix = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String decryptKeyAlgorithm = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String unsupportedEncryptionMessage = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String primaryEncryptionName = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String provider = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String cipherTransformation = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String altEncryptionName = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String dsaKeyType = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String dsaEndMarker = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String rsaEndMarker = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String noKeyMessage = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String rsaBeginMarker = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String dsaBeginMarker = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String encryptionInfoHeader = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String beginPrefix = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String endPrefix = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String encryptedTypeSuffix = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String encryptErrorPrefix = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String dsaPlainLabel = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String rsaPlainLabel = xorDecode(toDecodedChars("")); //$NON-NLS-1$
    private static final String plainTypeSuffix = xorDecode(toDecodedChars("")); //$NON-NLS-1$

    /**
     * alias may be null because the two-argument constructor passes null. keyFile and password are
     * set only through setters that check for null. An empty password array makes setKeyPair write
     * the key unencrypted.
     */
    private String alias;
    protected File keyFile;
    protected char[] password;

    /**
     * Creates a new instance of PemKeyPairFile.
     *
     * @param alias    a <code>String</code> value.
     * @param keyFile  a <code>File</code> value.
     * @param password a <code>char[]</code> value.
     */
    public PemKeyPairFile(final String alias, final File keyFile, final char[] password) {
        setAlias(alias);
        setKeyFile(keyFile);
        setPassword(password);
    }

    /**
     * Creates a new instance of PemKeyPairFile.
     *
     * @param keyFile  a <code>File</code> value.
     * @param password a <code>char[]</code> value.
     */
    public PemKeyPairFile(final File keyFile, final char[] password) {
        // No alias is given, and setAlias accepts null, so getAlias returns null for instances
        // built this way.
        this(null, keyFile, password);
    }

    /**
     * Creates a new instance of PemKeyPairFile.
     *
     * @param keyFile a <code>File</code> value.
     */
    public PemKeyPairFile(final File keyFile) {
        // The empty password array makes setKeyPair write an unencrypted key. When reading an
        // encrypted file, it is the password fed to key derivation.
        this(keyFile, new char[]{});
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    /**
     * Method getKeyFile.
     *
     * @return a <code>File</code> value.
     */
    public synchronized File getKeyFile() {
        // Shares the instance lock with setKeyFile, getKeyPair and setKeyPair, so the file cannot
        // be replaced while a read or write holds the lock.
        return keyFile;
    }

    /**
     * Method setKeyFile.
     *
     * @param keyFile a <code>File</code> value.
     */
    public synchronized void setKeyFile(final File keyFile) {
        Assert.notNull(keyFile);

        this.keyFile = keyFile;
    }

    /**
     * Method getPassword.
     *
     * @return a <code>char[]</code> value.
     */
    public char[] getPassword() {
        // Returns the stored array itself, so changes a caller makes to it affect later reads and
        // writes.
        return password;
    }

    /**
     * Method setPassword.
     *
     * @param password a <code>char[]</code> value.
     */
    public void setPassword(final char[] password) {
        // setKeyPair reads password.length and deriveKey converts the characters, so the array is
        // checked for null before it is stored.
        Assert.notNull(password);

        this.password = password;
    }

    /**
     * Method getKeyPair.
     *
     * @return a <code>KeyPairRecord</code> value.
     * @throws java.io.IOException if read fails.
     */
    public synchronized KeyPairRecord getKeyPair() throws IOException {
        // Scans lines until one contains the RSA or the DSA begin marker, testing RSA first on
        // each line. The same reader then goes to readKeyPair, which continues after the marker
        // line. End of file with no marker throws IOException, and the reader is closed in finally
        // on every path.
        BufferedReader r = new BufferedReader(new FileReader(keyFile));
        try {
            String line;
            while (true) {
                if ((line = r.readLine()) == null) {
                    throw new IOException(noKeyMessage);
                }

                // The key type string passed here selects the ASN.1 layout in readRsaOrDsaKey and
                // also names the KeyFactory algorithm.
                if (line.indexOf(rsaBeginMarker) != -1) {
                    return new KeyPairRecord(readKeyPair(r, rsaKeyType, rsaEndMarker));
                }

                if (line.indexOf(dsaBeginMarker) != -1) {
                    return new KeyPairRecord(readKeyPair(r, dsaKeyType, dsaEndMarker));
                }
            }
        } finally {
            IOTools.close(r);
        }
    }

    /**
     * Method setKeyPair.
     *
     * @param privateKey a <code>KeyPairRecord</code> value.
     * @throws java.io.IOException if write fails.
     */
    public synchronized void setKeyPair(final KeyPairRecord privateKey) throws IOException {
        // Opening the FileWriter replaces any existing file content before the key is encoded, so
        // a later encoding error leaves the file empty or partly written.
        BufferedWriter writer = new BufferedWriter(new FileWriter(keyFile));
        try {

            PrivateKey key = privateKey.getPrivate();

            // With a non-empty password the encrypted form is written first. When Event.flag is
            // false the method returns there, so the plain form is written only for an empty
            // password.
            if (password.length > 0) {

                writeEncryptedKey(key, password, writer);
                if (!Event.flag) {
                    return;
                }
            }

            writePlainKey(key, writer);

        } finally {

            IOTools.close(writer);
        }
    }

    /**
     * Any key that is not an RSAPrivateCrtKey is cast to DSAPrivateKey, so an RSA key without CRT
     * components fails with ClassCastException. The random bytes serve as both the PBE salt and
     * the cipher IV, which is why only the IV is written to the file.
     */
    private void writeEncryptedKey(final PrivateKey key, final char[] password, final BufferedWriter writer) throws IOException {

        byte[] encodedKey = key instanceof RSAPrivateCrtKey
                ? encodeRsaKey((RSAPrivateCrtKey) key)
                : encodeDsaKey((DSAPrivateKey) key);

        byte[] iv = generateSalt();
        SecretKey skey = deriveKey(keyAlgorithm, keySize, iv, password);
        byte[] ciphertextBytes = encrypt(encodedKey, skey, iv);

        String keyType = key instanceof RSAPrivateCrtKey
                ? rsaKeyType
                : dsaKeyType;
        writeEncryptedPem(keyType, ciphertextBytes, iv, writer);
    }

    /**
     * Builds the PKCS#1 RSAPrivateKey structure from the eight CRT components and DER-writes it.
     * readRsaOrDsaKey reads these back in the same order, after a version integer at index 0.
     * Closing the stream before toByteArray flushes the written object into baos.
     */
    private byte[] encodeRsaKey(final RSAPrivateCrtKey key) throws IOException {

        RSAPrivateKeyStructure privateKeyPKCS1 = new RSAPrivateKeyStructure(
                key.getModulus(),
                key.getPublicExponent(),
                key.getPrivateExponent(),
                key.getPrimeP(),
                key.getPrimeQ(),
                key.getPrimeExponentP(),
                key.getPrimeExponentQ(),
                key.getCrtCoefficient());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1OutputStream out = new ASN1OutputStream(baos);
        out.writeObject(privateKeyPKCS1);
        out.close();

        return baos.toByteArray();
    }

    private byte[] encodeDsaKey(final DSAPrivateKey key) throws IOException {

        return encodeDsaPrivateKey(key);
    }

    /**
     * Eight random bytes, used by writeEncryptedKey both as the key-derivation salt and as the
     * cipher IV.
     */
    private byte[] generateSalt() {
        byte[] iv = new byte[8];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);

        return iv;
    }

    /**
     * Uses BouncyCastle's OpenSSL-compatible password-based generator. size is in bytes and is
     * converted to bits: 24 gives 192 bits, and 8 gives 64 bits for the alternate cipher.
     * PKCS5PasswordToBytes turns the password characters into bytes before derivation.
     */
    private SecretKey deriveKey(final String algorithm, final int size, final byte[] salt, final char[] password) throws IOException {
        OpenSSLPBEParametersGenerator gen = new OpenSSLPBEParametersGenerator();
        gen.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt);
        KeyParameter key = (KeyParameter) gen.generateDerivedParameters(8 * size);

        return new SecretKeySpec(key.getKey(), algorithm);
    }

    /**
     * Any failure (unknown transformation or provider, bad key, padding) is rethrown as
     * IOException carrying the prefix plus the original exception's text.
     */
    private byte[] encrypt(final byte[] text, final SecretKey key, final byte[] iv) throws IOException {

        try {

            Cipher c = Cipher.getInstance(cipherTransformation, provider);
            c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            return c.doFinal(text);

        } catch (Exception e) {

            throw new IOException(encryptErrorPrefix + e.toString());
        }
    }

    /**
     * Writes a BEGIN line, the encryption header, the info header followed directly by the
     * uppercase hex IV, and then a blank line. The base64 ciphertext follows, then the END line.
     * readKeyPair recognises the two header lines by their prefixes and appends trimmed lines, so
     * the blank line adds nothing to the body.
     */
    private void writeEncryptedPem(final String keyType, final byte[] ciphertextBytes, final byte[] iv, final BufferedWriter writer) throws IOException {

        writer.write(beginPrefix + keyType + encryptedTypeSuffix);
        writer.newLine();
        writer.write(encryptionHeader);
        writer.newLine();
        writer.write(encryptionInfoHeader);
        writeHex(iv, writer);
        writer.newLine();
        writer.newLine();

        writeBase64(ciphertextBytes, writer);

        writer.newLine();
        writer.write(endPrefix + keyType + encryptedTypeSuffix);
        writer.newLine();
    }

    /**
     * Hex.encode yields two ASCII hex digits per byte, and each is uppercased as it is written; an
     * 8-byte IV becomes 16 characters on the info header line.
     */
    private void writeHex(final byte[] src, final BufferedWriter writer) throws IOException {

        boolean lp = Event.flag;

        byte[] buffer = Hex.encode(src);
        for (int i = 0; i != buffer.length; i++) {

            writer.write(Character.toUpperCase((char) buffer[i]));

            if (lp) {
                return;
            }
        }
    }

    /**
     * Copies the base64 text into lines of at most 64 characters. For 100 encoded characters, the
     * first pass writes 64 and i becomes 64. The second pass stops the inner loop at i + j = 100,
     * writes 36, and i becomes 128, which ends the loop.
     */
    private void writeBase64(final byte[] src, final BufferedWriter writer) throws IOException {

        boolean ln = Event.flag;

        char[] buffer = new char[64];
        byte[] tmp = Base64.encode(src);

        for (int i = 0; i < tmp.length; ) {
            int j = 0;

            while ((j != buffer.length) && ((i + j) < tmp.length)) {
                buffer[j] = (char) tmp[i + j];
                j++;

                if (ln) {
                    break;
                }
            }

            writer.write(buffer, 0, j);
            writer.newLine();
            i += buffer.length;

            if (ln) {
                break;
            }
        }
    }

    /**
     * The label is chosen by RSAPrivateKey, so any RSA private key, CRT or not, takes the RSA
     * label; every other key takes the DSA label, and encodePrivateKey casts it to DSAPrivateKey.
     */
    private void writePlainKey(final PrivateKey key, final BufferedWriter writer) throws IOException {

        String keyType = (key instanceof RSAPrivateKey)
                ? rsaPlainLabel
                : dsaPlainLabel;

        writer.write(beginPrefix + keyType + plainTypeSuffix);
        writer.newLine();

        byte[] keyBytes = encodePrivateKey(key);
        writer.write(Base64Format.formatData(keyBytes));
        writer.newLine();

        writer.write(endPrefix + keyType + plainTypeSuffix);
        writer.newLine();
    }

    private byte[] encodePrivateKey(final PrivateKey key) throws IOException {

        return (key instanceof RSAPrivateKey)
                ? extractRsaPkcs1((RSAPrivateKey) key)
                : encodeDsaPrivateKey((DSAPrivateKey) key);
    }

    /**
     * Parses the key's standard encoding as a PKCS#8 PrivateKeyInfo sequence and writes out only
     * its inner private-key field, giving PKCS#1 bytes without needing CRT accessors.
     */
    public static byte[] extractRsaPkcs1(final RSAPrivateKey key) throws IOException {

        ByteArrayInputStream bais = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream asn1reader = new ASN1InputStream(bais);
        PrivateKeyInfo pki = new PrivateKeyInfo((ASN1Sequence) asn1reader.readObject());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1OutputStream out = new ASN1OutputStream(baos);
        out.writeObject(pki.getPrivateKey());

        return baos.toByteArray();
    }

    /**
     * Produces a sequence of version 0, p, q, g, y, x, the same order readRsaOrDsaKey expects. p,
     * q and g come from the algorithm parameters in the PKCS#8 encoding. y is recomputed as g^x
     * mod p because a DSAPrivateKey holds only x; for example, p=23, g=5, x=6 gives 15625 mod 23 =
     * 8.
     */
    public static byte[] encodeDsaPrivateKey(final DSAPrivateKey dsaKey) throws IOException {

        boolean iterate = Event.flag;

        ByteArrayInputStream bais = new ByteArrayInputStream(dsaKey.getEncoded());
        ASN1InputStream asn1reader = new ASN1InputStream(bais);
        PrivateKeyInfo pki = new PrivateKeyInfo((ASN1Sequence) asn1reader.readObject());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1OutputStream out = new ASN1OutputStream(baos);
        DSAParameter dsaParams = DSAParameter.getInstance(pki.getAlgorithmId().getParameters());

        ASN1EncodableVector vec = new ASN1EncodableVector();
        vec.add(new DERInteger(0));
        vec.add(new DERInteger(dsaParams.getP()));
        vec.add(new DERInteger(dsaParams.getQ()));
        vec.add(new DERInteger(dsaParams.getG()));

        BigInteger x = dsaKey.getX();
        BigInteger y = dsaParams.getG().modPow(x, dsaParams.getP());
        vec.add(new DERInteger(y));

        vec.add(new DERInteger(x));
        out.writeObject(new DERSequence(vec));

        byte[] result = baos.toByteArray();

        if (Event.a) {
            Event.flag = !iterate;
        }

        return result;
    }

    /**
     * Consumes lines after the begin marker until one contains tag2 or the input ends. When
     * Event.flag is false, the encryption header line only sets encrypted, and the info line only
     * stores its remainder in note; neither is appended. Every other line is trimmed and
     * concatenated into one base64 string.
     */
    private KeyPair readKeyPair(final BufferedReader r, final String tag1, final String tag2) throws IOException {

        boolean inverted = Event.flag;

        // Read public/private byte[] from reader.
        String note = null;
        boolean encrypted = false;
        StringBuffer tmp = new StringBuffer();

        String line;
        while ((line = r.readLine()) != null) {
            if (line.startsWith(encryptionHeader)) {
                encrypted = true;
                if (!inverted) {
                    continue;
                }
            }

            if (line.startsWith(encryptionInfoPrefix)) {
                // Keep the text after the 10-character prefix.
                note = line.substring(10);
                if (!inverted) {
                    continue;
                }
            }

            if (line.indexOf(tag2) != -1) {
                break;
            }

            tmp.append(line.trim());

            if (inverted) {
                break;
            }
        }

        byte[] bytes;

        try {

            if (encrypted) {

                StringTokenizer toks = new StringTokenizer(note, "");
                // The first token of note is compared with the two supported cipher names. The
                // next token is hex-decoded into bytes used as both salt and IV, matching how
                // writeEncryptedKey wrote them.
                String algoName = toks.nextToken();

                // The primary scheme derives a 24-byte key and uses cipherTransformation. The
                // alternate scheme derives an 8-byte key and uses altCipherTransformation. A wrong
                // password normally surfaces as a failure from doFinal or from the ASN.1 parse.
                if (algoName.equals(primaryEncryptionName)) {

                    String sp = decryptKeyAlgorithm;
                    byte[] ks = Hex.decode(toks.nextToken());
                    SecretKey key = deriveKey(sp, keySize, ks, password);

                    Cipher scr = Cipher.getInstance(cipherTransformation, provider);
                    scr.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ks));
                    bytes = scr.doFinal(Base64.decode(tmp.toString()));

                    if (!inverted) {
                        return readRsaOrDsaKey(tag1, bytes);
                    }
                }

                if (algoName.equals(altEncryptionName)) {

                    String sp = altKeyAlgorithm;
                    byte[] ks = Hex.decode(toks.nextToken());
                    SecretKey key = deriveKey(sp, 8, ks, password);

                    Cipher scr = Cipher.getInstance(altCipherTransformation, provider);
                    scr.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ks));
                    bytes = scr.doFinal(Base64.decode(tmp.toString()));

                    if (!inverted) {
                        return readRsaOrDsaKey(tag1, bytes);
                    }
                }

                // Reached when the note names neither supported cipher. The catch below rewraps
                // this like any other error.
                throw new IOException(unsupportedEncryptionMessage);
            }

            // Unencrypted body: the gathered base64 text is decoded directly into the DER key
            // bytes.
            bytes = Base64.decode(tmp.toString());
            return readRsaOrDsaKey(tag1, bytes);

        } catch (Exception e) {

            // Every failure in the block, including casts, ASN.1 parsing and the IOException
            // above, becomes a new IOException carrying only the original message; its type and
            // stack trace are dropped.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Decodes one DER sequence. For the RSA type it reads nine integers: version, then the modulus
     * and exponents, primes and CRT values at indexes 1 to 8. For any other type it reads six
     * integers: version, p, q, g, y, x. The labelled block lets the RSA branch skip the DSA
     * parsing when Event.flag is false.
     */
    private KeyPair readRsaOrDsaKey(final String tag1, final byte[] bytes) throws Exception {

        boolean applyFilter = Event.flag;

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(bais).readObject();

        KeySpec publicKeySpec;
        KeySpec privateKeySpec;

        parse:
        {
            if (tag1.equals(rsaKeyType)) {

                DERInteger version = (DERInteger) seq.getObjectAt(0);
                DERInteger modulus = (DERInteger) seq.getObjectAt(1);
                DERInteger publicExponent = (DERInteger) seq.getObjectAt(2);
                DERInteger privateExponent = (DERInteger) seq.getObjectAt(3);
                DERInteger primeP = (DERInteger) seq.getObjectAt(4);
                DERInteger primeQ = (DERInteger) seq.getObjectAt(5);
                DERInteger primeExponentP = (DERInteger) seq.getObjectAt(6);
                DERInteger primeExponentQ = (DERInteger) seq.getObjectAt(7);
                DERInteger crtCoefficient = (DERInteger) seq.getObjectAt(8);

                publicKeySpec = new RSAPublicKeySpec(modulus.getValue(), publicExponent.getValue());
                privateKeySpec = new RSAPrivateCrtKeySpec(
                        modulus.getValue(),
                        publicExponent.getValue(),
                        privateExponent.getValue(),
                        primeP.getValue(),
                        primeQ.getValue(),
                        primeExponentP.getValue(),
                        primeExponentQ.getValue(),
                        crtCoefficient.getValue());

                if (!applyFilter) {
                    break parse;
                }
            }

            DERInteger version = (DERInteger) seq.getObjectAt(0);
            DERInteger dsaP = (DERInteger) seq.getObjectAt(1);
            DERInteger dsaQ = (DERInteger) seq.getObjectAt(2);
            DERInteger dsaG = (DERInteger) seq.getObjectAt(3);
            DERInteger dsaY = (DERInteger) seq.getObjectAt(4);
            DERInteger dsaX = (DERInteger) seq.getObjectAt(5);

            publicKeySpec = new DSAPublicKeySpec(dsaY.getValue(), dsaP.getValue(), dsaQ.getValue(), dsaG.getValue());
            privateKeySpec = new DSAPrivateKeySpec(dsaX.getValue(), dsaP.getValue(), dsaQ.getValue(), dsaG.getValue());
        }

        // tag1 is used directly as the KeyFactory algorithm name with the named provider. Both
        // specs go through the same factory to form the returned pair.
        KeyFactory kf = KeyFactory.getInstance(tag1, provider);
        return new KeyPair(
                kf.generatePublic(publicKeySpec),
                kf.generatePrivate(privateKeySpec));
    }

    /**
     * Copies the literal into a char array. Only a one-character literal has that character XORed
     * with 46 before xorDecode runs; longer or empty literals pass through unchanged.
     */
    private static char[] toDecodedChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 46;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index mod 5 (86, 28, 102, 66, 46); index 7
     * gives 7 % 5 = 2, so key 102. The result is interned.
     */
    private static String xorDecode(final char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 86 : i % 5 == 1 ? 28 : i % 5 == 2 ? 102 : i % 5 == 3 ? 66 : 46));
        }
        return new String(chars).intern();
    }
}
