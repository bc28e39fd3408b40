/*
 * Checks that enumerating a directory path that does not exist yields no elements rather than
 * failing.
 */
package com.elrorio.util;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The local directory listing behind Ftp.getLocalDirListing. */
public class FileEnumeratorTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aMissingDirectoryListsNothing() {
        // The path sits inside the temporary folder but is never created.
        File missing = new File(dir.getRoot(), "missing");
        assertFalse(new FileEnumerator(missing.getPath(), "*", false, true, false).hasMoreElements());
    }
}
