/*
 * Keeps a two-file predicate, supplied at construction, as the comparison used when listing files.
 */
package com.elrorio.util.file;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.function.BinaryPredicate;

import java.io.File;
import java.util.List;

public class FileLister {
    private final BinaryPredicate<File, File> comparator;

    public FileLister(BinaryPredicate<File, File> comparator) {
        // Checking before the assignment means no instance ever holds a null comparator.
        ArgChecks.checkNotNull(comparator);

        this.comparator = comparator;
    }

    public List<File> list(File whereTo, File lookFor) {
        return null;
    }
}
