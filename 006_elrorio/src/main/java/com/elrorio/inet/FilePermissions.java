/*
 * Holds one yes/no flag per RFC 3659 perm letter, each with a getter and a setter; every flag
 * starts false, so a new instance grants nothing.
 */
package com.elrorio.inet;

/**
 * The "perm" fact of an FTP machine listing (RFC 3659 MLST/MLSD): which operations the client may
 * apply to the entry (a c d e f l m p r w).
 */
public final class FilePermissions {

    /**
     * Letter a: data may be appended to the file.
     */
    private boolean append;

    public boolean canAppend() {
        return append;
    }

    public void setAppend(boolean allowed) {
        this.append = allowed;
    }

    /**
     * Letter c: entries may be created in the directory.
     */
    private boolean create;

    public boolean canCreate() {
        return create;
    }

    public void setCreate(boolean allowed) {
        this.create = allowed;
    }

    /**
     * Letter d: the entry may be deleted.
     */
    private boolean delete;

    public boolean canDelete() {
        return delete;
    }

    public void setDelete(boolean allowed) {
        this.delete = allowed;
    }

    /**
     * Letter e: the directory may be entered.
     */
    private boolean enter;

    public boolean canEnter() {
        return enter;
    }

    public void setEnter(boolean allowed) {
        this.enter = allowed;
    }

    /**
     * Letter f: the entry may be renamed.
     */
    private boolean rename;

    public boolean canRename() {
        return rename;
    }

    public void setRename(boolean allowed) {
        this.rename = allowed;
    }

    /**
     * Letter l: the directory may be listed.
     */
    private boolean list;

    public boolean canList() {
        return list;
    }

    public void setList(boolean allowed) {
        this.list = allowed;
    }

    /**
     * Letter m: subdirectories may be made.
     */
    private boolean makeDir;

    public boolean canMakeDir() {
        return makeDir;
    }

    public void setMakeDir(boolean allowed) {
        this.makeDir = allowed;
    }

    /**
     * Letter p: the directory's contents may be purged.
     */
    private boolean purge;

    public boolean canPurge() {
        return purge;
    }

    public void setPurge(boolean allowed) {
        this.purge = allowed;
    }

    /**
     * Letter r: the file may be retrieved.
     */
    private boolean read;

    public boolean canRead() {
        return read;
    }

    public void setRead(boolean allowed) {
        this.read = allowed;
    }

    /**
     * Letter w: the file may be stored.
     */
    private boolean write;

    public boolean canWrite() {
        return write;
    }

    public void setWrite(boolean allowed) {
        this.write = allowed;
    }
}
