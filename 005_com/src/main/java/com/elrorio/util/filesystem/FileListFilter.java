/*
 * Adapts a FileFilter into a Transformer whose list method turns a directory into the collection
 * of its entries that the filter accepts, via FileUtils.listFiltered.
 */
package com.elrorio.util.filesystem;

import com.elrorio.util.FileUtils;
import com.elrorio.util.function.Transformer;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

public class FileListFilter extends Transformer<File, Collection<File>> {

    private final FileFilter filter;

    public FileListFilter(FileFilter filter) {
        this.filter = filter;
    }

    @Override
    public Collection<File> list(File dir) {
        return FileUtils.listFiltered(dir, filter);
    }
}
