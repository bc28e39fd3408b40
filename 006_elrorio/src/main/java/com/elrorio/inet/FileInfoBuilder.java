package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The facts of one entry of an FTP machine listing (RFC 3659), as PolicyBuilder formats and parses
 * them: size, dates, type (TaggedString), unique name, permissions, and further facts by name.
 * A fact left null is not listed.
 */
public final class FileInfoBuilder {

    private final String fileName;
    /**
     * Insertion order is kept, so extra facts come out in the order set. Setting a name again
     * replaces its value but keeps its place.
     */
    private final Map extras = new LinkedHashMap();

    public FileInfoBuilder(String fileName) {
        // Only the file name is required; every other fact may stay null.
        Assert.notNull(fileName);
        this.fileName = fileName;
    }

    /** The path name the facts describe. */
    public String getFileName() {
        return fileName;
    }

    /** Facts not known by name: fact name to value. */
    public Map getExtras() {
        // The map itself, not a copy: changes through it show in this builder.
        return extras;
    }

    public void setExtra(String name, String value) {
        extras.put(name, value);
    }

    private Long length;

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    private java.util.Date date;

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    private java.util.Date lastModified;

    public java.util.Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(java.util.Date lastModified) {
        this.lastModified = lastModified;
    }

    private TaggedString cookie;

    public TaggedString getCookie() {
        return cookie;
    }

    public void setCookie(TaggedString cookie) {
        this.cookie = cookie;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private FilePermissions permissions;

    public FilePermissions getPermissions() {
        return permissions;
    }

    public void setPermissions(FilePermissions permissions) {
        this.permissions = permissions;
    }

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private String referer;

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    private String owner;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
