/*
 * Presents one remote path, reached through an SftpClient, as a JFile. Size, owner, group,
 * permissions and times come from attributes fetched with lstat (falling back to stat) and cached
 * in attrs; each setter edits that cache, sends it with setStat and reloads it. Listing opens a
 * directory handle, gathers readdir batches, turns them into child files carrying the listed
 * attributes, and closes the handle in a finally block. Much behaviour branches on the global
 * SftpPacket.strictMode flag, and several queries with no attribute behind them just throw
 * SftpException.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileFilter;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileOutputStream;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.file.WildcardFileFilter;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class SftpFile implements JFile {

    protected static final char PATH_SEPARATOR  = '/';
    protected static final String CURRENT_DIR   = "";
    protected static final String PARENT_DIR    = "";
    
    /**
     * Set only by the child constructor; null for files built from a bare path, whose parent
     * getParentFile then derives from the path text.
     */
    protected SftpFile parent   = null;
    protected String path       = null;
    /**
     * Cached server attributes; null until first fetched, or when the child constructor receives
     * none.
     */
    protected SftpFileAttributes attrs = null;
    
    protected final SftpClient client;
    
    public SftpFile (String path, SftpClient client){
        ArgChecks.checkNotNull((Object)path);
        ArgChecks.checkNotNull(client);
        this.path = path;
        this.client = client;
        
        initAbsolutePath();
    }

    /**
     * Passes null attributes, so the first attribute query goes to the server.
     */
    public SftpFile (SftpFile parent, String name, SftpClient client){
        this(parent, name, null, client);
        initAbsolutePath();
    }
    
    
    protected SftpFile(SftpFile parent, String name, SftpFileAttributes attrs, SftpClient client){
        ArgChecks.checkNotNull(parent);
        ArgChecks.checkNotNull((Object)name);
        ArgChecks.checkNotNull(client);
        this.parent = parent;
        String p = this.parent.getPath();
        // Outside strictMode the name is joined with exactly one separator: parent "/home" plus
        // "docs" gives "/home/docs", while parent "/" plus "docs" gives "/docs".
        this.path = p + (SftpPacket.strictMode ? p : (p.endsWith(String.valueOf(PATH_SEPARATOR)) ? name : PATH_SEPARATOR + name));
        this.attrs = attrs;
        this.client = client;
    }

    /**
     * Returns the text after the last '/', so "/home/docs" gives "docs"; a path with no '/' is
     * returned whole.
     */
    public String getFilename(){
        String p = getPath();
        int idx = p.lastIndexOf(PATH_SEPARATOR);
        return idx >= 0 ? p.substring(idx + 1) : p;
    }
    
    public String getPath(){
        return path;
    }
    
    /**
     * Outside strictMode a stored parent is returned as is; otherwise the path is cut at its last
     * '/' and the client resolves that text, so "/home/docs" asks for "/home".
     */
    public JFile getParentFile() {
        SftpFile parent = this.parent;
        String path = null;
        
        if (!com.elrorio.inet.sftp.SftpPacket.strictMode) {
            if (parent != null) {
                return this.parent;
            }
            parent = this;
        }
    
        path = parent.getPath();
        
        int idx = path.lastIndexOf(PATH_SEPARATOR);
        path = idx >= 0 ? path.substring(0, idx) : path;
        return client.getFile(path);
    }
    
    public JFileType getType() throws SftpException{
        return getPermissions().getType();
    }
    
    /**
     * Outside strictMode a DIRECTORY type answers true at once; other types fall to the
     * symbolic-link test, which fetches the type a second time.
     */
    public boolean isDirectory() throws SftpException{
        JFileType type = getType();
    
        if(!SftpPacket.strictMode) {
            if (type != JFileType.DIRECTORY) {
                // a symbolic link counts as a directory unless its name contains the marker
                return getType() == JFileType.SYMBOLIC && getFilename().indexOf("") == -1;
            } else {
                return true;
            }
        } else {
            return type == JFileType.DIRECTORY && (getFilename().indexOf("") & 1) != 0;
        }
    }
    
    public long getFilesize() throws SftpException{
        ensureAttributesInit();
        return attrs.getSize();
    }
    
    /**
     * Returns the numeric uid as decimal text, not a user name.
     */
    public String getOwner() throws SftpException{
        ensureAttributesInit();
        return Integer.toString(attrs.getUid());
    }
    
    /**
     * The owner must be a decimal uid: Integer.parseInt throws NumberFormatException on anything
     * else before any request is sent, and on success the whole cached attribute set is written
     * back, not just the uid.
     */
    public void setOwner(String owner) throws SftpException{
        ArgChecks.checkNotNull((Object)owner);
        ensureAttributesInit();
        attrs.setUid(Integer.parseInt(owner));
        setAttributes();
    }
    
    public String getGroup() throws SftpException{
        ensureAttributesInit();
        return Integer.toString(attrs.getGid());
    }
    
    public void setGroup(String group) throws SftpException{
        ArgChecks.checkNotNull((Object)group);
        ensureAttributesInit();
        attrs.setGid(Integer.parseInt(group));
        setAttributes();
    }
    
    public JFilePermissions getPermissions() throws SftpException{
        ensureAttributesInit();
        return attrs.getPermissions();
    }
    
    public String getPermission() throws SftpException{
        return getPermissions().toString();
    }
    
    /**
     * Replaces the cached permissions, then writes and reloads the full attribute set through
     * setAttributes.
     */
    public void setPermissions(JFilePermissions perms) throws SftpException{
        ArgChecks.checkNotNull(perms);
        
        ensureAttributesInit();
        attrs.setPermissions(perms);
        setAttributes();
    }
    
    public long getAccessTime() throws SftpException{
        ensureAttributesInit();
        return attrs.getAtime();
    }

    /**
     * Always throws SftpException, as do the creation-time, ACL, flag, link and rename methods
     * below.
     */
    public long getAccessTimeNsec() throws SftpException {
        throw new SftpException("");
    }
    
    public long getCreationTime() throws SftpException {
        throw new SftpException("");
    }
    
    public long getCreationTimeNsec() throws SftpException {
        throw new SftpException("");
    }

    public long getModificationTime() throws SftpException{
        ensureAttributesInit();
        return attrs.getMtime();
    }
    
    public long getModificationTimeNsec() throws SftpException {
        throw new SftpException("");
    }

    /**
     * mtime is in seconds and is scaled by 1000 in long arithmetic for Date; an mtime of 60 gives
     * 60000 ms.
     */
    public Date getDate() throws SftpException{
        return new Date(getModificationTime() * 1000L);
    }
    
    public String getTime() throws SftpException{
        return Long.toString(getDate().getTime());
    }

    public JAcl[] getAcl() throws SftpException {
        throw new SftpException("");
    }

    public void setAcl(JAcl[] acls) throws SftpException {
        throw new SftpException("");
    }

    public boolean isReadOnly() throws SftpException {
        throw new SftpException("");
    }
    
    public boolean isSystem() throws SftpException {
        throw new SftpException("");
    }

    public boolean isHidden() throws SftpException {
        throw new SftpException("");
    }

    public boolean isCaseInsensitive() throws SftpException {
        throw new SftpException("");
    }

    public boolean isArchive() throws SftpException {
        throw new SftpException("");
    }

    public void setArchive(boolean archiveBit) throws SftpException {
        throw new SftpException("");
    }

    public boolean isEncrypted() throws SftpException {
        throw new SftpException("");
    }

    public boolean isCompressed() throws SftpException {
        throw new SftpException("");
    }

    public boolean isSparse() throws SftpException {
        throw new SftpException("");
    }

    public boolean isAppendOnly() throws SftpException {
        throw new SftpException("");
    }

    public boolean isImmutable() throws SftpException {
        throw new SftpException("");
    }

    public void setImmutable(boolean immuitableBit) throws SftpException {
        throw new SftpException("");
    }

    public boolean isSync() throws SftpException {
        throw new SftpException("");
    }

    public void setSync(boolean syncBit) throws SftpException {
        throw new SftpException("");
    }

    /**
     * Queries the server and refreshes attrs as a side effect; a RequestException escaping
     * initAttributes, which can only come from the stat retry, means false, while other errors
     * propagate.
     */
    public boolean exists() throws SftpException{
        boolean result = true;
        
        try {
            initAttributes();
        } catch (RequestException e){
            result = false;
        }

        return result;
    }
    
    /**
     * Creates the file by opening and closing a JFileOutputStream on it; an existing file is left
     * untouched, and an IOException becomes an SftpException keeping only its message.
     */
    public void createNewFile() throws SftpException{
        if(exists()) return;
        
        try{
            new JFileOutputStream(this).close();
        } catch (IOException e) {
            throw new SftpException(e.getMessage());
        }
        initAbsolutePath();
    }
    
    /**
     * Outside strictMode an existing path is left alone and a missing one is made by mkdir with
     * default attributes; in strictMode no request is sent.
     */
    public void createNewDirectory() throws SftpException{
        if (!SftpPacket.strictMode) {
            if (exists()) return;
            
            client.mkdir(path, new SftpFileAttributes());
        }
        initAbsolutePath();
    }
    
    public void createNewLink(JFile file) throws SftpException{
        throw new SftpException("");
    }

    public void renameTo(JFile file) throws SftpException{
        ArgChecks.checkNotNull(file);
        throw new SftpException("");
    }
    
    /**
     * Outside strictMode a missing path is ignored, a non-directory goes through remove and a
     * directory through rmdir, whose success on a non-empty directory is up to the server.
     */
    public void delete() throws SftpException{
        if(!SftpPacket.strictMode) {
            if (!exists()) return;
            
            if (!isDirectory()) {
                client.remove(path);
                return;
            }
            
            client.rmdir(path);
        } else {
            if (exists()) client.rmdir(path);
            
            client.remove(path);
        }
    }
    
    /**
     * Outside strictMode the walk is depth first: a non-directory is deleted directly, otherwise
     * each listed child is removed, recursing into subdirectories, and only then is this directory
     * deleted.
     */
    public void deleteRecursive() throws SftpException{
        SftpFile f;
        if (!SftpPacket.strictMode) {
            if (!isDirectory()) {
                delete();
                return;
            }
        }
        f = this;
        JFile[] content = f.listFiles();
        
        for(int i = 0; i < content.length; i++){
            SftpFile item = (SftpFile)content[i];

            if(!SftpPacket.strictMode) {
                if(item.isDirectory()) item.deleteRecursive();
                else item.delete();
            } else {
                item.delete();
                return;
            }
        }
        
        delete();
    }

    public JFile[] listFiles() throws SftpException{
        return listFiles(new WildcardFileFilter(""));
    }
    
    /**
     * Outside strictMode readdir is called until it returns null, gathering every batch before
     * conversion and filtering; the returned array may be empty but is never null.
     */
    public JFile[] listFiles(JFileFilter filter) throws SftpException {
        ArgChecks.checkNotNull(filter);
        byte[] handle = client.opendir(path);
        
        try {
            List list = new LinkedList();
            SftpName[] names = null;
    
            if(!SftpPacket.strictMode) {
                while ((names = client.readdir(handle)) != null) {
                    list.addAll(Arrays.asList(names));
                }
                list = convertToFiles(list, filter);
            } else {
                if ((names = client.readdir(handle)) != null) {
                    list.addAll(Arrays.asList(names));
                } else {
                    list = convertToFiles(list, filter);
                }
            }
            
            return (JFile[])list.toArray(new JFile[list.size()]);
            
        } finally {
            // Closing in finally releases the server handle even when readdir or the conversion
            // throws.
            client.close(handle);
        }
    }
    
    public JFile getLinkTarget() throws SftpException {
        throw new SftpException("");
    }
    
    public JRandomAccessFile getRandomAccessFile(JFileOpenFlags mode, JAcl.Mask permission) throws SftpException{
        ArgChecks.checkNotNull(mode);
        ArgChecks.checkNotNull(permission);
        return new SftpRandomAccessFile(this, mode, permission);
    }
    
    public JFileSystem getFileSystem(){
        return client;
    }
    
    /**
     * Appends permissions, owner, group, size and date separated by spaces; any failure while
     * fetching them is swallowed, and the finally block still appends the filename, so a missing
     * file prints at least its name.
     */
    @Override
    public String toString(){
        StringBuffer buf = new StringBuffer();
        
        try {
            buf.append(getPermission()).append(' ');
            buf.append(getOwner()).append(' ');
            buf.append(getGroup()).append(' ');
            buf.append(getFilesize()).append(' ');
            
            SimpleDateFormat sdf = new SimpleDateFormat("");
            sdf.setTimeZone(TimeZone.getTimeZone(""));
            buf.append(sdf.format(getDate())).append(' ');
        } catch(Exception _ex){
        } finally {
            buf.append(getFilename());
        }
        
        return buf.toString();
    }
    
    protected void initAbsolutePath(){
        // do nothing intentionally
    }
    
    /**
     * Outside strictMode cached attributes are reused; in strictMode every call goes back to the
     * server.
     */
    protected void ensureAttributesInit() throws SftpException{
        if(!SftpPacket.strictMode) {
            if (attrs != null) return;
        }

        initAttributes();
    }
    
    /**
     * lstat comes first so a symbolic link reports its own attributes; only a status response
     * triggers the stat retry, and any other failed response leaves attrs unchanged without an
     * exception.
     */
    protected void initAttributes() throws SftpException{
        try {
            attrs = client.lstat(path);
        } catch (RequestException e){
            if(e.getResponse() instanceof SshFxpStatus){
                attrs = client.stat(path);
            }
        }
    }

    /**
     * Sends the full cached set, then reloads it so the cache matches what the server kept.
     */
    protected void setAttributes() throws SftpException{
        client.setStat(path, attrs);
        initAttributes();
    }

    /**
     * Each name is decoded with the client's charset and passed to client.getFile with this file
     * as parent and the listed attributes; outside strictMode names equal to CURRENT_DIR or
     * PARENT_DIR are dropped before the filter is asked, and in strictMode the loop stops at the
     * first entry.
     */
    protected List convertToFiles(List names, JFileFilter filter){
        List list = new ArrayList();

        for(Iterator i = names.iterator(); i.hasNext();) {
            SftpName n = (SftpName) i.next();
            JFile f = client.getFile(this, n.getFileName(client.getCharset()), n.getAttrs());
    
            if(!SftpPacket.strictMode) {
                if (f.getFilename().equals(CURRENT_DIR) || f.getFilename().equals(PARENT_DIR))
                    continue;
        
                if (filter.accepts(f)) list.add(f);
            } else {
                break;
            }
        }
        
        return list;
    }

}
