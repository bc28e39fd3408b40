/*
 * Wraps a FileInfo in the form the web listing needs: name, length, a Date and a directory flag.
 * The three public comparators share DirectoriesFirst, which puts every directory before every
 * file. Only entries of the same kind fall through to the subclass's name, size or date key.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.Comparator;
import java.util.Date;

/** A file of a directory listing as the web client's view shows it; its comparators keep directories first. */
public class WebFileInfo {

    private final FileInfo info;

    public WebFileInfo(FileInfo info) {
        Assert.notNull(info);
        this.info = info;
    }

    public String getName() {
        return info.getName();
    }

    public long getLength() {
        return info.getLength();
    }

    /**
     * A new Date is built on each call, so a caller changing the returned object does not affect
     * the stored info.
     */
    public Date getDate() {
        return new Date(info.getModificationTime());
    }

    public boolean isDirectory() {
        return info.getType() == FileInfo.DIRECTORY;
    }

    /**
     * The Comparator is raw, so comparing anything that is not a WebFileInfo throws
     * ClassCastException.
     */
    private abstract static class DirectoriesFirst implements Comparator {
        public int compare(Object first, Object second) {
            WebFileInfo a = (WebFileInfo) first;
            WebFileInfo b = (WebFileInfo) second;
            // For example, a directory "z" against a file "a" returns -1, so the directory sorts
            // first whatever the key.
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return compareFiles(a, b);
        }

        protected abstract int compareFiles(WebFileInfo a, WebFileInfo b);
    }

    public static class FilenameComparator extends DirectoriesFirst {
        protected int compareFiles(WebFileInfo a, WebFileInfo b) {
            // Names are compared ignoring case, so "b.txt" sorts after "A.txt".
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }

    public static class FileSizeComparator extends DirectoriesFirst {
        protected int compareFiles(WebFileInfo a, WebFileInfo b) {
            // Using explicit comparisons, rather than returning a difference cast to int, avoids
            // an overflow when two lengths are far apart.
            return a.getLength() < b.getLength() ? -1 : a.getLength() > b.getLength() ? 1 : 0;
        }
    }

    public static class FileDateComparator extends DirectoriesFirst {
        protected int compareFiles(WebFileInfo a, WebFileInfo b) {
            // The raw modification times are compared directly, with no Date objects created.
            long x = a.info.getModificationTime();
            long y = b.info.getModificationTime();
            return x < y ? -1 : x > y ? 1 : 0;
        }
    }
}
