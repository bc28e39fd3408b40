/*
 * Checks FileUtils.relativePath on paths inside a temporary folder, where nothing needs to exist
 * on disk.
 */
package com.elrorio.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Relative paths as the FTP transfers use them. */
public class FileUtilsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aFileInASiblingDirectoryStepsUpFirst() throws IOException {
        File root = dir.getRoot();
        assertEquals("c", FileUtils.relativePath(new File(root, "a"), new File(root, "a/c/x")));
        // The result is the directory of x relative to the base: a/c seen from a is c, and seen
        // from a/b it is ../c.
        assertEquals("../c", FileUtils.relativePath(new File(root, "a/b"), new File(root, "a/c/x")));
    }
}
