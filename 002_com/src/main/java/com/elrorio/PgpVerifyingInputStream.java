/*
 * Wraps an OpenPGP message stream so callers read plain literal data while the wrapper decrypts,
 * decompresses and checks signatures with Bouncy Castle. The constructor parses the packet
 * sequence up front: optional decryption with a secret key ring, one optional level of
 * decompression, then either bare literal data or a one-pass signature list followed by literal
 * data. Each byte that read returns is fed to the signature, and close runs the signature and
 * integrity checks. Check results therefore depend on the content having been read through this
 * stream before closing. Parsing and key failures surface as IOException.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

class PgpVerifyingInputStream extends InputStream
{

    public PgpVerifyingInputStream(InputStream stream,
            PGPSecretKeyRing sk,
            char keyPassPhrase[],
            PGPPublicKeyRing pk)
            throws IOException
    {
        int state = ControlFlags.counter;
        Assert.notNull(stream);
        source = stream;

        try
        {
            // getDecoderStream accepts both ASCII-armored and binary input, so callers need not
            // know the encoding.
            PGPObjectFactory message = new PGPObjectFactory(PGPUtil.getDecoderStream(source));

            // Yields the first meaningful packet: the decrypted content when sk is given,
            // otherwise the first packet that is not a marker.
            Object m = unwrapMessage(message, sk, keyPassPhrase);
            // Only one level of compression is unwrapped. The new factory over the decompressed
            // data replaces message, so the literal data and the trailing signature list are read
            // from inside the compression.
            if (m instanceof PGPCompressedData)
            {
                message = new PGPObjectFactory(((PGPCompressedData) m).getDataStream());
                m = message.nextObject();
            }

            // Kept so that close can read the signature list that follows the literal data in the
            // same packet stream.
            objectFactory = message;
            if (m instanceof PGPLiteralData)
            {
                signature = null;
                literalData = ((PGPLiteralData) m).getInputStream();
            }
            else if (m instanceof PGPOnePassSignatureList)
            {
                // Without a public key ring the signature packets are consumed but not checked,
                // and the stream behaves as if unsigned.
                if (pk != null)
                {
                    // Only the first one-pass signature is used. Its public key is looked up by
                    // key ID, and messages[2] is passed as the provider name.
                    signature = ((PGPOnePassSignatureList) m).get(0);
                    signature.initVerify(findPublicKey(pk), messages[2]);
                }
                else
                {
                    signature = null;
                }
                // The next packet is cast to literal data; any other type raises
                // ClassCastException, which the final catch turns into an IOException.
                literalData = ((PGPLiteralData) objectFactory.nextObject()).getInputStream();
            }
            else
            {
                // Any other packet is rejected, for example an encrypted data list when no secret
                // key ring was given.
                throw new IOException(messages[3]);
            }
        } catch (PGPException ex)
        {
            throw new IOException(ex.getMessage());
        } catch (NoSuchProviderException ex)
        {
            throw new IOException(ex.getMessage());
        } catch (SecretKeyNotFoundException ex)
        {
            // Missing-key errors place the key ID between two fixed message parts so the caller
            // can tell which key is absent.
            throw new IOException(messages[5] + ex.getKeyId() + messages[4]);
        } catch (PublicKeyNotFoundException ex)
        {
            throw new IOException(messages[6] + ex.getKeyId() + messages[4]);
        } catch (Exception ex)
        {
            throw new IOException(ex.getMessage());
        }
        // When Event.flag is set, ControlFlags.counter is moved up from the value read at entry.
        if (Event.flag)
        {
            state++;
            ControlFlags.counter = state;
        }
    }

    public int read() throws IOException
    {
        // A return of -1 marks the end of data and is not fed to the signature.
        int ch = literalData.read();
        updateSignature(ch);
        return ch;
    }

    public int read(byte buff[], int offset, int n) throws IOException
    {
        // bytesRead of -1 skips the update; a positive count feeds exactly the bytes just filled
        // into buff.
        int bytesRead = literalData.read(buff, offset, n);
        updateSignatureBytes(buff, offset, bytesRead);
        return bytesRead;
    }

    public void close() throws IOException
    {
        // Both streams are closed first, so a failed signature or integrity check throws from
        // close after they are released; the signature check runs before the integrity check.
        IOTools.close(literalData);
        IOTools.close(source);
        verifySignature();
        verifyIntegrity();
    }

    private Object unwrapMessage(PGPObjectFactory message,
                                 PGPSecretKeyRing sk,
                                 char keyPassPhrase[])
            throws IOException, PGPException,
            NoSuchProviderException, SecretKeyNotFoundException
    {
        // With no secret key ring the message is treated as unencrypted.
        if (sk == null)
            return nextMessage(message);

        PGPEncryptedDataList encList = findEncryptedDataList(message);
        // Only the first entry of the list is tried, and it must be public-key encrypted. It is
        // kept in encrypted for the integrity check at close.
        encrypted = (PGPPublicKeyEncryptedData) encList.getEncryptedDataObjects().next();
        PGPPrivateKey key = findPrivateKey(sk, encrypted.getKeyID(), keyPassPhrase);
        InputStream input = encrypted.getDataStream(key, messages[2]);
        return (new PGPObjectFactory(input)).nextObject();
    }

    /**
     * Finds the secret key named by the encrypted data's key ID and unlocks it with the
     * passphrase. An absent key raises SecretKeyNotFoundException, which the constructor reports
     * with the key ID.
     */
    private PGPPrivateKey findPrivateKey(PGPSecretKeyRing keyRing,
                                         long keyId,
                                         char pass[])
            throws PGPException, NoSuchProviderException, SecretKeyNotFoundException
    {
        PGPSecretKey key = keyRing.getSecretKey(keyId);
        if (key == null)
            throw new SecretKeyNotFoundException(keyId, null);
        else
            return key.extractPrivateKey(pass, messages[2]);
    }

    /**
     * Reads the key ID from the signature field, so it must be called only after signature has
     * been assigned.
     */
    private PGPPublicKey findPublicKey(PGPPublicKeyRing keyRing)
            throws PGPException, PublicKeyNotFoundException
    {
        PGPPublicKey publicKey = keyRing.getPublicKey(signature.getKeyID());
        if (publicKey == null)
            throw new PublicKeyNotFoundException(signature.getKeyID(), null);
        else
            return publicKey;
    }

    /**
     * Marker packets are skipped; running out of packets before any other object raises an
     * IOException with messages[0].
     */
    private Object nextMessage(PGPObjectFactory message)
            throws IOException
    {
        Object m;
        do
        {
            if ((m = message.nextObject()) == null)
                throw new IOException(messages[0]);
        } while (m instanceof PGPMarker);
        return m;
    }

    /**
     * Every packet before the encrypted data list is skipped; reaching the end of the stream
     * without finding one raises an IOException.
     */
    private PGPEncryptedDataList findEncryptedDataList(PGPObjectFactory message)
            throws IOException
    {
        Object m;
        do
        {
            if ((m = message.nextObject()) == null)
                throw new IOException(messages[0]);
        } while (!(m instanceof PGPEncryptedDataList));

        return (PGPEncryptedDataList) m;
    }

    /**
     * Library exceptions from update are rethrown as IOException so read stays within the
     * InputStream contract.
     */
    private void updateSignature(int ch)
            throws IOException
    {
        if (ch == -1)
            return;
        if (signature == null)
            return;
        try
        {
            signature.update((byte) ch);
        } catch (Exception ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    private void updateSignatureBytes(byte buff[], int offset, int len)
            throws IOException
    {
        if (len == -1)
            return;
        if (signature == null)
            return;
        try
        {
            signature.update(buff, offset, len);
        } catch (Exception ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Reads the packet that should follow the literal data, expected to be the signature list. A
     * missing packet or a wrong type causes a NullPointerException or ClassCastException, which is
     * turned into an IOException just like a failed verify.
     */
    private void verifySignature()
            throws IOException
    {
        if (signature == null)
            return;
        try
        {
            PGPSignatureList signatures = (PGPSignatureList) objectFactory.nextObject();
            if (!signature.verify(signatures.get(0)))
                throw new IOException(messages[1]);
        } catch (SignatureException ex)
        {
            throw new IOException(ex.getMessage());
        } catch (PGPException ex)
        {
            throw new IOException(ex.getMessage());
        } catch (RuntimeException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Runs only for encrypted messages that carry integrity protection; unencrypted or unprotected
     * messages return without a check.
     */
    private void verifyIntegrity()
            throws IOException
    {
        if (encrypted == null || !encrypted.isIntegrityProtected())
            return;
        try
        {
            if (!encrypted.verify())
                throw new IOException("message failed integrity check");
        } catch (PGPException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * The raw input that was handed in; close closes it after literalData.
     */
    private final InputStream source;
    private final InputStream literalData;
    private final PGPObjectFactory objectFactory;
    /**
     * Null when the message is unsigned or no public key ring was supplied; every signature step
     * returns early on null.
     */
    private final PGPOnePassSignature signature;
    /**
     * Assigned only when a secret key ring was supplied; a null value makes verifyIntegrity skip
     * its check.
     */
    private PGPPublicKeyEncryptedData encrypted;
    /**
     * Fixed message parts used by position: 0 for running out of packets, 1 for a failed
     * signature, 2 as the provider name, 3 for an unexpected packet, and 4 to 6 for the
     * key-not-found messages.
     */
    private static final String messages[] =
    {
        decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))
    };

    /**
     * Single-character input is XORed with 103; any other length passes through unchanged.
     */
    private static char[] decodeToChars(String value)
    {
        char chArray[] = value.toCharArray();
        if (chArray.length == 1)
            chArray[0] ^= 103;
        return chArray;
    }

    /**
     * Characters are XORed in place with a key chosen by index modulo 5; for example, index 1 uses
     * 73. The result is interned.
     */
    private static String decodeToString(char data[])
    {
        int k = data.length;
        for (int i = 0; i < k; i++)
            switch (i % 5)
            {
                case 0: // '\0'
                    data[i] ^= 101;
                    break;

                case 1: // '\001'
                    data[i] ^= 73;
                    break;

                case 2: // '\002'
                    data[i] ^= 107;
                    break;

                case 3: // '\003'
                    data[i] ^= 81;
                    break;

                default:
                    data[i] ^= 103;
                    break;
            }

        return (new String(data)).intern();
    }
}
