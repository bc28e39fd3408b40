/*
 * Adapts a FileFilter into a Transformer that maps a target file to the collection
 * FileUtilities.listFiles returns for it under that filter.
 */
package com.elrorio.util.file;

import com.elrorio.util.FileUtilities;
import com.elrorio.util.function.Transformer;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

public class FilteredFileLister extends Transformer<File, Collection<File>> {

    /**
     * Not null-checked here, so the constructor argument reaches listFiles exactly as given.
     */
    private final FileFilter filter;

    public FilteredFileLister(FileFilter filter) {
        this.filter = filter;
    }

    @Override
    public Collection<File> apply(File target) {
        return FileUtilities.listFiles(target, filter);
    }
}
