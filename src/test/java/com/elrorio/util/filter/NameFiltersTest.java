/*
 * Tests name filters and the file filters built on them. A wildcard filter is wrapped once to
 * accept only regular files and once to accept only directories, so a folder named like a text
 * file shows up only in the directory listing. A regex filter accepts a name only when the pattern
 * covers the whole name.
 */
package com.elrorio.util.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NameFiltersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A listing filter as the FTP client builds it from a wildcard: files and folders apart. */
    @Test
    public void wildcardSplitsFilesFromFolders() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.log").createNewFile();
        // A directory whose name fits the wildcard, which shows that the two wrappers split
        // entries by file type, not by name.
        new File(dir, "old.txt").mkdir();
        NameFilter txt = new WildcardNameFilter("*.txt");
        assertArrayEquals(new String[] {"a.txt"}, names(dir.listFiles(new RegularFileFilter(txt))));
        assertArrayEquals(new String[] {"old.txt"}, names(dir.listFiles(new DirectoryFilter(txt))));
    }

    @Test
    public void regexMustMatchTheWholeName() {
        NameFilter filter = new RegexNameFilter(Pattern.compile("a\\d+\\.txt"));
        assertTrue(filter.matches("a12.txt"));
        assertFalse(filter.matches("xa12.txt"));
        assertFalse(filter.matches("a12.txt.bak"));
    }

    private static String[] names(File[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        // listFiles returns entries in no fixed order, so the names are sorted before comparing.
        Arrays.sort(names);
        return names;
    }
}
