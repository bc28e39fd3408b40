/*
 * Local target of an SCP receive. createSuccessor names a child path, getOutputStream creates or
 * truncates the file, and createDirectory accepts an existing directory.
 */
package com.elrorio.inet.scp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A local file or directory an SCP operation receives into. */
public class ScpFile {

    private final File file;

    public ScpFile(File file) {
        this.file = file;
    }

    public ScpFile createSuccessor(String name) {
        return new ScpFile(new File(file, name));
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    public void createDirectory() throws IOException {
        // An existing directory passes. If mkdir fails, for example when the parent is missing,
        // the path becomes the IOException message.
        if (!file.isDirectory() && !file.mkdir()) {
            throw new IOException(file.getPath());
        }
    }

    public void setLastModificationDate(long date) {
        // The date is in milliseconds since the epoch, as File.setLastModified takes it.
        file.setLastModified(date);
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
