package com.elrorio.filetransfer;

import java.util.Date;

/**
 * Remote file entry.
 *
 */
public class FileTransferRemoteFile
{
    private String filename;
    private boolean directory;
    private long filesize;
    private boolean link;
    private String linkTarget;
    private Date fileDate;
    private boolean readable = true;
    private boolean writable = true;

    /**
     * Returns true if this remote file is a directory; otherwise false.
     *
     * @return Returns true if this remote file is a directory; otherwise false.
     */
    public boolean isDirectory()
    {
        return directory;
    }

    /**
     * Returns the filename of this remote file.
     *
     * @return The filename of this remote file.
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Returns the filesize of this remote file.
     *
     * @return The filesize of this remote file.
     */
    public long getFilesize()
    {
        return filesize;
    }

    /**
     * Returns true if this remote file is a link; otherwise false.
     *
     * @return Returns true if this remote file is a link; otherwise false.
     */
    public boolean isLink()
    {
        return link;
    }

    /**
     * Returns the link target this remote file is pointing to.
     *
     * @return Returns the link target this remote file is pointing to.
     */
    public String getLinkTarget()
    {
        return linkTarget;
    }

    /**
     * Returns true if this remote file is hidden; otherwise false.
     * <p/>
     * Note that the "hiddenness" of a file/directory is inferred at client side by checking for a leading dot in the file/directory: i.e.
     * a remote file whose name is ".file" will be considered hidden, a remote file whose name is "file" will not be considered hidden.
     *
     * @return Returns true if this remote file is hidden; otherwise false.
     */
    public boolean isHidden()
    {
        return filename.startsWith(".");
    }

    /**
     * Return true if this remote file can be read.
     *
     * @return true if this remote file can be read.
     */
    public boolean isReadable()
    {
        return readable;
    }

    /**
     * Sets whether this remote file can be read.
     *
     * @param readable true if the remote file can be read.
     */
    public void setReadable(boolean readable)
    {
        this.readable = readable;
    }

    /**
     * Returns true if this remote file can be written.
     *
     * @return true if this remote file can be written; otherwise false.
     */
    public boolean isWritable()
    {
        return writable;
    }

    /**
     * Sets whether this remote file can be written.
     *
     * @param writable true if this remote file can be written.
     */
    public void setWritable(boolean writable)
    {
        this.writable = writable;
    }

    /**
     * Sets whether this remote file is a directory.
     *
     * @param directory true if this remote file is a directory.
     */
    protected void setDirectory(boolean directory)
    {
        this.directory = directory;
    }

    /**
     * Sets the filename of this remote file.
     *
     * @param filename The filename of this remote file.
     */
    protected void setFilename(String filename)
    {
        this.filename = filename;
    }

    /**
     * Sets the filesize of this remote file.
     *
     * @param filesize The size of this remote file.
     */
    protected void setFilesize(long filesize)
    {
        this.filesize = filesize;
    }

    /**
     * Sets whether this remote file is a link.
     *
     * @param link true if this remote file is a link; otherwise false.
     */
    protected void setLink(boolean link)
    {
        this.link = link;
    }

    /**
     * Sets the link target for this remote file. Use this method to set the link target when this remote file is a link.
     *
     * @param linkTarget The link target for this remote file.
     */
    protected void setLinkTarget(String linkTarget)
    {
        this.linkTarget = linkTarget;
    }

    /**
     * Sets the datetime of this remote file.
     *
     * @param fileDate The datetime of this remote file.
     */
    protected void setFileDate(Date fileDate)
    {
        this.fileDate = fileDate;
    }

    /**
     * Returns the datetime of this remote file.
     *
     * @return The datetime of this remote file.
     */
    public Date getFileDate()
    {
        return fileDate;
    }
}
