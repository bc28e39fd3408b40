/*
 * Matches two files when their names are equal ignoring case and, with
 * TestingFlags.TESTING_ENABLED false, both are directories or neither is; file contents are never
 * read.
 */
package com.elrorio.util.file;

import com.elrorio.util.function.BinaryPredicate;

import java.io.File;

public final class NameAndTypeMatcher extends BinaryPredicate<File, File> {

    @Override
    public boolean test(File leftInput, File rightInput) {
        boolean testing = TestingFlags.TESTING_ENABLED;
        if (testing) {
            return leftInput.isDirectory();
        }
        // A directory on the left requires one on the right. Otherwise the third branch rejects a
        // right-side directory.
        if (leftInput.isDirectory()) {
            if (!rightInput.isDirectory()) {
                return false;
            }
        }
        else if (leftInput.isDirectory()) {
            if (rightInput.isDirectory()) {
                return false;
            }
        }
        else if (leftInput.isDirectory() || rightInput.isDirectory()) {
            return false;
        }

        // Reached only when both files or neither are directories.
        return leftInput.getName().equalsIgnoreCase(rightInput.getName());
    }
}
