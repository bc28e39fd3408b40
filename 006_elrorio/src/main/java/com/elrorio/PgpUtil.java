package com.elrorio;


import com.elrorio.inet.MailMessage;
import com.elrorio.inet.MimeMessageBuilder;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimePart;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * PGP Utilities.
 */
public class PgpUtil {

    private Vector listeners = new Vector();

    private static final char LF = '\n';

    private static final char[] _k = new char[]{
            0x4e,
            0x5,
            0x4b,
            0x6e,
            0xa
    };

    private static final String[] strings = {
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray("")),
            decryptString(toCharArray(""))};

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public static PrivateKeyHolder loadSecretKey(File keyring, String recipientId, char[] passphrase)
            throws IOException, PGPException, NoSuchProviderException {
        PGPSecretKeyRingCollection myCollection = new PGPSecretKeyRingCollection(
                PGPUtil.getDecoderStream(PGPUtil.getDecoderStream(new FileInputStream(keyring))));
        PrivateKeyHolder privateKey = null;

        Iterator i = myCollection.getKeyRings();
        while (privateKey == null && i.hasNext()) {
            Iterator j = ((PGPSecretKeyRing) i.next()).getSecretKeys();
            privateKey = findSecretKey(j, recipientId, passphrase);
        }

        if (privateKey == null || privateKey.getPrivateKey() == null) {
            throw new PGPException(strings[4] + keyring.getName() + strings[3] + recipientId);
        }

        return privateKey;
    }

    public static PrivateKeyHolder findSecretKey(Iterator iter, String identity, char[] passphrase)
            throws IOException, PGPException, NoSuchProviderException {
        PrivateKeyHolder privateKey = null;

        while (privateKey == null && iter.hasNext()) {
            PGPSecretKey key = (PGPSecretKey) iter.next();
            SecretKeyHolder s = new SecretKeyHolder();
      s.setSecretKey(key);
      privateKey = unlockKey(s, identity, passphrase);
        }
        return privateKey;
    }

    public static PrivateKeyHolder unlockKey(SecretKeyHolder s, String identity, char[] passphrase)
            throws PGPException, NoSuchProviderException {
        for (Iterator iter = s.getUserIds(); iter.hasNext();) {
            String entry = (String) iter.next();
            if (entry.indexOf(identity) != -1) {
                PrivateKeyHolder holder = s.extractPrivateKey(passphrase, strings[2]);
                return holder;
            }
        }
        return null;
    }

    public static PublicKeyHolder loadPublicKey(File keyringFile, String id)
            throws IOException, PGPException {
        PGPPublicKeyRingCollection pgpPub = new PGPPublicKeyRingCollection(
                PGPUtil.getDecoderStream(new FileInputStream(keyringFile)));
    	PGPPublicKey pgpKey;
        PublicKeyHolder holder;

        for (Iterator iterator = pgpPub.getKeyRings(); iterator.hasNext();) {
            PGPPublicKeyRing keyRing = (PGPPublicKeyRing) (iterator.next());
            for (Iterator keyIterator = keyRing.getPublicKeys();
                 keyIterator.hasNext();) {
                pgpKey = (PGPPublicKey) keyIterator.next();
                Iterator jter = pgpKey.getUserIDs();
                while (jter.hasNext()) {
                    String idToCheck = (String) jter.next();
                    if (idToCheck.indexOf(id) != -1) {
                        holder = new PublicKeyHolder();
                        holder.setPublicKey(pgpKey);
                        return holder;
                    }
                }
            }
        }
        throw new PGPException(strings[22] + keyringFile.getName() + strings[23] + id);
    }

    public static SecretKeyHolder loadSecretKeyByUserId(File keyringFile, String id)
            throws IOException, PGPException, NoSuchProviderException {
        PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(
                PGPUtil.getDecoderStream(PGPUtil.getDecoderStream(new FileInputStream(keyringFile))));

        SecretKeyHolder sender = null;
        for (Iterator iterator = pgpSec.getKeyRings(); sender == null && iterator.hasNext();) {
            Iterator j = ((PGPSecretKeyRing) iterator.next()).getSecretKeys();
            sender = findKeyHolder(j, id);
        }

        if (sender == null || sender.getSecretKey() == null) {
            throw new PGPException(strings[4] + keyringFile.getName() + strings[21] + id);
        }
        return sender;
    }

    public void addListener(PgpListener listener) {
        Assert.notNull(listener);
        listeners.add(listener);
    }

    public void removeListener(PgpListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Helper method to decrypt the file &amp; write back into same file.
     *
     * @param file    File to be decrypted.
     * @param privKey Private key file.
     * @param passKey Public key file used to verify signatures.
     * @param secKey  Passphrase for the private key.
     * @throws PGPException       Exception thrown by PGP package.
     * @throws IOException        If IO exception.
     * @throws SignatureException If signature validation fails.
     */
    public void decryptVerifyFile(File file, File privKey,
                                  File passKey, char[] secKey)
            throws IOException, NoSuchProviderException, PGPException, SignatureException {
        // the output goes to a file beside it first: opening the same file for output would empty it before it is read
        File decrypted = File.createTempFile(file.getName(), null, file.getAbsoluteFile().getParentFile());
        decryptVerifyToFile(file, decrypted, passKey, privKey, secKey);
        Files.move(decrypted.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Decrypts a file and verifies its signature if it is signed.
     *
     * @param file    File to be decrypted.
     * @param tempDir File the decrypted output is written to.
     * @param passKey Public key file used to verify signatures.
     * @param privKey Private key file.
     * @param secKey  Passphrase for the private key.
     * @throws PGPException       Exception thrown by PGP package.
     * @throws IOException        If IO exception.
     * @throws SignatureException If signature validation fails.
     */
    public void decryptVerifyToFile(File file, File tempDir, File passKey,
                                    File privKey, char[] secKey)
            throws IOException, NoSuchProviderException, PGPException, SignatureException {
        try {
            FileInputStream in = new FileInputStream(file);
            FileInputStream keyIn = null;
            if (passKey != null && !passKey.equals("")) {
                keyIn = new FileInputStream(passKey);
            }

            FileInputStream secretIn = new FileInputStream(privKey);
            FileOutputStream out = new FileOutputStream(tempDir);

            /**
             * Perfom the actual verify/decrypt.
             */
            decryptVerifyStream(in, out, keyIn, secretIn, secKey);

            /**
             * Notify the listeners that decryption occured.
             */
            fireDecrypted(new DecryptEvent(file, tempDir, passKey, privKey));
        } catch (IOException ex) {
            tempDir.delete();
            throw ex;
        } catch (PGPException ex) {
            tempDir.delete();
            throw ex;
        } catch (NoSuchProviderException ex) {
            tempDir.delete();
            throw ex;
        } catch (SignatureException ex) {
            tempDir.delete();
            throw ex;
        }
    }

    /**
     * Decrypts a stream and verifies its signature if it is signed.
     *
     * @param encIn     InputStream of file to be decrypted.
     * @param destPath  Stream the decrypted data is written to.
     * @param pubKeyIn  Public key stream for verification.
     * @param secKeyIn  Private key ring stream.
     * @param privasKey Private key passkey.
     * @throws PGPException       Exception thrown by PGP package.
     * @throws IOException        If IO exception.
     * @throws SignatureException If signature validation fails.
     */
    public void decryptVerifyStream(InputStream encIn, OutputStream destPath,
                                    InputStream pubKeyIn, InputStream secKeyIn, char[] privasKey)
            throws IOException, NoSuchProviderException, PGPException, SignatureException {
        InputStream compressedIn = null;
        BufferedOutputStream out = null;
        InputStream decryptedIn = null;
        PGPObjectFactory pgpObjectFactory = null;
        Object pgpObject = null;
        InputStream tempDecrypt = PGPUtil.getDecoderStream(encIn);

        try {
            pgpObjectFactory = new PGPObjectFactory(tempDecrypt);
            pgpObject = pgpObjectFactory.nextObject();

            PGPEncryptedDataList pgpEncryptedDataList = null;
            if (pgpObject instanceof PGPEncryptedDataList) {
                pgpEncryptedDataList = (PGPEncryptedDataList) pgpObject;
            } else {
                pgpEncryptedDataList = (PGPEncryptedDataList) pgpObjectFactory.nextObject();
            }
            PGPPublicKeyEncryptedData[] encryptedData = new PGPPublicKeyEncryptedData[1];
            decryptedIn = openEncryptedData(pgpEncryptedDataList, secKeyIn, privasKey, encryptedData);
            /**
             * Check if any signatures are contained in the file.
             */
            pgpObjectFactory = new PGPObjectFactory(decryptedIn);
            pgpObject = pgpObjectFactory.nextObject();
            if (pgpObject instanceof PGPCompressedData) {
                PGPCompressedData pgpCompressedData = (PGPCompressedData) pgpObject;
                pgpObjectFactory = new PGPObjectFactory(pgpCompressedData.getDataStream());
                pgpObject = pgpObjectFactory.nextObject();
            }

            if (pgpObject instanceof PGPLiteralData) {
                PGPLiteralData pgpLiteralData = (PGPLiteralData) pgpObject;
                out = new BufferedOutputStream(destPath);
                compressedIn = pgpLiteralData.getInputStream();
                byte[] data = new byte[64];
                int count = 0;
                while ((count = compressedIn.read(data)) > 0) {
                    out.write(data, 0, count);
                }
            } else if (pgpObject instanceof PGPOnePassSignatureList) {
                PGPOnePassSignatureList pgpOnePassSignatureList =
                        (PGPOnePassSignatureList) pgpObject;
                if (!verifySignedData(destPath, pubKeyIn,
                        pgpOnePassSignatureList.get(0), pgpObjectFactory)) {
                    throw new PGPException(strings[1]);
                }
            } else {
                throw new PGPException(strings[0]);
            }
            verifyIntegrity(encryptedData[0]);
        } finally {
            IOTools.close(out);
            IOTools.close(decryptedIn);
            IOTools.close(destPath);
            IOTools.close(compressedIn);
            IOTools.close(tempDecrypt);
        }
    }

    /**
     * Method to decrypt an array of bytes.
     *
     * @param encrypted byte array to decrypt.
     * @param privKey   private key ring stream.
     * @param passKey   passkey for private key.
     * @param recKey    recipient's public key for verification of signed files.
     * @return decrypted byte array.
     * @throws IOException        If there is an IO error.
     * @throws PGPException       If there is a PGP error.
     * @throws SignatureException If signature validation fails.
     */
    public byte[] decryptBytes(byte[] encrypted, InputStream privKey,
                               char[] passKey, PublicKeyHolder recKey)
            throws IOException, PGPException, NoSuchProviderException, SignatureException {
        PGPObjectFactory pgpObjectFactory = null;
        Object pgpObject = null;
        PGPOnePassSignatureList pgpOnePassSignatureList = null;
        PGPLiteralData pgpLiteralData = null;
        ByteArrayInputStream tempByteInput = new ByteArrayInputStream(encrypted);

        InputStream decryptedIn = null;
        InputStream tempDecrypt = PGPUtil.getDecoderStream(tempByteInput);

        try {
            pgpObjectFactory = new PGPObjectFactory(tempDecrypt);
            PGPEncryptedDataList pgpEncryptedDataList = null;
            pgpObject = pgpObjectFactory.nextObject();
            if (pgpObject instanceof PGPEncryptedDataList) {
                pgpEncryptedDataList = (PGPEncryptedDataList) pgpObject;
            } else {
                pgpEncryptedDataList = (PGPEncryptedDataList) pgpObjectFactory.nextObject();
            }

            PGPPublicKeyEncryptedData[] encryptedData = new PGPPublicKeyEncryptedData[1];
            decryptedIn = openEncryptedData(pgpEncryptedDataList, privKey, passKey, encryptedData);
            pgpObjectFactory = new PGPObjectFactory(decryptedIn);
            PGPCompressedData pgpCompressedData =
                    (PGPCompressedData) pgpObjectFactory.nextObject();
            pgpObjectFactory = new PGPObjectFactory(pgpCompressedData.getDataStream());
            pgpObject = pgpObjectFactory.nextObject();
            if (pgpObject instanceof PGPLiteralData) {
                pgpLiteralData = (PGPLiteralData) pgpObject;
                byte[] literalBytes = readLiteralBytes(pgpLiteralData);
                verifyIntegrity(encryptedData[0]);
                return literalBytes;
            } else if (pgpObject instanceof PGPOnePassSignatureList) {
                pgpOnePassSignatureList = (PGPOnePassSignatureList) pgpObject;
            } else {
                throw new PGPException(strings[0]);
            }
            /**
             * Get the decrypted data only if signature is valid.
             */
            ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
            if (!verifySignedContent(tempOutput, recKey.getPublicKey(),
                    pgpOnePassSignatureList.get(0), pgpObjectFactory)) {
                throw new PGPException(strings[1]);
            } else {
                verifyIntegrity(encryptedData[0]);
                return tempOutput.toByteArray();
            }
        } finally {
            IOTools.close(decryptedIn);
            IOTools.close(tempDecrypt);
        }
    }

    /**
     * Method to decrypt MailMessage.
     *
     * @param message   Mail message to decrypt.
     * @param privKey   private key file.
     * @param passKey   passkey for private key.
     * @param recKey    recipient's public key for verification of signed files.
     * @return decrypted mail message.
     * @throws MimeException      If there is a MIME error.
     * @throws IOException        If there is an IO error.
     * @throws PGPException       If there is a PGP error.
     * @throws SignatureException If signature validation fails.
     */
    public MailMessage decryptMessage(MailMessage message, File privKey,
                                      char[] passKey, PublicKeyHolder recKey)
            throws PGPException, MimeException, NoSuchProviderException, IOException, SignatureException {
        String body = "";

        /**
         * Search for the encrypted part and extract its text.
         */
        for (Enumeration e = message.getParts(); e.hasMoreElements();) {
            MimePart mimePart = (MimePart) e.nextElement();
            if (mimePart.getMimeType().startsWith(strings[8])) {
                body = mimePart.getText();
                break;
            }
        }

        byte[] decrypted = decryptBytes(body.getBytes(), new FileInputStream(privKey),
                passKey, recKey);
        String allParts = new String(decrypted);
        int startIndex = allParts.indexOf(strings[7]);
        String decryptedHeader = "";
        String decryptedData = "";
        if (startIndex >= 0) {
            decryptedHeader = allParts.substring(0, startIndex);
            decryptedData = allParts.substring(startIndex);
        }

        /**
         * Clean up the MailMessage object before adding any data back into it.
         */
        message.clearParts();
        if (!StringTools.isValidString(decryptedHeader)) {
            message.setMimeType(strings[6]);
            decryptedData = strings[5] + allParts;
        } else {
            /**
             * Set all the decrypted headers back into the MailMessage object.
             */
            writeLines(message, decryptedHeader);
        }

        String headers = "";
        String currHeaders = new String(message.toBytes());
        startIndex = currHeaders.indexOf(strings[7]);
        if (startIndex >= 0) {
            headers = currHeaders.substring(0, startIndex);
        }
        byte[] decryptedBytes =
                (headers + new String(decryptedData)).getBytes();

        /**
         * Create a MailMessage from the decrypted bytes.
         */
        MailMessage plaintext = new MailMessage(decryptedBytes);
        fireDecrypted(new DecryptEvent(plaintext, privKey, recKey));
        return plaintext;
    }

    /**
     * Helper method to encrypt the file with a public key.
     *
     * @param file   File that is to be encrypted.
     * @param pubKey recipient Public key.
     * @throws PGPException Exception thrown by PGP package.
     * @throws IOException  If IO exception.
     */
    public void encryptFile(File file, PublicKeyHolder pubKey)
            throws IOException, NoSuchProviderException, PGPException {
        File encrypted = File.createTempFile(file.getName(), null, file.getAbsoluteFile().getParentFile());
        encryptFileTo(file, encrypted, pubKey);
        Files.move(encrypted.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Perform the actual encrytion of the file.
     *
     * @param fileToEncrypt File to be encrytped.
     * @param outPutFile    where the encrypted file is stored.
     * @param publicKey     recipient public key.
     * @throws PGPException Exception thrown by PGP package.
     * @throws IOException  If IO exception.
     */
    public void encryptFileTo(File fileToEncrypt, File outPutFile,
                              PublicKeyHolder publicKey)
            throws IOException, NoSuchProviderException, PGPException {
        try {
            encryptFileToStream(fileToEncrypt, new FileOutputStream(outPutFile.getAbsolutePath()),
                    publicKey);

            /**
             * notify the listeners.
             */
            fireEncrypted(new EncryptEvent(fileToEncrypt, outPutFile, publicKey));
        } catch (IOException ex) {
            outPutFile.delete();
            throw ex;
        } catch (PGPException ex) {
            outPutFile.delete();
            throw ex;
        } catch (NoSuchProviderException ex) {
            outPutFile.delete();
            throw ex;
        }
    }

    /**
     * Method to encrypt a byte array.
     *
     * @param input  byte array to encrypt.
     * @param pubKey recipient public key.
     * @param armor  set to true to perform base64 encoding.
     * @throws IOException  If there is an IO error.
     * @throws PGPException If there is a PGP error.
     * @return a byte[] object.
     */
    public byte[] encryptBytes(byte[] input, PublicKeyHolder pubKey, boolean armor)
            throws IOException, PGPException, NoSuchProviderException {
        ByteArrayOutputStream outputBytesEncrypt = new ByteArrayOutputStream();
        ByteArrayOutputStream outputBytesCompress = new ByteArrayOutputStream();
        PGPCompressedDataGenerator compGen = null;
        PGPEncryptedDataGenerator cPk = null;
        OutputStream out = outputBytesEncrypt;
        OutputStream cos = null;
        PGPLiteralDataGenerator pgpLiteralDataGenerator = null;

        if (armor) {
            out = new ArmoredOutputStream(out);
        }

        /**
         * First do the compression.
         */
        compGen = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
        cos = compGen.open(outputBytesCompress);
        pgpLiteralDataGenerator = new PGPLiteralDataGenerator();
        OutputStream pOut = pgpLiteralDataGenerator.open(cos, PGPLiteralData.BINARY,
                strings[9], input.length, new Date());

        pOut.write(input);
        pgpLiteralDataGenerator.close();
        compGen.close();

        /**
         * Then do the encryption.
         */
        cPk = new PGPEncryptedDataGenerator(PGPEncryptedData.AES_256, true, new SecureRandom(), strings[2]);
        cPk.addMethod(pubKey.getPublicKey());
        byte[] bytes = outputBytesCompress.toByteArray();
        cos = cPk.open(out, bytes.length);
        cos.write(bytes);
        cos.close();
        out.close();
        return outputBytesEncrypt.toByteArray();
    }

    /**
     * Encrypts a stream.
     *
     * @param inputStream  a {@link java.io.InputStream} object.
     * @param outputStream a {@link java.io.OutputStream} object.
     * @param recKey       a {@link com.elrorio.PublicKeyHolder} object.
     * @param armor        a boolean.
     * @throws java.io.IOException if any.
     * @throws PGPException        if any.
     * @throws NoSuchProviderException
     */
    public void encryptStream(InputStream inputStream, OutputStream outputStream,
                              PublicKeyHolder recKey, boolean armor)
            throws IOException, PGPException, NoSuchProviderException {
        PGPEncryptedDataGenerator pgpEncryptedDataGenerator = null;

        try {
            File tempFile = File.createTempFile(strings[13], strings[12]);
            FileOutputStream tempFileOutputStream = new FileOutputStream(tempFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(tempFileOutputStream);
            PGPCompressedDataGenerator pgpCompressedDataGenerator =
                    new PGPCompressedDataGenerator(PGPCompressedData.ZIP);

            PgpLiteralWriter.writeLiteralData(pgpCompressedDataGenerator.open(bufferedOutputStream),
                    PGPLiteralData.BINARY, inputStream);

            pgpCompressedDataGenerator.close();

            pgpEncryptedDataGenerator =
                    new PGPEncryptedDataGenerator(PGPEncryptedData.CAST5, true, new SecureRandom(), strings[2]);

            pgpEncryptedDataGenerator.addMethod(recKey.getPublicKey());
            FileInputStream tempFileInputStream = new FileInputStream(tempFile);
            byte[] newBytes = new byte[(int) tempFileOutputStream.getChannel().size()];
            OutputStream enOuputStream = pgpEncryptedDataGenerator.open(outputStream, newBytes.length);
            byte[] bytes = new byte[1024];

            int bytesRead;
            while ((bytesRead = tempFileInputStream.read(bytes, 0, bytes.length)) != -1) {
                enOuputStream.write(bytes, 0, bytesRead);
            }

            tempFile.delete();
        } finally {
            if (pgpEncryptedDataGenerator != null) {
                pgpEncryptedDataGenerator.close();
            }
            IOTools.close(outputStream);
        }
    }

    /**
     * Perform the actual encrytion of the file.
     *
     * @param fileToEncrypt File to be encrytped.
     * @param outputStream  encrypted steam that is written to.
     * @param publicKey     recipient public key.
     * @throws PGPException Exception thrown by PGP package.
     * @throws IOException  If IO exception.
     */
    public void encryptFileToStream(File fileToEncrypt, OutputStream outputStream,
                                    PublicKeyHolder publicKey) throws IOException, NoSuchProviderException, PGPException {
        PGPEncryptedDataGenerator pgpEncryptedDataGenerator = null;

        try {
            File tempFile = File.createTempFile(strings[13], strings[12]);
            FileOutputStream tempFileOutputStream = new FileOutputStream(tempFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(tempFileOutputStream);
            PGPCompressedDataGenerator pgpCompressedDataGenerator =
                    new PGPCompressedDataGenerator(PGPCompressedData.ZIP);

            PGPUtil.writeFileToLiteralData(pgpCompressedDataGenerator.open(bufferedOutputStream),
                    PGPLiteralData.BINARY, fileToEncrypt);

            pgpCompressedDataGenerator.close();

            pgpEncryptedDataGenerator =
                    new PGPEncryptedDataGenerator(PGPEncryptedData.CAST5, true, new SecureRandom(), strings[2]);

            pgpEncryptedDataGenerator.addMethod(publicKey.getPublicKey());
            FileInputStream tempFileInputStream = new FileInputStream(tempFile);
            byte[] newBytes = new byte[(int) tempFileOutputStream.getChannel().size()];
            OutputStream enOuputStream = pgpEncryptedDataGenerator.open(outputStream, newBytes.length);
            byte[] bytes = new byte[1024];

            int bytesRead;
            while ((bytesRead = tempFileInputStream.read(bytes, 0, bytes.length)) != -1) {
                enOuputStream.write(bytes, 0, bytesRead);
            }

            tempFile.delete();
        } finally {
            if (pgpEncryptedDataGenerator != null) {
                pgpEncryptedDataGenerator.close();
            }
            IOTools.close(outputStream);
        }
    }

    /**
     * Method to Encrypt Mail Message.
     *
     * @param message Messagge to encrypt
     * @param pubKey  Recipient public key.
     * @throws PGPException Exception thrown by PGP.
     * @throws MimeException If there is a MIME error.
     * @throws IOException  If IO error.
     */
    public MailMessage encryptMessage(MailMessage message, PublicKeyHolder pubKey)
            throws PGPException, MimeException, NoSuchProviderException, IOException {
        String text = extractText(message);
        byte[] bytes = text.getBytes();
        bytes = encryptBytes(bytes, pubKey, true);
        setEncryptedBody(message, bytes);

        // Notify listern
        fireEncrypted(new EncryptEvent(message, pubKey));
        return message;
    }

    /**
     * Helper method to perform sign &amp; encrypt action.
     *
     * @param inputFile File to be encrypted.
     * @param pubKey    Recipient public key.
     * @param secKey    Secret key of the sender
     * @param passKey   Private key of the sender used for signing.
     * @throws IOException              If there is IO exception.
     * @throws NoSuchAlgorithmException if algorithm not supported.
     * @throws PGPException             if PGP exception occures.
     * @throws SignatureException       If there is an error with the signature.
     */
    public void signAndEncryptFile(File inputFile, PublicKeyHolder pubKey,
                                   SecretKeyHolder secKey, PrivateKeyHolder passKey)
            throws IOException, NoSuchAlgorithmException, PGPException, NoSuchProviderException, SignatureException {
        signAndEncryptFileTo(inputFile, inputFile, pubKey, secKey, passKey);
    }

    /**
     * Helper method to perform sign &amp; encrypt action.
     *
     * @param inputFile  File to be encrypted.
     * @param outputFile File where encrypted output is saved.
     * @param pubKey     Recipient public key.
     * @param secKey     Secret key of the sender
     * @param passKey    Private key of the sender used for signing.
     * @throws IOException              If there is IO exception.
     * @throws NoSuchAlgorithmException if algorithm not supported.
     * @throws PGPException             if PGP exception occures.
     * @throws SignatureException       If there is an error with the signature.
     */
    public void signAndEncryptFileTo(File inputFile, File outputFile,
                                     PublicKeyHolder pubKey, SecretKeyHolder secKey,
                                     PrivateKeyHolder passKey)
            throws IOException, NoSuchAlgorithmException, PGPException, NoSuchProviderException, SignatureException {
        try {
            signAndEncryptFileToStream(inputFile, new FileOutputStream(outputFile), pubKey, secKey,
                    passKey);
            fireSigned(new EncryptEvent(inputFile, outputFile, pubKey,
                    secKey, passKey));
        } catch (IOException ex) {
            outputFile.delete();
            throw ex;
        } catch (PGPException ex) {
            outputFile.delete();
            throw ex;
        } catch (NoSuchProviderException ex) {
            outputFile.delete();
            throw ex;
        } catch (NoSuchAlgorithmException ex) {
            outputFile.delete();
            throw ex;
        } catch (SignatureException ex) {
            outputFile.delete();
            throw ex;
        }
    }

    public void signAndEncryptFileToStream(File inputFile, OutputStream outputStream,
                                           PublicKeyHolder pubKey, SecretKeyHolder secKey,
                                           PrivateKeyHolder passKey)
            throws IOException, NoSuchAlgorithmException, PGPException, NoSuchProviderException, SignatureException {
        FileInputStream fileInputStream = new FileInputStream(inputFile);
        FileInputStream tempInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        OutputStream outputStream2 = null;
        PGPCompressedDataGenerator pgpCompressedDataGenerator = null;
        PGPEncryptedDataGenerator pgpEncryptedDataGenerator = null;
        PGPLiteralDataGenerator pgpLiteralDataGenerator = null;

        try {
            File tempFile = File.createTempFile(strings[13], strings[12]);
            FileOutputStream tempFileOutputStream = new FileOutputStream(tempFile);
            BufferedOutputStream tempFileBufferedOutputStream = new BufferedOutputStream(tempFileOutputStream);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            pgpCompressedDataGenerator = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
            outputStream2 = pgpCompressedDataGenerator.open(tempFileBufferedOutputStream);
            PGPPublicKey pgpPublicKey = secKey.getPublicKey();
            PGPSignatureGenerator pgpSignatureGenerator = new PGPSignatureGenerator(pgpPublicKey.getAlgorithm(),
                    PGPUtil.SHA1, strings[2]);
            pgpSignatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, passKey.getPrivateKey());
            Iterator iterator = secKey.getPublicKey().getUserIDs();

            if (iterator.hasNext()) {
                PGPSignatureSubpacketGenerator pgpSignatureSubpacketGenerator =
                        new PGPSignatureSubpacketGenerator();
                pgpSignatureSubpacketGenerator.setSignerUserID(false, (String) iterator.next());
                pgpSignatureGenerator.setHashedSubpackets(pgpSignatureSubpacketGenerator.generate());
            }

            PGPOnePassSignature opSignature = pgpSignatureGenerator.generateOnePassVersion(false);
            opSignature.encode(outputStream2);
            pgpLiteralDataGenerator = new PGPLiteralDataGenerator(true);
            OutputStream pOut = pgpLiteralDataGenerator.open(outputStream2, PGPLiteralData.BINARY,
                    inputFile.getName(), inputFile.length(),
                    new Date(inputFile.lastModified()));
            int ch;
            byte[] bytes = new byte[4096];
            int bytesRead = 0;
            while ((bytesRead = fileInputStream.read(bytes)) != -1) {
                pOut.write(bytes, 0, bytesRead);
                pgpSignatureGenerator.update(bytes, 0, bytesRead);
            }

            pgpSignatureGenerator.generate().encode(outputStream2);
            if (pgpCompressedDataGenerator != null) {
                pgpCompressedDataGenerator.close();
            }
            pgpEncryptedDataGenerator = new PGPEncryptedDataGenerator(PGPEncryptedData.AES_256, true,
                    new SecureRandom(), strings[2]);

            pgpEncryptedDataGenerator.addMethod(pubKey.getPublicKey());
            tempInputStream = new FileInputStream(tempFile);
            byte[] newBytes = new byte[(int) tempFileOutputStream.getChannel().size()];
            outputStream2 = pgpEncryptedDataGenerator.open(bufferedOutputStream, newBytes.length);
            ch = 0;
            bytesRead = 0;
            byte[] bytes2 = new byte[4096];

            while ((bytesRead = tempInputStream.read(bytes2)) != -1) {
                outputStream2.write(bytes2, 0, bytesRead);
            }
            tempFile.delete();
        } finally {
            if (pgpLiteralDataGenerator != null) {
                pgpLiteralDataGenerator.close();
            }
            IOTools.close(fileInputStream);
            if (pgpEncryptedDataGenerator != null) {
                pgpEncryptedDataGenerator.close();
            }
            bufferedOutputStream.close();
            IOTools.close(outputStream);
        }
    }

    /**
     * Helper method to perform sign &amp; encrypt action.
     *
     * @param input   byte array to be encrypted.
     * @param pubKey  Recipient public key.
     * @param secKey  Secret key of the sender
     * @param passKey Private key of the sender used for signing.
     * @param armor   set to true to perform base64 encoding.
     * @throws IOException              If there is IO exception.
     * @throws NoSuchAlgorithmException if algorithm not supported.
     * @throws PGPException             if PGP exception occures.
     * @throws SignatureException       If there is an error with the signature.
     * @return a byte[] object.
     */
    public byte[] signAndEncryptBytes(byte[] input, PublicKeyHolder pubKey,
                                      SecretKeyHolder secKey, PrivateKeyHolder passKey, boolean armor)
            throws NoSuchAlgorithmException, IOException, PGPException, NoSuchProviderException, SignatureException {
        ByteArrayOutputStream outputBytesEncrypt = new ByteArrayOutputStream();
        OutputStream out = outputBytesEncrypt;
        ByteArrayOutputStream outputBytesCompress = null;
        ByteArrayInputStream inputBytes = new ByteArrayInputStream(input);
        PGPEncryptedDataGenerator cPk = null;
        OutputStream cos = null;
        PGPLiteralDataGenerator pgpLiteralDataGenerator = null;        
        outputBytesCompress = new ByteArrayOutputStream();
        try {
            if (armor) {
                out = new ArmoredOutputStream(out);
            }
            PGPCompressedDataGenerator compGen = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
            cos = compGen.open(outputBytesCompress);
            PGPPublicKey pgpPublicKey = secKey.getPublicKey();
            PGPSignatureGenerator pgpSignatureGenerator = new PGPSignatureGenerator(pgpPublicKey.getAlgorithm(),
                    PGPUtil.SHA1, strings[2]);
            pgpSignatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, passKey.getPrivateKey());
            Iterator iterator = secKey.getPublicKey().getUserIDs();
            if (iterator.hasNext()) {
                PGPSignatureSubpacketGenerator pgpSignatureSubpacketGenerator =
                        new PGPSignatureSubpacketGenerator();
                pgpSignatureSubpacketGenerator.setSignerUserID(false, (String) iterator.next());
                pgpSignatureGenerator.setHashedSubpackets(pgpSignatureSubpacketGenerator.generate());
            }
            PGPOnePassSignature opSignature = pgpSignatureGenerator.generateOnePassVersion(false);
            opSignature.encode(cos);
            pgpLiteralDataGenerator = new PGPLiteralDataGenerator(true);
            OutputStream pOut = pgpLiteralDataGenerator.open(cos, PGPLiteralData.BINARY,
                    strings[9], input.length,
                    new Date());
            int ch;
            while ((ch = inputBytes.read()) >= 0) {
                pOut.write(ch);
                pgpSignatureGenerator.update((byte) ch);
            }

            pgpSignatureGenerator.generate().encode(cos);
            compGen.close();

            cPk = new PGPEncryptedDataGenerator(PGPEncryptedData.AES_256, true,
                    new SecureRandom(), strings[2]);

            cPk.addMethod(pubKey.getPublicKey());
            byte[] bytes = outputBytesCompress.toByteArray();
            cos = cPk.open(out, bytes.length);
            cos.write(bytes);
            cPk.close();
            out.close();
            outputBytesEncrypt.close();
            return outputBytesEncrypt.toByteArray();
        } finally {
            if (pgpLiteralDataGenerator != null) {
                pgpLiteralDataGenerator.close();
            }

            IOTools.close(inputBytes);
            IOTools.close(outputBytesCompress);
        }
    }

    /**
     * Method to Encrypt &amp; Sign MailMessage.
     *
     * @param message Mail Messagge to encrypt
     * @param pubKey  Recipient public key.
     * @param secKey  Secret key of the sender
     * @param passKey Private key of the sender used for signing.
     * @throws PGPException             Exception thrown by PGP.
     * @throws IOException              If IO error.
     * @throws NoSuchAlgorithmException if algorithm not supported.
     * @throws MimeException            If there is a MIME error.
     * @throws SignatureException       If there is an error with the signature.
     */
    public MailMessage signAndEncryptMessage(MailMessage message, PublicKeyHolder pubKey,
                                             SecretKeyHolder secKey, PrivateKeyHolder passKey)
            throws MimeException, NoSuchAlgorithmException, IOException, PGPException, NoSuchProviderException, SignatureException {
        String text = extractText(message);
        byte[] bytes = text.getBytes();
        bytes = signAndEncryptBytes(bytes, pubKey, secKey, passKey, true);
        setEncryptedBody(message, bytes);

        // Notify the listeners.
        fireSigned(new EncryptEvent(message, pubKey, secKey, passKey));
        return message;
    }

    /**
     * Helper method to sign file.
     *
     * @param inputFile File to be signed.
     * @param key       Private key of the signer.
     * @param secKey    Secret key of the signer.
     * @throws IOException              If IO exception.
     * @throws PGPException             Exception thrown by PGP.
     * @throws NoSuchAlgorithmException if algorithm not supported.
     * @throws SignatureException
     */
    public void signFile(File inputFile, PrivateKeyHolder key,
                         SecretKeyHolder secKey)
            throws PGPException, NoSuchProviderException, NoSuchAlgorithmException, IOException, SignatureException {
        signFileTo(inputFile, inputFile, key, secKey);
    }

    /**
     * Perform the signing of file.
     *
     * @param inputFile  File to be signed.
     * @param outputFile where the signed file is stored.
     * @param key        Private key of the signer.
     * @param secKey     Secret key of the signer.
     * @throws PGPException             Exception thrown by PGP package.
     * @throws NoSuchAlgorithmException if an algorithm not supported can be an security exception.
     * @throws NoSuchProviderException if can't find provider for algorithm.
     * @throws IOException              If IO exception.
     * @throws SignatureException       if signature fails.
     */
    public void signFileTo(File inputFile, File outputFile, PrivateKeyHolder key,
                           SecretKeyHolder secKey)
            throws PGPException, NoSuchProviderException, NoSuchAlgorithmException, IOException, SignatureException {
        try {
            signFileToStream(inputFile, new FileOutputStream(outputFile.getAbsolutePath()), key,
                    secKey);
            fireSignEvent(new SignEvent(inputFile, outputFile, key));
        } catch (IOException ex) {
            outputFile.delete();
            throw ex;
        } catch (PGPException ex) {
            outputFile.delete();
            throw ex;
        } catch (NoSuchProviderException ex) {
            outputFile.delete();
            throw ex;
        } catch (NoSuchAlgorithmException ex) {
            outputFile.delete();
            throw ex;
        } catch (SignatureException ex) {
            outputFile.delete();
            throw ex;
        }
    }


    public void signFileToStream(File inputFile, OutputStream outputStream,
                         PrivateKeyHolder key, SecretKeyHolder secKey)
            throws PGPException, NoSuchProviderException, NoSuchAlgorithmException, IOException, SignatureException {
        PGPLiteralDataGenerator pgpLiteralDataGenerator = null;
        PGPCompressedDataGenerator pgpCompressedDataGenerator = null;
        OutputStream outputStream2 = null;
        FileInputStream inputStream = null;

        try {
            PGPSignatureGenerator pgpSignatureGenerator = new PGPSignatureGenerator(secKey.getPublicKey().getAlgorithm(),
                    PGPUtil.SHA1, strings[2]);
            pgpSignatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, key.getPrivateKey());
            Iterator iterator = secKey.getPublicKey().getUserIDs();

            if (iterator.hasNext()) {
                PGPSignatureSubpacketGenerator pgpSignatureSubpacketGenerator = new PGPSignatureSubpacketGenerator();
                pgpSignatureSubpacketGenerator.setSignerUserID(false, (String) iterator.next());
                pgpSignatureGenerator.setHashedSubpackets(pgpSignatureSubpacketGenerator.generate());
            }

            pgpCompressedDataGenerator = new PGPCompressedDataGenerator(PGPCompressedData.ZLIB);
            BCPGOutputStream bOut = new BCPGOutputStream(pgpCompressedDataGenerator.open(outputStream));
            PGPOnePassSignature opSignature = pgpSignatureGenerator.generateOnePassVersion(false);
            opSignature.encode(bOut);
            pgpLiteralDataGenerator = new PGPLiteralDataGenerator();
            outputStream2 = pgpLiteralDataGenerator.open(bOut, PGPLiteralData.BINARY, inputFile);
            int ch;
            inputStream = new FileInputStream(inputFile);
            while ((ch = inputStream.read()) >= 0) {
                outputStream2.write(ch);
                pgpSignatureGenerator.update((byte) ch);
            }

            pgpSignatureGenerator.generate().encode(bOut);
        } finally {
            if (pgpLiteralDataGenerator != null) {
                pgpLiteralDataGenerator.close();
            }
            if (pgpCompressedDataGenerator != null) {
                pgpCompressedDataGenerator.close();
            }
            IOTools.close(outputStream);
            IOTools.close(outputStream2);
            IOTools.close(inputStream);
        }
    }

    /**
     * Method to sign byte array.
     *
     * @param input   byte array to sign.
     * @param secKey  secret key of the signer.
     * @param passKey private key of the signer.
     * @param armor   set to true to perform base64 encoding.
     * @throws IOException              If there is an IO error.
     * @throws PGPException             If there is a PGP error.
     * @throws NoSuchAlgorithmException if an algorithm not supported can be an security exception.
     * @throws NoSuchProviderException if can't find provider for algorithm.
     * @throws SignatureException
     * @return a byte[] object.
     */
    public byte[] signBytes(byte[] input, SecretKeyHolder secKey, PrivateKeyHolder passKey,
                            boolean armor)
            throws IOException, NoSuchAlgorithmException, NoSuchProviderException, PGPException, SignatureException {
        ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
        OutputStream out = bytesOutput;
        ByteArrayInputStream inputBytes = null;

        try {
          if (armor) {
              out = new ArmoredOutputStream(out);
          }

          PGPSignatureGenerator pgpSignatureGenerator = new PGPSignatureGenerator(secKey.getPublicKey()
                  .getAlgorithm(), PGPUtil.SHA1, strings[2]);

          pgpSignatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, passKey.getPrivateKey());
          BCPGOutputStream bOut = new BCPGOutputStream(out);
          inputBytes = new ByteArrayInputStream(input);
          int ch;
          while ((ch = inputBytes.read()) >= 0) {
              pgpSignatureGenerator.update((byte) ch);
          }

          pgpSignatureGenerator.generate().encode(bOut);
          bOut.close();
          return bytesOutput.toByteArray();
        } finally {
            IOTools.close(inputBytes);
            IOTools.close(out);
            IOTools.close(bytesOutput);
        }
    }

    /**
     * Helper method to sign message.
     *
     * @param message Mail message to sign.
     * @param secKey  secret key of the signer.
     * @param passKey private key of the signer.
     * @throws PGPException              Exception thrown by PGP.
     * @throws NoSuchAlgorithmException  if algorithm not supported.
     * @throws NoSuchProviderException   if can not find the provider.
     * @throws IOException               If IO error.
     * @throws MimeException             If there is a MIME error.
     * @throws SignatureException if signature fails.
     */
    public MailMessage signMessage(MailMessage message, SecretKeyHolder secKey,
                                   PrivateKeyHolder passKey)
            throws MimeException, NoSuchAlgorithmException, IOException, PGPException, NoSuchProviderException, SignatureException {
        Enumeration enumeration = null;
        MimePart mimePart = null;
        String messageOnly = "";
        String text = "";

        if (message instanceof MimeMessageBuilder) {
            message.toBytes();
        }

        enumeration = message.getParts();
        byte[] bytes = null;
        MimeHeader contentHeader = null;
        if (!enumeration.hasMoreElements()) {
            String allText = new String(message.toBytes());
            int index = allText.indexOf(strings[7]);
            if (index >= 0) {
                messageOnly = allText.substring(index + 2);
                text = messageOnly.substring(2);
            }
        } else {
            text = new String(message.toBytes());
            int index = text.indexOf(strings[7]);
            if (index >= 0) {
                text = text.substring(index);
            }
            String senderId = message.getFrom();
            contentHeader = message.getHeader(strings[10]);
            contentHeader.addAttribute(strings[11], senderId);
            messageOnly = contentHeader.toString() + text;
            text = text.substring(4);
        }

        bytes = messageOnly.getBytes();
        bytes = signBytes(bytes, secKey, passKey, true);
        message.clearParts();
        message.setText("");

        mimePart = new MimePart();
        mimePart.setText(text);

        if (contentHeader != null) {
            mimePart.addHeader(contentHeader);
        }

        message.addPart(mimePart);
        message.setMimeType(strings[16]);

        mimePart = new MimePart();
        mimePart.setMimeType(strings[15]);
        mimePart.setData(bytes);
        message.addPart(mimePart);

        // Notify listeners.
        fireSignEvent(new SignEvent(message, passKey));
        return message;
    }

    /**
     * Helper method to create key pair. The keys are base64 encoded when armor is set.
     *
     * @param privFile File where private key is saved.
     * @param pubFile  File where public key is saved.
     * @param spec     specifies the algorighn of keys.
     * @param id       User id.
     * @param passKey  passkey used to access private key.
     * @param armor    set to true to perform base64 encoding.
     * @throws IOException              If IO exception.
     * @throws InvalidKeyException      if invalid key.
     * @throws PGPException             Exception thrown by PGP package.
     * @throws NoSuchProviderException if provider not found.
     */
    public void exportKeyPair(File privFile, File pubFile, KeyPairSpec spec,
                              String id, char[] passKey, boolean armor)
            throws IOException, InvalidKeyException, NoSuchProviderException, PGPException {
        try {
            writeKeyPair(new FileOutputStream(privFile), new FileOutputStream(pubFile), spec, id,
                    passKey, armor);
            fireKeyPairCreated(new KeyPairEvent(privFile, pubFile, spec, id, passKey));
        } catch (IOException ex) {
            privFile.delete();
            pubFile.delete();
            throw ex;
        } catch (InvalidKeyException ex) {
            privFile.delete();
            pubFile.delete();
            throw ex;
        } catch (NoSuchProviderException ex) {
            privFile.delete();
            pubFile.delete();
            throw ex;
        } catch (PGPException ex) {
            privFile.delete();
            pubFile.delete();
            throw ex;
        }
    }

    public void writeKeyPair(OutputStream privStream, OutputStream pubStream,
                         KeyPairSpec spec, String id, char[] passKey, boolean armor)
            throws IOException, InvalidKeyException, NoSuchProviderException, PGPException {
        try {
            if (armor) {
                privStream = new ArmoredOutputStream(privStream);
            }

            PGPSecretKey pgpSecretKey = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, spec.getKeyPair(), id,
                    spec.getEncryptionAlgorithm().getAlgorithm(), passKey, null, null,
                    new SecureRandom(), strings[2]);

            pgpSecretKey.encode(privStream);
            if (armor) {
                pubStream = new ArmoredOutputStream(pubStream);
            }
            PGPPublicKey pgpPublicKey = pgpSecretKey.getPublicKey();
            pgpPublicKey.encode(pubStream);
        } finally {
            IOTools.close(privStream);
            IOTools.close(pubStream);
        }
    }

    /**
     * Helper method to verify a signed file. <p/>
     * This generates the decrypted content output file with same file name.
     *
     * @param signedFile input file with data signed.
     * @param keyFile    Public key file.
     * @throws IOException              If IO error.
     * @throws PGPException             Exception thrown by PGP package
     * @throws NoSuchProviderException if can't find crypto provider.
     * @throws SignatureException       if signature fails.
     * @return a boolean.
     */
    public boolean verifyFile(File signedFile, File keyFile)
            throws IOException, PGPException, NoSuchProviderException, SignatureException {
        File content = File.createTempFile(signedFile.getName(), null, signedFile.getAbsoluteFile().getParentFile());
        boolean result = verifyFileWithKey(signedFile, content, keyFile);
        Files.move(content.toPath(), signedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return result;
    }

    /**
     * Helper method to verify a signed file.
     *
     * @param signedFile input file with data signed.
     * @param outFile    plaintext content with signature removed.
     * @param keyFile    Public key file.
     * @throws IOException              If IO error.
     * @throws PGPException             Exception thrown by PGP package
     * @throws NoSuchProviderException if can't find crypto provider.
     * @throws SignatureException       if signature fails.
     * @return a boolean.
     */
    public boolean verifyFileWithKey(File signedFile, File outFile, File keyFile)
            throws IOException, PGPException, NoSuchProviderException, SignatureException {
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
        	boolean result = false;
            fileOutputStream = new FileOutputStream(outFile);
            fileInputStream = new FileInputStream(keyFile);
            result = verifyStream(new FileInputStream(signedFile),
                    fileInputStream, fileOutputStream);
            fireVerified(new VerifyEvent(signedFile, outFile, keyFile));
            return result;
        } catch (IOException ex) {
            outFile.delete();
            throw ex;
        } catch (PGPException ex) {
            outFile.delete();
            throw ex;
        } catch (NoSuchProviderException ex) {
            outFile.delete();
            throw ex;
        } catch (SignatureException ex) {
            outFile.delete();
            throw ex;
        }
    }

    /**
     * Verifies a signed stream.
     *
     * @param inputStream  a {@link java.io.InputStream} object.
     * @param keyInput     a {@link java.io.InputStream} object.
     * @param outputStream a {@link java.io.OutputStream} object.
     * @throws java.io.IOException if any.
     * @throws PGPException        if any.
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @return a boolean.
     */
    public boolean verifyStream(InputStream inputStream, InputStream keyInput, OutputStream outputStream)
            throws IOException, PGPException, NoSuchProviderException, SignatureException {
        BufferedOutputStream bufferedOutputStream = null;
        InputStream dataInputStream = null;
        try {
            inputStream = PGPUtil.getDecoderStream(inputStream);
            PGPObjectFactory pgpFactory = new PGPObjectFactory(inputStream);

            Object object = pgpFactory.nextObject();
            if (object instanceof PGPMarker) {
                object = pgpFactory.nextObject();
            }

            if (object instanceof PGPCompressedData) {
                PGPCompressedData c1 = (PGPCompressedData) object;
                PGPObjectFactory pgpFact = new PGPObjectFactory(c1.getDataStream());
                PGPOnePassSignatureList p1 = (PGPOnePassSignatureList) pgpFact.nextObject();
                PGPOnePassSignature ops = p1.get(0);
                PGPLiteralData p2 = (PGPLiteralData) pgpFact.nextObject();
                dataInputStream = p2.getInputStream();
                PGPPublicKeyRingCollection pgpPubRingCollection =
                        new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(keyInput));
                PGPPublicKey key = pgpPubRingCollection.getPublicKey(ops.getKeyID());

                if (key == null) {
                    throw new PGPException(strings[14]);
                }

                bufferedOutputStream = new BufferedOutputStream(outputStream);
                ops.initVerify(key, strings[2]);
                byte[] bytes = new byte[256];
                int bytesRead = 0;
                while ((bytesRead = dataInputStream.read(bytes)) >= 0) {
                    ops.update(bytes, 0, bytesRead);
                    bufferedOutputStream.write(bytes, 0, bytesRead);
                }

                PGPSignatureList l1 = (PGPSignatureList) pgpFact.nextObject();
                return ops.verify(l1.get(0));
            } else {
                PGPOnePassSignatureList p1 = (PGPOnePassSignatureList) object;
                PGPOnePassSignature ops = p1.get(0);
                PGPLiteralData p2 = (PGPLiteralData) pgpFactory.nextObject();
                dataInputStream = p2.getInputStream();
                PGPPublicKeyRingCollection pgpPubRingCollection =
                        new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(keyInput));

                PGPPublicKey key = pgpPubRingCollection.getPublicKey(ops.getKeyID());

                if (key == null) {
                    throw new PGPException(strings[14]);
                }

      			ops.initVerify(key, strings[2]);

                bufferedOutputStream = new BufferedOutputStream(outputStream);
                byte[] bytes = new byte[256];
                int bytesRead = 0;
                while ((bytesRead = dataInputStream.read(bytes)) >= 0) {
                    ops.update(bytes, 0, bytesRead);
                    bufferedOutputStream.write(bytes, 0, bytesRead);
                }

                // Read the rest of the signature
                PGPSignatureList l1 = (PGPSignatureList) pgpFactory.nextObject();

                // Verify the signature.
                return ops.verify(l1.get(0));
            }
        } finally {
            IOTools.close(inputStream);
            IOTools.close(dataInputStream);
            IOTools.close(bufferedOutputStream);
            IOTools.close(outputStream);
        }
    }

    /**
     * Method to verify a signed byte array.
     *
     * @param decryptBytes   the data to be verified.
     * @param signatureBytes signature generated for the passed in data.
     * @param senderKey      sender public key.
     * @return returns true if signature is successful.
     * @throws IOException              If there is an IO error.
     * @throws PGPException             If there is a PGP error.
     * @throws NoSuchProviderException if can't find provider for algorithm.
     * @throws SignatureException if there is signature exception - int the passed in data
     * was modified, this won't verify.
     */
    public boolean verifyBytes(byte[] decryptBytes, byte[] signatureBytes, PublicKeyHolder senderKey)
            throws IOException, PGPException, NoSuchProviderException, SignatureException {
        ByteArrayInputStream byteInput = new ByteArrayInputStream(signatureBytes);
        InputStream signedInput = byteInput;
        ByteArrayInputStream byteInputStream = null;
        try {
            signedInput = PGPUtil.getDecoderStream(signedInput);
            PGPObjectFactory pgpFactory = new PGPObjectFactory(signedInput);

            Object object = pgpFactory.nextObject();
            PGPSignatureList l1 = null;
            if (object instanceof PGPCompressedData) {
                PGPCompressedData c1 = (PGPCompressedData) object;
                PGPObjectFactory pgpFact = new PGPObjectFactory(c1.getDataStream());
                l1 = (PGPSignatureList) pgpFact.nextObject();
            } else {
                l1 = (PGPSignatureList) object;
            }

            PGPSignature sig = l1.get(0);

            sig.initVerify(senderKey.getPublicKey(), strings[2]);

            int ch;
            byteInputStream = new ByteArrayInputStream(decryptBytes);
            while ((ch = byteInputStream.read()) >= 0) {
                sig.update((byte) ch);
            }

            if (sig.verify()) {
                return true;
            }
            throw new PGPException(strings[1]);
        } finally {
            IOTools.close(byteInputStream);
            IOTools.close(signedInput);
            IOTools.close(byteInput);
        }
    }

    /**
     * Method to verify a signed MailMessage.
     *
     * @param message signed message.
     * @param keyFile Public key of sender for verification.
     * @throws IOException              If IO error.
     * @throws PGPException             Exception thrown by PGP package
     * @throws NoSuchProviderException if can't find crypto provider.
     * @throws SignatureException if the verification of the signature failed.
     * @throws MimeException            If there is a MIME error.
     * @return a boolean.
     */
    public boolean verifyMessage(MailMessage message, PublicKeyHolder keyFile)
            throws MimeException, IOException, PGPException, NoSuchProviderException, SignatureException {
        Assert.notNull(keyFile);
        Assert.notNull(message);
        Enumeration enumeration = message.getParts();
        MimePart mimePart = (MimePart) enumeration.nextElement();
        String text = new String(mimePart.toBytes());
        mimePart = (MimePart) enumeration.nextElement();
        String signature = new String(mimePart.getData());
        boolean status = verifyBytes(text.getBytes(), signature.getBytes(), keyFile);
        fireVerified(new VerifyEvent(message, keyFile));
        return status;
    }

    // Private ================================================================
    private static SecretKeyHolder findKeyHolder(Iterator iter, String userId) {
        SecretKeyHolder secKey = null;
        while (secKey == null && iter.hasNext()) {
            PGPSecretKey key = (PGPSecretKey) iter.next();
            secKey = matchSecretKey(key, userId);
        }
        return secKey;
    }

    private static SecretKeyHolder matchSecretKey(PGPSecretKey key, String userId) {
        PGPSecretKey secretKey = null;
        Iterator it = key.getUserIDs();
        while (it.hasNext()) {
            String string = (String) it.next();
            if (string.indexOf(userId) != -1) {
                secretKey = key;
                break;
            }
        }
        SecretKeyHolder s = new SecretKeyHolder();
        s.setSecretKey(secretKey);
        return s;
    }

    private InputStream openEncryptedData(PGPEncryptedDataList encryptedDataList,
                                           InputStream secKeyIn, char[] passKey,
                                           PGPPublicKeyEncryptedData[] opened)
            throws PGPException, NoSuchProviderException, IOException {
        PGPPublicKeyEncryptedData pgpPublicKeyEncryptedData = null;
        PGPPrivateKey privateKey = null;
        Iterator iterator = encryptedDataList.getEncryptedDataObjects();
        int count = 0;

        while (privateKey == null && iterator.hasNext()) {
            pgpPublicKeyEncryptedData = (PGPPublicKeyEncryptedData) iterator.next();
            privateKey = findPrivateKey(secKeyIn, pgpPublicKeyEncryptedData.getKeyID(), passKey);
            count++;
        }

        if (privateKey == null) {
            throw new IllegalArgumentException(strings[20]);
        }
        opened[0] = pgpPublicKeyEncryptedData;
        return pgpPublicKeyEncryptedData.getDataStream(privateKey, strings[2]);
    }

    // Once the content has been read, fails when integrity-protected data does not match its integrity packet.
    private static void verifyIntegrity(PGPPublicKeyEncryptedData encryptedData)
            throws PGPException, IOException {
        if (encryptedData.isIntegrityProtected() && !encryptedData.verify()) {
            throw new PGPException("message failed integrity check");
        }
    }

    private String extractText(MailMessage message) throws MimeException {
        Enumeration enumeration = null;
        String text = "";
        String messageOnly = "";

        if (message instanceof MimeMessageBuilder) {
            message.toBytes();
        }

        enumeration = message.getParts();
        MimeHeader contentHeader = null;

        if (!enumeration.hasMoreElements()) {
            text = new String(message.toBytes());
            int index = text.indexOf(strings[7]);
            messageOnly = text.substring(index + 2);
        } else {
            text = new String(message.toBytes());
            int index = text.indexOf(strings[7]);
            text = text.substring(index);
            String senderId = message.getFrom();
            contentHeader = message.getHeader(strings[10]);
            contentHeader.addAttribute(strings[11], senderId);

            messageOnly = contentHeader.toString() + text;
        }
        return messageOnly;
    }

    private void setEncryptedBody(MailMessage message, byte[] bytes) throws MimeException {
        message.clearParts();
        message.setText("");
        MimePart mimePart = new MimePart();
        mimePart.setMimeType(strings[18]);
        mimePart.setText(strings[19]);
        message.addPart(mimePart);
        message.setMimeType(strings[17]);

        mimePart = new MimePart();
        mimePart.setMimeType(strings[8]);
        mimePart.setData(bytes);
        message.addPart(mimePart);
    }

    private void writeLines(MailMessage message, String text) throws MimeException {
        String[] allLines = text.split(strings[5]);
        String content = "";
        for (int i = 0; i < allLines.length; i++) {
        	MimeHeader header = new MimeHeader(allLines[i].getBytes());
            if (header.isValid()) {
                message.setHeader(header);
                content = allLines[i];
            } else {
                content = content + allLines[i];
                message.setHeader(new MimeHeader(content.getBytes()));
            }
        }
    }

    private byte[] readLiteralBytes(PGPLiteralData pgpLiteralData) throws IOException {
        InputStream inputStream = null;
        ByteArrayOutputStream bytesOutputStream = null;

        try {
            bytesOutputStream = new ByteArrayOutputStream();
            inputStream = pgpLiteralData.getInputStream();
            int ch;
            while ((ch = inputStream.read()) >= 0) {
                bytesOutputStream.write(ch);
            }
            return bytesOutputStream.toByteArray();
        } finally {
            bytesOutputStream.close();
            inputStream.close();
        }
    }

    private PGPPrivateKey findPrivateKey(InputStream keyIn, long keyID, char[] pass)
            throws IOException, PGPException, NoSuchProviderException {
        PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(
                PGPUtil.getDecoderStream(keyIn));

 		PGPSecretKey pgpSecKey = pgpSec.getSecretKey(keyID);

        return pgpSecKey == null ? null : pgpSecKey.extractPrivateKey(pass, strings[2]);
    }

    private void fireDecrypted(DecryptEvent event) {
        if (listeners.size() > 0) {
            for (Enumeration enumeration = listeners.elements();
                 enumeration.hasMoreElements();) {
                ((PgpListener) enumeration.nextElement()).decrypted(event);
            }
        }
    }

    private void fireEncrypted(EncryptEvent event) {
        if (listeners.size() > 0) {
            for (Enumeration enumeration = listeners.elements();
                 enumeration.hasMoreElements();) {
                ((PgpListener) enumeration.nextElement()).encrypted(event);
            }
        }
    }

    private void fireSigned(EncryptEvent event) {
        if (listeners.size() > 0) {
            for (Enumeration enumeration = listeners.elements();
                 enumeration.hasMoreElements();) {
                ((PgpListener) enumeration.nextElement()).signedEncrypted(event);
            }
        }
    }

    private void fireKeyPairCreated(KeyPairEvent event) {
        if (listeners.size() > 0) {
            for (Enumeration enumeration = listeners.elements();
                 enumeration.hasMoreElements();) {
                ((PgpListener) enumeration.nextElement()).keyPairCreated(event);
            }
        }
    }

    private void fireSignEvent(SignEvent event) {
        if (listeners.size() > 0) {
            for (Enumeration enumeration = listeners.elements();
                 enumeration.hasMoreElements();) {
                ((PgpListener) enumeration.nextElement()).signed(event);
            }
        }
    }

    private void fireVerified(VerifyEvent event) {
        if (listeners.size() > 0) {
            for (Enumeration enumeration = listeners.elements();
                 enumeration.hasMoreElements();) {
                ((PgpListener) enumeration.nextElement()).verified(event);
            }
        }
    }

    private boolean verifySignedData(OutputStream out, InputStream keyIn,
                                     PGPOnePassSignature ops, PGPObjectFactory pgpFact)
            throws PGPException, IOException, NoSuchProviderException, SignatureException {
        PGPPublicKeyRingCollection pgpPubRingCollection =
                new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(keyIn));
      	PGPPublicKey key = pgpPubRingCollection.getPublicKey(ops.getKeyID());
      	return verifySignedContent(out, key, ops, pgpFact);
    }

    private boolean verifySignedContent(OutputStream out, PGPPublicKey key,
                                        PGPOnePassSignature ops, PGPObjectFactory pgpFact)
            throws PGPException, IOException, NoSuchProviderException, SignatureException {
        InputStream dataInputStream = null;
        OutputStream outputStream = null;
        try {
            PGPLiteralData p2 = (PGPLiteralData) pgpFact.nextObject();
            dataInputStream = p2.getInputStream();

            ops.initVerify(key, strings[2]);

            byte[] bytes = new byte[256];
            int bytesRead = 0;
            while ((bytesRead = dataInputStream.read(bytes)) >= 0) {
                ops.update(bytes, 0, bytesRead);
                out.write(bytes, 0, bytesRead);
            }
            PGPSignatureList p3 = (PGPSignatureList) pgpFact.nextObject();
            return ops.verify(p3.get(0));
        } finally {
            IOTools.close(outputStream);
            IOTools.close(out);
        }
    }

    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= LF;
        }
        return chars;
    }

    private static String decryptString(char[] input) {
        for (int i = 0, count = input.length; i < count; i++) {
            input[i] = (char) (input[i] ^ _k[i % 5]);
        }
        return new String(input).intern();
    }
}
