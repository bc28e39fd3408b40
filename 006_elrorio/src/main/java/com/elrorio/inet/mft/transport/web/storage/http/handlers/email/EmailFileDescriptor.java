/*
 * Holds what is needed to hand out one file by link: an id, the link scheme, the login and
 * password used to reach the file, its path, recipient, expiry time and size. Setters reject
 * invalid strings and a null expiry through Assert, while the no-argument constructor leaves every
 * field unset. Identity rests on the id alone, and asFile turns the stored credentials and path
 * back into a file entry for a session. The static toggled flag is shared with the formatting and
 * repository classes, which read it and, in EmailFormat, write it.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.vfs.LoginEvent;

import com.elrorio.inet.vfs.FileEntry;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import java.util.Date;

public class EmailFileDescriptor {
    private String id;
    private String scheme;
    private String login;
    private String password;
    private String path;
    private String recipient;
    private Date expirationDate;
    /**
     * Set by the caller with no range check; EmailFileDescriptorFormat prints it through
     * ByteFormat.
     */
    private long size;
    // Shared control-flow flag read by the email formatting and repository loops.
    public static boolean toggled;

    public EmailFileDescriptor() {
    }

    /**
     * Goes through setId, so a null or invalid id fails the same Assert check as the setter.
     */
    public EmailFileDescriptor(String id) {
        setId(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public FileEntry asFile(Session session) throws Exception {
        // Fires a login event with the stored login and password to open a file system session,
        // then resolves the stored path in that session; a failure in login or resolution
        // propagates as an Exception.
        LoginEvent licenseRequestHandler = new LoginEvent(session, login, password, null);
        return licenseRequestHandler.fire().getFileSystemSession().resolve(path);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || this.getClass() != o.getClass()){
            return false;
        }
        EmailFileDescriptor that = (EmailFileDescriptor) o;
        // Equality and hashCode use the id only, so two descriptors with the same id are equal
        // whatever their other fields hold; both need the id set, since a null id throws
        // NullPointerException here.
        return id.equals(that.id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public boolean isExpired() {
        // Counts as expired only once the clock is strictly past the expiry instant, so at the
        // same millisecond it is still valid; expirationDate must be set first.
        return System.currentTimeMillis() > expirationDate.getTime();
    }
}
