package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * Class <code>KeyPairRecord</code> models an asymmetric keypair
 * as well as any (optional) associated <code>Certificate</code>s.
 * Each <code>KeyPairRecord</code> is given a default creation date when
 * it is created.
 */
public final class KeyPairRecord {
    private final KeyPair keyPair;
    private Certificate[] certificates;
    private Date creationDate;
    public static int loopGuard;
    public static int flowState, flowControl;

    /**
     * Creates a <code>KeyPairRecord</code> with the given <code>KeyPair</code>,
     * associated <code>Certificate</code> chain and creation date.
     *
     * @param keyPair       assymetric key pair
     * @param certificates array of certificates which correspond to the
     *                      keypair
     * @param creationDate creation date
     */
    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates, Date creationDate) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        setCertificates(certificates);
        setCreationDate(creationDate);
    }

    /**
     * Creates a <code>KeyPairRecord</code> with the given <code>KeyPair</code>,
     * and associated <code>Certificate</code> chain.
     * The creation date is set to the current date.
     *
     * @param keyPair       assymetric key pair
     * @param certificates array of certificates which correspond to the
     *                      keypair
     */
    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates) {
        this(keyPair, certificates, new Date());
    }

    /**
     * Creates a <code>KeyPairRecord</code> with the given <code>KeyPair</code>.
     * The associated <code>Certificate</code> chain is (by default) empty,
     * and the creation date is set to the current date.
     *
     * @param keyPair assymetric key pair
     */
    public KeyPairRecord(KeyPair keyPair) {
        this(keyPair, new Certificate[0]);
    }

    /**
     * Returns the <code>KeyPair</code> for this <code>KeyPairRecord</code>.
     *
     * @return contained <code>KeyPair</code>
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * Returns the assymetric <code>PublicKey</code> which comprises
     * the public half of the <code>KeyPair</code> of this
     * <code>KeyPairRecord</code>.
     *
     * @return <code>PublicKey</code> for this <code>KeyPairRecord</code>
     */
    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    /**
     * Returns the assymetric <code>PrivateKey</code> which comprises
     * the private half of the <code>KeyPair</code> of this
     * <code>KeyPairRecord</code>.
     *
     * @return <code>PrivateKey</code> for this <code>KeyPairRecord</code>
     */
    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }

    /**
     * Returns the array of <code>Certificate</code> objects
     * that are associated with the <code>KeyPair</code>
     * of this <code>KeyPairRecord</code>.
     *
     * @return array of certificates
     * @see #setCertificates
     */
    public Certificate[] getCertificates() {
        return certificates;
    }

    /**
     * Sets the <code>Certificate</code> array of
     * this <code>KeyPairRecord</code> to the given array.
     *
     * @param certificates new certificates
     * @see #getCertificates
     */
    public void setCertificates(Certificate[] certificates) {
        Assert.notNull(certificates);
        this.certificates = certificates;
    }

    /**
     * Returns the creation date of this <code>KeyPairRecord</code>.
     *
     * @return creation date of <code>KeyPairRecord</code>
     * @see #setCreationDate
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Sets the creation date of this <code>KeyPairRecord</code> to
     * the given <code>Date</code>.
     *
     * @param creationDate date of creation
     * @see #getCreationDate
     */
    public void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }
}
