/*
 * Pairs a non-null public key with a mutable, non-null creation date, which defaults to the moment
 * of construction.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.util.Date;

public final class PublicKeyRecord {

    private final PublicKey key;

    private Date creationDate;

    /**
     * Constructor
     */
    public PublicKeyRecord(PublicKey key, Date creationDate) {
        Assert.notNull(key);

        this.key = key;
        setCreationDate(creationDate);
    }

    /**
     * Constructor
     */
    public PublicKeyRecord(PublicKey key) {
        this(key, new Date());
    }

    public PublicKey getKey() {
        return key;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        // Null is rejected, so getCreationDate never returns null, which the date serialization in
        // PublicKeyMapAssembler depends on.
        Assert.notNull(creationDate);

        this.creationDate = creationDate;
    }

}
