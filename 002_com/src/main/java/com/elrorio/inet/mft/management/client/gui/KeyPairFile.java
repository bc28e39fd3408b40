/*
 * Reads and writes a private key as a text file with begin and end marker lines around Base64
 * data, and rebuilds the full key pair from it on read. getKeyPair scans for a begin marker, then
 * readKeyPair gathers the body up to the footer for that marker, decrypts it if flagged, and
 * parses the RSA or DSA integer sequence into key specs. setKeyPair writes only the private key:
 * plain when the password array is empty, otherwise encrypted under a key derived from the
 * password and a random 8-byte salt that also serves as the IV. All marker, type, cipher and
 * message text comes from the strings table filled once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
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
import java.security.PublicKey;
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

public class KeyPairFile implements KeyPairImporter, KeyPairExporter {

    /**
     * Algorithm name given to the derived SecretKeySpec when encrypting; readKeyPair names its
     * derived keys from strings[20] and strings[18] instead.
     */
    private static final String keyAlgorithm;

    private String alias;
    protected File keyFile;
    /**
     * Shared with callers, not copied: getPassword returns this same array and setPassword keeps
     * the caller's array, so later changes to it change what setKeyPair and readKeyPair do. An
     * empty array selects plain output.
     */
    protected char[] password;

    /**
     * Key length in bytes for encryption; deriveKey shifts it left by three to get bits, so 24
     * becomes 192.
     */
    private static final int KEY_LENGTH = 24;

    /**
     * Indexed table of marker lines, type names, cipher and provider names and error messages; the
     * read and write paths refer to entries by index, so positions must not shift.
     */
    private static final String[] strings;

    static {
        // Each entry passes through toXorChars and then xorToString exactly once here; 25 slots
        // are needed because indices 0 to 24 are used.
        String[] values = new String[25];
        keyAlgorithm = xorToString(toXorChars(""));
        values[0] = xorToString(toXorChars(""));
        values[1] = xorToString(toXorChars(""));
        values[2] = xorToString(toXorChars(""));
        values[3] = xorToString(toXorChars(""));
        values[4] = xorToString(toXorChars(""));
        values[5] = xorToString(toXorChars(""));
        values[6] = xorToString(toXorChars(""));
        values[7] = xorToString(toXorChars(""));
        values[8] = xorToString(toXorChars(""));
        values[9] = xorToString(toXorChars(""));
        values[10] = xorToString(toXorChars(""));
        values[11] = xorToString(toXorChars(""));
        values[12] = xorToString(toXorChars(""));
        values[13] = xorToString(toXorChars(""));
        values[14] = xorToString(toXorChars(""));
        values[15] = xorToString(toXorChars(""));
        values[16] = xorToString(toXorChars(""));
        values[17] = xorToString(toXorChars(""));
        values[18] = xorToString(toXorChars(""));
        values[19] = xorToString(toXorChars(""));
        values[20] = xorToString(toXorChars(""));
        values[21] = xorToString(toXorChars(""));
        values[22] = xorToString(toXorChars(""));
        values[23] = xorToString(toXorChars(""));
        values[24] = xorToString(toXorChars(""));
        strings = values;
    }

    public KeyPairFile(String alias, File keyFile, char[] password) {
        setAlias(alias);
        setKeyFile(keyFile);
        setPassword(password);
    }

    public KeyPairFile(File keyFile, char[] password) {
        this(null, keyFile, password);
    }

    /**
     * An empty password makes setKeyPair write the key unencrypted.
     */
    public KeyPairFile(File keyFile) {
        this(keyFile, new char[0]);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The key file accessors and getKeyPair and setKeyPair synchronize on this instance, so
     * swapping the file cannot interleave with a read or write in progress; the alias and password
     * accessors are not synchronized.
     */
    public synchronized File getKeyFile() {
        return keyFile;
    }

    public synchronized void setKeyFile(File keyFile) {
        Assert.notNull(keyFile);

        this.keyFile = keyFile;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        Assert.notNull(password);

        this.password = password;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        // The first begin marker found wins: the loop returns as soon as either marker appears,
        // passing the type name and footer that belong to it, and lines before it are skipped.
        BufferedReader reader = new BufferedReader(new FileReader(keyFile));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf(strings[0]) != -1) {
                    return new KeyPairRecord(readKeyPair(reader, strings[4], strings[2]));
                } else if (line.indexOf(strings[5]) != -1) {
                    return new KeyPairRecord(readKeyPair(reader, strings[6], strings[1]));
                }
            }
            // Reached when the file ends without either marker, including an empty file.
            throw new IOException(strings[3]);
        } finally {
            // The reader is closed on every path, including the early returns above.
            IOTools.close(reader);
        }
    }

    public synchronized void setKeyPair(KeyPairRecord record) throws IOException {
        // FileWriter replaces the file contents as soon as it opens, before any key data is
        // encoded.
        BufferedWriter writer = new BufferedWriter(new FileWriter(keyFile));
        try {
            // Only the private key is written; readKeyPair rebuilds the public key from the values
            // stored with it.
            PrivateKey key = record.getPrivate();
            if (password.length <= 0) {
                writePlainKey(key, writer);
            } else {
                writeEncryptedKey(key, password, writer);
            }
        } finally {
            IOTools.close(writer);
        }
    }

    private void writeEncryptedKey(PrivateKey key, char[] password, BufferedWriter writer) throws IOException {
        // Encode the private key bytes
        byte[] fileData;
        // Only an RSAPrivateCrtKey takes the RSA branch; any other key is cast to DSAPrivateKey,
        // so a key of a third kind ends in ClassCastException.
        if (key instanceof RSAPrivateCrtKey) {
            fileData = encodeRsaPrivateKey((RSAPrivateCrtKey) key);
        } else {  // DSA key
            fileData = encodeDsaPrivateKey((DSAPrivateKey) key);
        }

        // The same 8 random bytes salt the key derivation and serve as the cipher IV, and
        // writeEncryptedBlock records them in hex so the reader can repeat both steps.
        byte[] salt = randomSalt();
        SecretKey secretKey = deriveKey(keyAlgorithm, KEY_LENGTH, salt, password);
        byte[] streamData = encrypt(fileData, secretKey, salt);

        String keyType = (key instanceof RSAPrivateCrtKey) ? strings[4] : strings[6];
        writeEncryptedBlock(keyType, streamData, salt, writer);
    }

    /**
     * Builds the RSA private key structure straight from the CRT fields; readKeyPair reads them
     * back at positions 1 to 8, after the version at 0.
     */
    private byte[] encodeRsaPrivateKey(RSAPrivateCrtKey key) throws IOException {
        RSAPrivateKeyStructure keyStructure = new RSAPrivateKeyStructure(
                key.getModulus(),
                key.getPublicExponent(),
                key.getPrivateExponent(),
                key.getPrimeP(),
                key.getPrimeQ(),
                key.getPrimeExponentP(),
                key.getPrimeExponentQ(),
                key.getCrtCoefficient()
        );

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        ASN1OutputStream oos = new ASN1OutputStream(outStream);

        oos.writeObject(keyStructure);
        // Closing flushes the encoded bytes into outStream before toByteArray reads them.
        oos.close();

        return outStream.toByteArray();
    }

    private byte[] encodeDsaPrivateKey(DSAPrivateKey key) throws IOException {
        return buildDsaSequence(key);
    }

    /**
     * A fresh SecureRandom per call; the 8 bytes act as both salt and IV.
     */
    private byte[] randomSalt() {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    /**
     * keyLength is in bytes and converted to bits for the generator, so 24 gives 192 bits and 8
     * gives 64. The password chars become bytes through PKCS5PasswordToBytes before the salt is
     * applied.
     */
    private SecretKey deriveKey(String keyAlgorithm, int keyLength, byte[] salt, char[] password) throws IOException {
        OpenSSLPBEParametersGenerator openSSLPBEParametersGenerator = new OpenSSLPBEParametersGenerator();
        byte[] passwordBytes = PBEParametersGenerator.PKCS5PasswordToBytes(password);
        openSSLPBEParametersGenerator.init(passwordBytes, salt);
        KeyParameter keyParameter = (KeyParameter) openSSLPBEParametersGenerator
                .generateDerivedParameters(keyLength << 3);
        return new SecretKeySpec(keyParameter.getKey(), keyAlgorithm);
    }

    /**
     * Any failure, such as an unknown provider or transformation, is rethrown as an IOException
     * whose message is a fixed prefix plus the cause's toString; the cause itself is not attached.
     */
    private byte[] encrypt(byte[] data, SecretKey secretKey, byte[] ivb) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(strings[13], strings[12]);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(ivb));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IOException(strings[14] + e.toString());
        }
    }

    /**
     * Writes, in order: the begin line naming the key type, the flag line readKeyPair uses to
     * detect encryption, a line with a prefix and the upper-case hex salt, a blank line, the
     * Base64 body, and the end line.
     */
    private void writeEncryptedBlock(String keyType, byte[] streamData, byte[] salt, BufferedWriter writer) throws IOException {
        writer.write(strings[10] + keyType + strings[23]);
        writer.newLine();
        writer.write(strings[17]);
        writer.newLine();
        writer.write(strings[24]);
        writeHex(salt, writer);
        writer.newLine();
        writer.newLine();
        writeBase64(streamData, writer);
        // writeBase64 already ends its last line, so this leaves a blank line before the end
        // marker; readKeyPair trims and joins body lines, so the empty line adds nothing to the
        // data.
        writer.newLine();
        writer.write(strings[7] + keyType + strings[23]);
        writer.newLine();
    }

    private void writeHex(byte[] b, BufferedWriter writer) throws IOException {
        byte[] hex = Hex.encode(b);
        for (int i = 0; i != hex.length; i++) {
            // Hex.encode yields lower-case ASCII digits, and each is upper-cased here, so salt
            // bytes 0x0a 0xff are written as 0AFF.
            writer.write(Character.toUpperCase((char) hex[i]));
        }
    }

    /**
     * Splits the Base64 text into lines of at most 64 characters: 100 encoded characters give one
     * line of 64 and one of 36. Empty input writes nothing, not even a newline.
     */
    private void writeBase64(byte[] b, BufferedWriter writer) throws IOException {
        char[] buf = new char[64];
        byte[] encoded = Base64.encode(b);
        for (int i = 0; i < encoded.length; i += buf.length) {
            int index = 0;
            while (index != buf.length) {
                // Ends a short final chunk early; index then holds its length for the write below.
                if (i + index >= encoded.length) {
                    break;
                }
                buf[index] = (char) encoded[i + index];
                index++;
            }
            writer.write(buf, 0, index);
            writer.newLine();
        }
    }

    private void writePlainKey(PrivateKey key, BufferedWriter writer) throws IOException {
        // Write the private key
        String keyType = ((key instanceof RSAPrivateKey)) ? strings[8] : strings[11];
        writer.write(strings[10] + keyType + strings[9]);
        writer.newLine();
        writer.write(Base64Format.formatData(encodeKey(key)));
        writer.newLine();
        writer.write(strings[7] + keyType + strings[9]);
        writer.newLine();
    }

    /**
     * Both branches return a bare DER sequence rather than the PKCS#8 wrapper, which is the form
     * readKeyPair parses.
     */
    private byte[] encodeKey(PrivateKey key) throws IOException {
        return (key instanceof RSAPrivateKey)
                ? extractRsaPrivateKey((RSAPrivateKey) key)
                : buildDsaSequence((DSAPrivateKey) key);

    }

    /**
     * Depends on key.getEncoded() returning a PKCS#8 PrivateKeyInfo sequence; the cast fails if
     * the first object read is not a sequence.
     */
    public static byte[] extractRsaPrivateKey(RSAPrivateKey key) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream bin = new ASN1InputStream(bis);
        PrivateKeyInfo info = new PrivateKeyInfo((ASN1Sequence)bin.readObject());

        // Write only the private key structure held inside the PKCS#8 info
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ASN1OutputStream aos = new ASN1OutputStream(bos);

        aos.writeObject(info.getPrivateKey());
        return bos.toByteArray();
    }

    /**
     * Rewrites a PKCS#8 DSA key as a sequence of version 0, p, q, g, y and x, matching
     * readKeyPair's DSA positions 0 to 5; p, q and g come from the algorithm identifier's
     * parameters.
     */
    public static byte[] buildDsaSequence(DSAPrivateKey key) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream bin1 = new ASN1InputStream(bis);

        PrivateKeyInfo info = new PrivateKeyInfo((ASN1Sequence) bin1.readObject());

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ASN1OutputStream out = new ASN1OutputStream(bos);
        DSAParameter pp = DSAParameter.getInstance(info.getAlgorithmId().getParameters());
        ASN1EncodableVector byteArray = new ASN1EncodableVector();
        byteArray.add(new DERInteger(0));
        byteArray.add(new DERInteger(pp.getP()));
        byteArray.add(new DERInteger(pp.getQ()));
        byteArray.add(new DERInteger(pp.getG()));

        BigInteger x = key.getX();
        // The private key holds only x, so the public value is recomputed as g^x mod p: with p =
        // 23, g = 5, x = 6 this gives 15625 mod 23 = 8.
        BigInteger y = pp.getG().modPow(x, pp.getP());
        byteArray.add(new DERInteger(y));
        byteArray.add(new DERInteger(x));

        out.writeObject(new DERSequence(byteArray));
        byte[] writeObject = bos.toByteArray();
        return writeObject;
    }

    /**
     * Called after getKeyPair has consumed the begin line. Lines are gathered until one contains
     * footer; the flag line and the cipher info line are recognised by prefix and set aside, and
     * every other line is trimmed and appended as Base64. If the file ends before the footer, the
     * gathered text is still decoded.
     */
    private KeyPair readKeyPair(BufferedReader reader, String keyType, String footer)
            throws IOException {
        String line;
        boolean isEncrypted = false;
        String dekInfo = null;
        StringBuffer buf = new StringBuffer();
        while ((line = reader.readLine()) != null) {
            if (line.startsWith(strings[17])) {
                isEncrypted = true;
                continue;
            }
            if (line.startsWith(strings[19])) {
                // Keeps the text after the line's first ten characters, which holds the cipher
                // name and the hex IV.
                dekInfo = line.substring(10);
                continue;
            }
            if (line.indexOf(footer) != -1) {
                break;
            }
            // Trimming removes indentation and turns blank lines into nothing, so the buffer holds
            // only Base64 characters.
            buf.append(line.trim());
        }
        try {
            // Read the sequence
            byte[] derKey;
            // When the flag line was seen, the cipher info line must also have been read; its
            // first token selects one of two cipher setups, and any other name fails with an
            // IOException.
            if (isEncrypted) {
                StringTokenizer tokens = new StringTokenizer(dekInfo, "");
                String ivKey = tokens.nextToken();
                SecretKey key;
                if (ivKey.equals(strings[22])) {
                    // As on the write path, the IV doubles as the derivation salt; this branch
                    // derives 24 bytes and uses the same transformation and provider as encrypt.
                    byte[] iv = Hex.decode(tokens.nextToken());
                    key = deriveKey(strings[20], 24, iv, password);
                    Cipher cipher = Cipher.getInstance(strings[13], strings[12]);
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                    derKey = cipher.doFinal(Base64.decode(buf.toString()));
                } else if (ivKey.equals(strings[16])) {
                    byte[] iv = Hex.decode(tokens.nextToken());
                    // This branch derives only 8 bytes and uses a different transformation from
                    // the table.
                    key = deriveKey(strings[18], 8, iv, password);
                    Cipher cipher = Cipher.getInstance(strings[15], strings[12]);
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                    derKey = cipher.doFinal(Base64.decode(buf.toString()));
                } else {
                    throw new IOException(strings[21]);
                }
            } else {

                derKey = Base64.decode(buf.toString());
            }
            ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(
                    derKey));
            ASN1Sequence seq = (ASN1Sequence) aIn.readObject();

            // Create the key specs
            KeySpec publicSpec;
            KeySpec privateSpec;
            // RSA positions are version, modulus, public exponent, private exponent, two primes,
            // two prime exponents and the coefficient; the version is read but not used.
            if (keyType.equals(strings[4])) {
                DERInteger version = (DERInteger) seq.getObjectAt(0);
                DERInteger derModulus = (DERInteger) seq.getObjectAt(1);
                DERInteger pubExp = (DERInteger) seq.getObjectAt(2);
                DERInteger privExp = (DERInteger) seq.getObjectAt(3);
                DERInteger p1 = (DERInteger) seq.getObjectAt(4);
                DERInteger p2 = (DERInteger) seq.getObjectAt(5);
                DERInteger exp1 = (DERInteger) seq.getObjectAt(6);
                DERInteger exp2 = (DERInteger) seq.getObjectAt(7);
                DERInteger crtCoef = (DERInteger) seq.getObjectAt(8);
                publicSpec = new RSAPublicKeySpec(derModulus.getValue(), pubExp.getValue());
                privateSpec = new RSAPrivateCrtKeySpec(derModulus.getValue(), pubExp.getValue(),
                        privExp.getValue(), p1.getValue(), p2.getValue(),
                        exp1.getValue(), exp2.getValue(), crtCoef.getValue());
            } else {
                // DSA positions follow buildDsaSequence: version, p, q, g, y, x; the public key
                // comes from the stored y, not from recomputing it.
                DERInteger version = (DERInteger) seq.getObjectAt(0);
                DERInteger p = (DERInteger) seq.getObjectAt(1);
                DERInteger q = (DERInteger) seq.getObjectAt(2);
                DERInteger g = (DERInteger) seq.getObjectAt(3);
                DERInteger y = (DERInteger) seq.getObjectAt(4);
                DERInteger x = (DERInteger) seq.getObjectAt(5);

                publicSpec = new DSAPublicKeySpec(y.getValue(), p.getValue(), q.getValue(),
                        g.getValue());
                privateSpec = new DSAPrivateKeySpec(x.getValue(), p.getValue(), q.getValue(),
                        g.getValue());
            }

            // Uses the same provider name as the cipher, with keyType doubling as the KeyFactory
            // algorithm name.
            KeyFactory factory = KeyFactory.getInstance(keyType, strings[12]);
            PublicKey publicKey = factory.generatePublic(publicSpec);
            PrivateKey privateKey = factory.generatePrivate(privateSpec);

            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            // Every failure, from Base64 or padding errors to a bad cast on an unexpected
            // sequence, becomes an IOException carrying only the message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Only a one-character string is changed here, by xor with 83; longer strings pass through as
     * they are before xorToString runs.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 83;
        }
        char[] xorChars = chars;
        return xorChars;
    }

    // Decodes an obfuscated string constant with a repeating five-value xor key
    private static String xorToString(char[] xorChars) {
        int i=0;
        char[] encrypted = xorChars;
        // Each char is xored with a mask chosen by its position mod 5, so positions 0 and 5 share
        // 10 and position 7 uses 87. The array is overwritten in place and the result is interned.
        for (int length = xorChars.length; length > i; ++i) {
            char enc = encrypted[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 7;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 120;
                    break;
                default:
                    mask = 83;
                    break;
            }
            encrypted[i] = (char) (enc ^ mask);
        }
        xorChars = encrypted;
        return (new String(xorChars)).intern();
    }
}
