/*
 * Generates a key pair through the Bouncy Castle JCE provider, wraps it as a passphrase-protected
 * PGP secret key bound to an identity, and writes the secret and public keys to two files, either
 * ASCII-armored or binary. generateKeyFiles picks default file names from fileNames by format, and
 * generateKeyPair turns directory arguments into full paths, creates the pair and hands both
 * streams to writeKeyFiles. The shared ControlFlags.flag decides whether the armored branches
 * return early or go on to the binary steps as well.
 */
package com.elrorio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;

public class PgpKeyGenerator {
    /**
     * The algorithm and provider names are resolved once at class load; providerName is also
     * passed to PGPSecretKey.
     */
    private static final String keyAlgorithm = decryptToString(stringToChars(""));
    private static final String providerName = decryptToString(stringToChars(""));
    /**
     * By use, index 0 is the armored public file, 1 the binary public file, 2 the armored secret
     * file and 3 the binary secret file.
     */
    private static final String[] fileNames = {
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars(""))
    };

    public static void generateKeyFiles(
        String identity, String passphrase, boolean outputAsArmoredFile) throws Exception {
        int flag = ControlFlags.flag;

        // With flag 0 an armored request writes only the armored pair; otherwise the binary pair
        // is generated as well. The default names are relative to the working directory, and the
        // key size is 2048.
        if (outputAsArmoredFile) {
            generateKeyPair(fileNames[2], fileNames[0], identity, passphrase, true, 2048, new Date());
            if (flag == 0) {
                return;
            }
        }

        generateKeyPair(fileNames[3], fileNames[1], identity, passphrase, false, 2048, new Date());
    }

    public static void generateKeyPair(
        String filepathSecretKey, String filepathPublicKey, String identity,
        String passphrase, boolean outputAsArmoredFile, int keySize, Date currentDate) throws Exception {
        int flag = ControlFlags.flag;

        // A path naming an existing directory becomes a file of the default name inside it, for
        // example a directory /keys with armoring becomes /keys, the separator, then fileNames[2].
        filepathSecretKey = resolveSecretKeyPath(filepathSecretKey, outputAsArmoredFile);

        filepathPublicKey = resolvePublicKeyPath(filepathPublicKey, outputAsArmoredFile);

        Security.addProvider(new BouncyCastleProvider());

        KeyPairGenerator kpg =
            KeyPairGenerator.getInstance(keyAlgorithm, providerName);

        kpg.initialize(keySize);

        KeyPair key = kpg.generateKeyPair();

        // Both files are opened, which truncates any existing content, before anything is written.
        FileOutputStream fout = new FileOutputStream(filepathSecretKey);

        FileOutputStream pubout = new FileOutputStream(filepathPublicKey);

        // With flag 0 only one call to writeKeyFiles is made, in the requested format.
        if (outputAsArmoredFile) {
            writeKeyFiles(fout, pubout, key.getPublic(), key.getPrivate(),
                          identity, passphrase.toCharArray(), true, currentDate);
            if (flag == 0) {
                return;
            }
        }

        writeKeyFiles(fout, pubout, key.getPublic(), key.getPrivate(),
                      identity, passphrase.toCharArray(), false, currentDate);
    }

    /**
     * A path that is not a directory is returned unchanged. For an armored directory with a
     * non-zero flag there is no early return, so the second block replaces the armored name with
     * the binary name fileNames[3].
     */
    private static String resolveSecretKeyPath(
        String filepathSecretKey, boolean outputAsArmoredFile) {
        int flag = ControlFlags.flag;

        String result = filepathSecretKey;
        File secKeyFile = new File(filepathSecretKey);

        if (outputAsArmoredFile) {
            if (!secKeyFile.isDirectory()) {
                return result;
            }

            result =
                secKeyFile.getAbsolutePath()
                + File.separator
                + fileNames[2];
            if (flag == 0) {
                return result;
            }
        }

        if (secKeyFile.isDirectory()) {
            result =
                secKeyFile.getAbsolutePath()
                + File.separator
                + fileNames[3];
        }

        return result;
    }

    /**
     * Same rules as resolveSecretKeyPath but with the public names; an armored directory with a
     * non-zero flag ends with fileNames[1].
     */
    private static String resolvePublicKeyPath(
        String filepathPublicKey, boolean outputAsArmoredFile) {
        int flag = ControlFlags.flag;

        String result = filepathPublicKey;
        File pubKeyFile = new File(filepathPublicKey);

        if (outputAsArmoredFile) {
            if (pubKeyFile.isDirectory()) {
                result =
                    pubKeyFile.getAbsolutePath()
                    + File.separator
                    + fileNames[0];
                if (flag == 0) {
                    return result;
                }
            } else {
                return result;
            }
        }

        if (pubKeyFile.isDirectory()) {
            result =
                pubKeyFile.getAbsolutePath()
                + File.separator
                + fileNames[1];
        }

        return result;
    }

    private static void writeKeyFiles(
        OutputStream secKeyOutputStream, OutputStream pubKeyOutputStream,
            PublicKey publicKey, PrivateKey privateKey, String identity, char[] passphrase,
            boolean outputAsArmoredFile, Date currentDate)
                throws IOException, NoSuchProviderException, PGPException {

        // Wrapping happens before encoding, so the secret key bytes pass through the armor, and
        // the close below finishes it.
        if (outputAsArmoredFile) {
            secKeyOutputStream = new ArmoredOutputStream(secKeyOutputStream);
        }

        // The passphrase encrypts the private key with CAST5. A fresh SecureRandom supplies the
        // randomness, and the null arguments give no extra signature subpackets.
        PGPSecretKey secKey = new PGPSecretKey(
            PGPSignature.DEFAULT_CERTIFICATION, 1,
            publicKey, privateKey, currentDate, identity,
            PGPEncryptedData.CAST5, passphrase, null, null,
            new SecureRandom(), providerName);

        secKey.encode(secKeyOutputStream);
        secKeyOutputStream.close();

        if (outputAsArmoredFile) {
            pubKeyOutputStream = new ArmoredOutputStream(pubKeyOutputStream);
        }

        // The public key is taken from secKey, so the public file carries the same certification
        // that binds identity to the key.
        secKey.getPublicKey().encode(pubKeyOutputStream);
        pubKeyOutputStream.close();
    }

    /**
     * Only a one-character string is changed, by XOR with 76; longer strings pass through
     * untouched.
     */
    private static char[] stringToChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 76;
        }

        return arr;
    }

    private static String decryptToString(char[] arr) {
        char[] encArr = new char[arr.length];

        // Each character is XORed with a key picked by i % 5 (123, 67, 75, 1, then 76), and the
        // result is interned.
        for(int i = 0; i < encArr.length; ++i) {
            char c = arr[i];
            switch(i % 5) {
                case 0:
                    c ^= 123;
                    break;
                case 1:
                    c ^= 67;
                    break;
                case 2:
                    c ^= 75;
                    break;
                case 3:
                    c ^= 1;
                    break;
                default:
                    c ^= 76;
            }

            encArr[i] = c;
        }

        return (new String(encArr)).intern();
    }
}
