/*
 * Builds two temporary folders and checks Difference, Intersection and Finder with the file
 * predicates SameFileName and SameFileContent. Lists and arrays are both accepted as inputs. Where
 * more than one file is expected, results are compared as sets, since listFiles gives no fixed
 * order.
 */
package com.elrorio.util.a;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.SameFileContent;
import com.elrorio.util.SameFileName;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryDifferenceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** As FileUtils.compareDirectories splits two listings: names only in the first, names in both. */
    @Test
    public void listingsSplitByName() throws Exception {
        File one = tmp.newFolder("one");
        File two = tmp.newFolder("two");
        File a = file(one, "a.txt", "x");
        File b = file(one, "b.txt", "x");
        File sub = new File(one, "sub");
        sub.mkdir();
        // A.TXT differs from a.txt only in case and still pairs with it, while b.txt has no
        // partner.
        file(two, "A.TXT", "y");
        // A plain file named sub does not pair with the folder sub in the first listing, so sub
        // lands in the difference.
        file(two, "sub", "not a folder");
        List<?> first = Arrays.asList(one.listFiles());
        List<?> second = Arrays.asList(two.listFiles());
        BiPredicate sameName = new SameFileName();
        assertEquals(set(b, sub), set(new Difference(sameName).difference(first, second).toArray()));
        assertEquals(Collections.singletonList(a), new Intersection(sameName).intersection(first, second));
        // Arrays give the same intersection as lists.
        assertEquals(Collections.singletonList(a),
                new Intersection(sameName).intersection(new Object[] {a, b}, second.toArray()));
    }

    @Test
    public void sameContentNeedsEqualBytes() throws Exception {
        File one = tmp.newFolder("one");
        File two = tmp.newFolder("two");
        File same = file(one, "same", "abc");
        file(two, "same", "abc");
        File longer = file(one, "longer", "abc");
        file(two, "longer", "abcd");
        // same has a twin with equal bytes; longer's twin has an extra byte and other's differs in
        // its last byte, so both are expected in the difference.
        File other = file(one, "other", "abc");
        file(two, "other", "abd");
        List<?> diff = new Difference(new SameFileContent()).difference(
                new Object[] {same, longer, other}, two.listFiles());
        assertEquals(set(longer, other), set(diff.toArray()));
        // BoundPredicate fixes same as one side of SameFileContent; findAll over the second
        // listing finds exactly one file.
        assertEquals(1, new Finder(new BoundPredicate(same, new SameFileContent())).findAll(two.listFiles()).size());
    }

    private static File file(File dir, String name, String text) throws Exception {
        // Writes the text's bytes and returns the File, so the test can hold the object it later
        // expects back.
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
    }

    /**
     * Gives an order-free comparison, since listFiles order is not fixed.
     */
    private static java.util.Set<Object> set(Object... items) {
        return new java.util.HashSet<>(Arrays.asList(items));
    }
}
