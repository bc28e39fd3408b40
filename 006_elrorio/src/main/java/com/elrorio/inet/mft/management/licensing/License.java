/*
 * Immutable holder of a license's product, owner, type, optional host and optional expiration
 * date, plus a static tamperFlag shared by all instances that FileLicenseStore reads and toggles.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.Assert;

import java.util.Date;

public class License {

    private final String product;
    private final String owner;
    private final String type;
    private final String host;
    private final Date expirationDate;
    public static boolean tamperFlag;

    /**
     * Product, owner and type are checked with Assert.isValidString; host and date may be null,
     * meaning absent.
     */
    public License(String product, String owner, String type, String host, Date expirationDate) {
        Assert.isValidString(product);
        this.product = product;
        Assert.isValidString(owner);
        this.owner = owner;
        Assert.isValidString(type);
        this.type = type;
        this.host = host;
        this.expirationDate = expirationDate;
    }

    public String getProduct() {
        return this.product;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getType() {
        return this.type;
    }

    public String getHost() {
        return this.host;
    }

    /**
     * Returns the same Date object the constructor received.
     */
    public Date getExpirationDate() {
        return this.expirationDate;
    }
}
