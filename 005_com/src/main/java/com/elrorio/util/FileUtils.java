/*
 * Static helpers for creating, copying, moving, sizing, comparing, listing and deleting files and
 * directory trees, plus relative-path building and reading the tail of a file. Most tree
 * operations recurse through File.listFiles and treat a null listing as a plain file or an
 * unreadable directory. The static initializer first unmasks the private strings table, which
 * supplies exception messages, a format string, a regex and lookup values, and then builds the
 * shared public filters. Methods named Quietly swallow every exception.
 */
package com.elrorio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class FileUtils {

    public static final FileFilter fileFilter;
    public static final FilenameFilter nameFilter;
    public static final FileFilter directoryFilter;
    public static final FilenameFilter directoryNameFilter;
    public static final DirectoryStream.Filter<Path> pathFilter;

    /**
     * Wraps the checked exception from getCanonicalFile, or any other exception, in an unchecked
     * IllegalArgumentException that keeps the original as its cause.
     */
    public static File canonicalize(File file) {
        try {
            return file.getCanonicalFile();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static File ensureDirectory(String string) throws IOException {
        return ensureDirectory(new File(string));
    }

    /**
     * Returns the same File whether or not it already existed; Files.createDirectories also
     * creates missing parents and fails if the path exists as a non-directory.
     */
    public static File ensureDirectory(File file) throws IOException {
        if (!file.isDirectory()) {
            Files.createDirectories(file.toPath());
        }
        return file;
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete refuses a
     * non-empty directory. The result reflects only the top-level delete, and child failures are
     * ignored.
     */
    public static boolean deleteTree(File file, boolean recursive) {
        boolean ok;
        ArgChecks.checkNotNull(file);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0 && recursive) {
                for (File child : children) {
                    deleteTree(child, true);
                }
            }
        }
        ok = file.delete();
        return ok;
    }

    /**
     * Failures such as a non-empty directory propagate as IOException; a missing path is not an
     * error.
     */
    public static void deleteIfPresent(File file) throws IOException {
        Files.deleteIfExists(file.toPath());
    }

    public static void deleteQuietly(File file) {
        deleteQuietly(file.toPath());
    }

    /**
     * Every exception is swallowed, so the path may still exist afterwards.
     */
    public static void deleteQuietly(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Walks the whole tree with a NameDeletingVisitor built from the regex; any exception,
     * including a missing start path, ends the walk silently.
     */
    public static void deleteMatching(Path path, String regex) {
        try {
            Files.walkFileTree(path, new NameDeletingVisitor(regex));
        } catch (Exception e) {
            // ignore
        }
    }

    public static void setModifiedTime(File file, long time) throws IOException {
        if (!file.setLastModified(time)) {
            throw new IOException(strings[3]);
        }
    }

    public static void setModifiedTimeQuietly(File file, long time) {
        try {
            setModifiedTime(file, time);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns 0 for a missing path or a non-directory; otherwise it counts only direct entries
     * accepted by the filter, and the stream is closed even if iteration fails.
     */
    public static int countEntries(final Path path, DirectoryStream.Filter<? super Path> filter) throws IOException {

        if (!Files.isDirectory(path)) {
            return 0;
        }
        int entries = 0;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(path, filter)) {
            for (final Path entry : stream) {
                entries++;
            }
            return entries;
        }
    }

    /**
     * The destination is created before the source is listed. Regular files are copied through
     * IoUtils.copy and directories are copied recursively; entries that are neither are skipped.
     */
    public static void copyDirectory(File src, File dst) throws IOException {
        ensureDirectory(dst);

        File[] files = src.listFiles();
        if (files != null) {
            for (File file : files) {
                File destinationFile = new File(dst, file.getName());
                if (file.isFile()) {
                    IoUtils.copy(file, destinationFile);
                } else if (file.isDirectory()) {
                    copyDirectory(file, destinationFile);
                }
            }
        } else {
            throw new IOException(strings[6]);
        }
    }

    /**
     * renameTo reports failure only as false, so that result becomes an IOException naming both
     * paths.
     */
    public static void moveFile(File src, File dst) throws IOException {
        if (!src.renameTo(dst)) {
            throw new IOException(String.format(strings[5], src, dst));
        }
    }

    /**
     * An entry whose name matches exactly is deleted with its whole subtree and is not searched
     * further, while non-matching directories are searched recursively.
     */
    public static void deleteByName(String name, File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            if (files.length != 0) {
                for (File file : files) {
                    if (file.getName().equals(name)) {
                        deleteTree(file, true);
                    } else if (file.isDirectory()) {
                        deleteByName(name, file);
                    }
                }
            }
        }
    }

    public static void deleteContents(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            if (files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteTree(files[i], true);
                }
            }
        }
    }

    /**
     * Reads one byte at a time backwards from the end of the file, so the marker appears reversed
     * in the buffer; for marker END and a file ending in xEND, D, N and E are appended and the
     * buffer ends with DNE. After max + 1 marker hits, or at the file start, the buffer is
     * reversed back into file order.
     */
    public static byte[] readBeforeMarker(String fileName, int max, byte[] marker) throws IOException {
        ByteArrayBuilder bb;
        byte[] reversed;
        long pos;
        RandomAccessFile raf = new RandomAccessFile(fileName, "");
        try {
            bb = new ByteArrayBuilder(max * 70);
            String aString = new String(marker, Charset.defaultCharset());
            String rev = new StringBuffer(aString).reverse().toString();
            reversed = rev.getBytes(Charset.defaultCharset());
            pos = raf.length() - 1;
            // Read backwards until the reversed marker has been seen max + 1 times or the file start is reached
            while (max >= 0 && pos >= 0) {
                // The inner loop stops at a marker match or after position 0, so each outer pass
                // consumes one marker occurrence.
                do {
                    raf.seek(pos);
                    bb.append((byte) raf.read());
                    pos--;
                } while (!bb.endsWith(reversed) && pos >= 0);
                max--;
            }
            bb.reverse();
            if (bb.startsWith(marker)) {
                bb.copyRange(0, marker.length);
            }
            return bb.toByteArray();
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }

    /**
     * When listFiles returns null, as it does for a plain file, the length of the path itself is
     * returned. Without recursion, subdirectories add nothing.
     */
    public static long directorySize(File directory, boolean recursive) {
        long size;
        File[] children = directory.listFiles();
        if (children == null) {
            return directory.length();
        }
        size = 0;
        for (File child : children) {
            if (child.isFile()) {
                size += child.length();
            } else if (recursive) {
                size += directorySize(child, true);
            }
        }
        return size;
    }

    /**
     * Returns the number of leading bytes that match, which is the offset of the first difference,
     * or -1 for identical files, and 0 if either side is a directory. For abc against abd the
     * result is 2; for ab against abc it is also 2, because the lengths differ.
     */
    public static long compareFiles(File file1, File file2) throws IOException {
        int c;
        int d;
        long differenceOffset;
        if (file1.isDirectory()) {
            return 0;
        }
        if (file2.isDirectory()) {
            return 0;
        }
        try (InputStream file1Is = Files.newInputStream(file1.toPath());
             InputStream file2Is = Files.newInputStream(file2.toPath())) {
            BufferedInputStream new1 =
                    new BufferedInputStream(file1Is);
            BufferedInputStream new2 =
                    new BufferedInputStream(file2Is);

            differenceOffset = 0;
            // Because of short-circuiting, file2 is not read once file1 ends, and the first
            // unequal pair is not counted.
            while ((c = new1.read()) != -1 &&
                    (d = new2.read()) != -1 &&
                    c == d) {
                differenceOffset++;
            }
            if (differenceOffset == file1.length() && differenceOffset == file2.length()) {
                differenceOffset = -1;
            }
        }
        return differenceOffset;
    }

    public static String baseName(String s) {
        int first;
        int last;
        String result = s.trim();
        if (result.startsWith("")) {
            result = result.substring(1, result.lastIndexOf(""));
        }
        if (result.equals("")) {
            return result;
        }
        if (result.equals("")) {
            return result;
        }
        if (result.endsWith("")) {
            result = result.substring(0, result.length() - 1);
        } else if (result.endsWith("")) {
            result = result.substring(0, result.length() - 1);
        }
        first = result.indexOf("");
        if (first != -1) {
            last = result.lastIndexOf("");
            return result.substring(last + 1);
        }
        first = result.indexOf("");
        if (first != -1) {
            last = result.lastIndexOf("");
            return result.substring(last + 1);
        }

        return result;
    }

    /**
     * Returns the absolute paths of directories below root that have no entries, descending into
     * non-empty ones; root itself is never included.
     */
    public static Vector listEmptyDirectories(File root) {
        /**
         * Collect list of empty directories.
         */
        Vector result = new Vector();
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {

                    File[] subFiles = file.listFiles();
                    int subPathCount = subFiles.length;
                    if (subPathCount == 0) {
                        result.add(file.getAbsolutePath());
                    } else {
                        result.addAll(listEmptyDirectories(file));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns absolute path strings for every non-directory entry at any depth; directories
     * themselves are never added.
     */
    public static Vector listAllFiles(File root) {
        /**
         * Collect list of all files recursively.
         */
        Vector result = new Vector();
        File[] files = root.listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                result.addAll(listAllFiles(file));
            } else {
                result.add(file.getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * Directories are always descended into and never passed to the filter. When startFile cannot
     * be listed, startFile itself is tested.
     */
    public static List listFiltered(File startFile, FileFilter filter) {
        List result = new LinkedList();

        File[] files = startFile.listFiles();
        if (files == null) {
            if (filter.accept(startFile)) {
                result.add(startFile);
            }
        } else {
            for (File file : files) {
                if (file.isDirectory()) {
                    result.addAll(listFiltered(file, filter));
                } else if (filter.accept(file)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * Lists entries in pre-order, adding each entry before the contents of a directory entry; a
     * path that cannot be opened as a directory stream at any level throws.
     */
    public static List<Path> listPaths(Path directory, boolean recurse) throws Exception {
        List<Path> paths = new LinkedList<>();
        try (DirectoryStream<java.nio.file.Path> stream = Files.newDirectoryStream(directory)) {
            for (java.nio.file.Path path : stream) {
                paths.add(path);
                if (recurse) {
                    if (Files.isDirectory(path)) {
                        paths.addAll(listPaths(path, true));
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Builds the path from forFile to relativeTo out of .. steps and slashes after canonicalizing
     * both files; skipTop leaves out the last component of relativeTo.
     */
    public static String relativePath(File forFile, File relativeTo, boolean skipTop) throws IOException {
        return buildRelativePath(pathComponents(forFile), pathComponents(relativeTo), skipTop);
    }

    public static String relativePath(File forFile, File relativeTo) throws IOException {
        return relativePath(forFile, relativeTo, true);
    }

    /**
     * The replacement goes through replaceAll, so a backslash or dollar sign passed as ch is read
     * as replacement syntax.
     */
    public static String replaceChar(String line, char ch) {
        return line.replaceAll(strings[0], Character.toString(ch));
    }

    /**
     * Uses File.listRoots unless the system property named by strings[1], uppercased, starts with
     * strings[2]; in that case the subdirectories of a fixed directory are returned instead.
     */
    public static File[] listRoots() {
        String osName = System.getProperty(strings[1]);
        if (osName == null) {
            return File.listRoots();
        }
        osName = osName.toUpperCase();
        if (osName.startsWith(strings[2])) {
            return listVolumes();
        }
        return File.listRoots();
    }

    private static File[] listVolumes() {
        File volumesRoot = new File(strings[4]);
        File[] volumes = volumesRoot.listFiles(directoryFilter);

        return volumes != null ? volumes : File.listRoots();
    }

    private FileUtils() {
    }

    /**
     * Lists the names of the canonical path from leaf to root, so /a/b/c gives [c, b, a, root]
     * with the root's name last.
     */
    private static List pathComponents(File file) throws IOException {
        List components = new LinkedList();
        File canonicalFile = file.getCanonicalFile();
        while (canonicalFile != null) {
            components.add(canonicalFile.getName());
            canonicalFile = canonicalFile.getParentFile();
        }
        return components;
    }

    /**
     * Both lists are ordered leaf first, so matching starts from the end of each list, which is
     * the root. For example, forPath [c, b, a, root] and relativeToPath [y.txt, x, a, root] share
     * root and a, leaving both indexes at 1; this gives ../../x with skipTop, or ../../x/y.txt
     * without it.
     */
    private static String buildRelativePath(List forPath, List relativeToPath, boolean skipTop) {
        StringBuilder relativePath = new StringBuilder();
        int forIndex = forPath.size() - 1;
        int toIndex = relativeToPath.size() - 1;

        /* Skip all identical path components from top. */
        while (forIndex >= 0 && toIndex >= 0) {
            if (forPath.get(forIndex).equals(relativeToPath.get(toIndex))) {
                forIndex--;
                toIndex--;
            } else {
                break;
            }
        }

        /* Optionally leave out the last component. */
        int firstIndex = 0;
        if (skipTop) {
            firstIndex = 1;
        }

        /* Step up once for each remaining component of forPath. */
        for (int i = forIndex; i >= 0; i--) {
            relativePath.append("..");
            // A slash follows each .. except the last one when no relativeTo component follows it.
            if (i > 0 || toIndex >= firstIndex) {
                relativePath.append('/');
            }
        }

        while (toIndex >= firstIndex) {
            relativePath.append(relativeToPath.get(toIndex));
            if (toIndex > firstIndex) {
                relativePath.append('/');
            }
            toIndex--;
        }

        return relativePath.toString();
    }

    /**
     * Assigned once in the static initializer, before the filters are built.
     */
    private static final String[] strings;

    static {
        // Unmask the string table with a repeating five-value XOR key
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 29;
                        break;
                    default:
                        key = 25;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;

        // The five public filters are created here once, when the class loads, because the fields
        // are final and have no initializers.
        fileFilter = new FileOnlyFilter();
        nameFilter = new NameFilter();
        directoryFilter = new DirectoryOnlyFilter();
        directoryNameFilter = (dir, name) -> new File(dir, name).isDirectory();
        pathFilter = new AcceptAllFilter();
    }
}
