/*
 * Holds one parsed directory-listing entry: name, size, ownership, permission text, date and time
 * strings and link details, plus the raw line it came from. An entry is built either with the
 * short constructor and then the setters, or with one of the full constructors. toString gives
 * back the raw line.
 */
package com.elrorio.inet.ftp;

/**
 * One entry of a server's directory listing, as read by an {@link FtpFileParser}. Date and time
 * stay in the text form of the listing; the parser that made the entry turns them into a Date.
 */
public class FtpFile {

    private String filename;
    private long filesize;
    private String owner;
    private String group;
    /**
     * Kept as the listing's text, not as separate flags.
     */
    private String permission;
    private String date;
    private String time;
    private boolean directory;
    private boolean link;
    private String linkTarget;
    private int linkCount;
    /**
     * The only final field: the name and every other fact can be changed by setters, but the raw
     * line stays as given.
     */
    private final String line;
    /**
     * Set only through the longest constructor; the shorter full constructor passes false.
     */
    private boolean yearSet;
    private FtpFileParser parser;

    /**
     * Leaves size at 0, both flags false, link count 0 and the other texts null until setters fill
     * them.
     */
    public FtpFile(String filename, String line, FtpFileParser parser) {
        this.filename = filename;
        this.line = line;
        this.parser = parser;
    }

    public FtpFile(String filename, long filesize, String owner, String group, String permission, String date,
                   String time, boolean directory, boolean link, String linkTarget, int linkCount, String line,
                   boolean yearSet) {
        this.filename = filename;
        this.filesize = filesize;
        this.owner = owner;
        this.group = group;
        this.permission = permission;
        this.date = date;
        this.time = time;
        this.directory = directory;
        this.link = link;
        this.linkTarget = linkTarget;
        this.linkCount = linkCount;
        this.line = line;
        this.yearSet = yearSet;
    }

    public FtpFile(String filename, long filesize, String owner, String group, String permission, String date,
                   String time, boolean directory, boolean link, String linkTarget, int linkCount, String line) {
        this(filename, filesize, owner, group, permission, date, time, directory, link, linkTarget, linkCount,
                line, false);
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    /**
     * Takes the size as the listing shows it; text that is no number leaves the size unchanged.
     */
    public void setFilesize(String filesize) {
        // The text is trimmed first, so " 1024 " gives 1024 while "<DIR>" or "1,024" leave the old
        // size; null text throws NullPointerException from trim, which this catch does not take.
        try {
            this.filesize = Long.parseLong(filesize.trim());
        } catch (NumberFormatException e) {
            // not a size
        }
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isLink() {
        return link;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    /**
     * Neither full constructor sets a parser, so this attaches one afterwards.
     */
    public void setFtpFileParser(FtpFileParser parser) {
        this.parser = parser;
    }

    /**
     * The listing line the entry was read from.
     */
    @Override
    public String toString() {
        return line;
    }
}
