/*
 * Adapts a FileFilter into a Function that maps a file to the collection FileUtils.listFiles
 * returns for it under that filter.
 */
package com.elrorio.util.file;

import com.elrorio.util.FileUtils;
import com.elrorio.util.functional.Function;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

public class FileCollector extends Function<File, Collection<File>> {
    private final FileFilter filter;

    public FileCollector(FileFilter filter) {
        this.filter = filter;
    }

    @Override
    public Collection<File> apply(File file) {
        return FileUtils.listFiles(file, filter);
    }
}
