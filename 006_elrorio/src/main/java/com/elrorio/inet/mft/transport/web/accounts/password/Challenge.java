/*
 * Holds one challenge record: an id, the domain and login it belongs to, a used flag and an
 * expiration date. Equality and hashing go by id alone, so a map keyed by id treats two instances
 * with equal ids as the same challenge. The string and date setters pass their values through
 * Assert checks, and isExpired compares the current clock with the stored date.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;

import java.util.Date;

public class Challenge {

    private String id;
    private String domain;
    private String login;
    private boolean used;

    private Date expirationDate;

    public Challenge() {
    }

    public Challenge(String id) {
        setId(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        Assert.isValidString(domain);
        this.domain = domain;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * The expiration date must already be set. A date exactly equal to the current millisecond
     * does not count as expired, because the test is strictly greater.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expirationDate.getTime();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Challenge other = (Challenge) obj;
        // Equality depends only on id, so the id must be set before comparing, for example through
        // the one-argument constructor.
        return id.equals(other.id);
    }

    public int hashCode() {
        return id.hashCode();
    }
}
