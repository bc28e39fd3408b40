package com.elrorio.filetransfer;

import java.util.Date;

public class FileTransferRemoteFile {

    private String filename;
    private String linkTarget;
    private boolean directory;
    private boolean link;
    private long filesize;
    private Date fileDate;
    private boolean readable;
    private boolean writable;
    private boolean isYearSet;

    /**
     * This is a simple constructor with the most common properties.
     * @param filename The name of the file.
     * @param linkTarget The name of the file that this file is linked to.
     * @param directory Set to true if this file is a directory.
     * @param link Is this a link?
     * @param filesize The size of the file in bytes.
     * @param fileDate The date associated with the file.
     * @param readable Set to true if this file is readable.
     * @param writable Set to true if this file is writable.
     */
    public FileTransferRemoteFile(String filename, String linkTarget, boolean directory, boolean link, long filesize, Date fileDate, boolean readable, boolean writable) {
        this.filename = filename;
        this.linkTarget = linkTarget;
        this.directory = directory;
        this.link = link;
        this.filesize = filesize;
        this.fileDate = fileDate;
        this.readable = readable;
        this.writable = writable;
    }

    /**
     * This is a simple constructor with the most common properties.
     * @param filename The name of the file.
     * @param linkTarget The name of the file that this file is linked to.
     * @param directory Set to true if this file is a directory.
     * @param link Is this a link?
     * @param filesize The size of the file in bytes.
     * @param fileDate The date associated with the file.
     * @param readable Set to true if this file is readable.
     * @param writable Set to true if this file is writable.
     * @param isYearSet Set to true if the year of the file date is known.
     */
    public FileTransferRemoteFile(String filename, String linkTarget, boolean directory, boolean link, long filesize, Date fileDate, boolean readable, boolean writable, boolean isYearSet) {
        this.filename = filename;
        this.linkTarget = linkTarget;
        this.directory = directory;
        this.link = link;
        this.filesize = filesize;
        this.fileDate = fileDate;
        this.readable = readable;
        this.writable = writable;
	    this.isYearSet = isYearSet;        
    }    
    
    /**
     * Construct a new FileTransferRemoteFile that is empty.
     */
    public FileTransferRemoteFile() {
        readable = true;
        writable = true;
    }

	/**
	 * Returns whether the year of the modification time is set.
	 * @return true if the year is set.
	 */
	public boolean getIsYearSet() {
		return isYearSet;
	}

	/**
	 * Sets whether the year of the modification time is set.
	 * @param isYearSet true if the year is set.
	 */
	public void setIsYearSet(boolean isYearSet) {
		this.isYearSet = isYearSet;
	}	
	
    /**
     * Determines if this file is a directory.
     * @return True if file is a directory.
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * Gets the name of the file.
     * @return The filename.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Gets the number of bytes in this file.
     * @return The filesize.
     */
    public long getFilesize() {
        return filesize;
    }

    /**
     * Get if this file is a soft link.
     * @return <code>true</code> if this file is a link.
     */
    public boolean isLink() {
        return link;
    }

    /**
     * Gets the name of the file this file links to, if it is a link.
     * @return The link target.
     */
    public String getLinkTarget() {
        return linkTarget;
    }

    /**
     * Returns whether or not this file is hidden, i.e. its name starts with a dot.
     *
     * @return true if the file is a hidden file, false if it is not.
     */
    public boolean isHidden() {
        return filename.startsWith(".");
    }

    /**
     * Returns whether or not this file is readable. <br>
     *
     * @return true if the file is readable, false if it is not.
     */
    public boolean isReadable() {
        return readable;
    }

    /**
     * Sets whether or not this file is readable. <br>
     *
     * @param readable true if the file is readable, false otherwise.
     */
    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    /**
     * Returns whether or not this file is writable. <br>
     *
     * @return true if the file is writable, false if it is not.
     */
    public boolean isWritable() {
        return writable;
    }

    /**
     * Sets whether or not this file is writable. <br>
     *
     * @param writable true if the file is writable, false otherwise.
     */
    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    protected void setDirectory(boolean directory) {
        this.directory = directory;
    }

    protected void setFilename(String filename) {
        this.filename = filename;
    }

    protected void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    protected void setLink(boolean link) {
        this.link = link;
    }

    protected void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }
    
    protected void setFileDate(Date fileDate) {
        this.fileDate = fileDate;
    }
    
    public Date getFileDate() {
        return fileDate;
    }
}
