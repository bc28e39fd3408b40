package com.elrorio.util;

import com.elrorio.util.regex.TextMatcher;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Vector;

/**
 * File and directory helpers of the MFT server and its clients.
 */
public final class FileTools {

    private FileTools() {
    }

    /** Creates the directory and its parents when they do not exist. */
    public static void createDirectory(String path) throws IOException {
        File directory = new File(path);
        // An existing directory is accepted. mkdirs failing, or a plain file at the path, throws
        // with the path as message.
        if (!directory.isDirectory() && !directory.mkdirs())
            throw new IOException(path);
    }

    /** Deletes the file, or the directory with (when recursive) its content. */
    public static boolean delete(File file, boolean recursive) {
        // The content goes first because File.delete removes only empty directories. Returns false
        // when the file or directory stays.
        if (recursive && file.isDirectory())
            clearDirectory(file);
        return file.delete();
    }

    /** Deletes the content of the directory, keeping the directory. */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        // listFiles is null when the path is no directory or cannot be read, and then nothing is
        // deleted. Failures of single entries are ignored.
        for (int i = 0; files != null && i < files.length; i++)
            delete(files[i], true);
    }

    /** The directory part of a path (up to the last separator), or "" when there is none. */
    public static String getDirectoryName(String path) {
        // Both '/' and the platform separator count. For example, on Windows "a/b\c.txt" gives
        // "a/b".
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
        return i < 0 ? "" : path.substring(0, i);
    }

    /** The path of file relative to base, with '/' separators and a leading one. */
    public static String getRelativePath(File base, File file) {
        return getRelativePath(base, file, true);
    }

    /** As above; with includeName false the file's own name is left out. */
    public static String getRelativePath(File base, File file, boolean includeName) {
        String basePath = base.getAbsolutePath();
        // With includeName false the parent directory is used, so a file directly in base gives
        // "".
        String path = (includeName ? file : file.getParentFile()).getAbsolutePath();
        // A file outside base gives null. For example, base /data and file /data/in/a.txt give
        // "/in/a.txt", and base itself gives "".
        if (!path.startsWith(basePath))
            return null;
        return path.substring(basePath.length()).replace(File.separatorChar, '/');
    }

    /** The paths of all files under the directory, depth first. */
    public static Vector listFiles(File directory) {
        Vector result = new Vector();
        File[] files = directory.listFiles();
        // Directories that cannot be listed add nothing. Paths are as File.getPath gives them,
        // built on the given directory.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory())
                result.addAll(listFiles(files[i]));
            else
                result.add(files[i].getPath());
        }
        return result;
    }

    /** The directories under the directory that hold nothing. */
    public static Vector getEmptyDirList(File directory) {
        Vector result = new Vector();
        File[] files = directory.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                String[] content = files[i].list();
                // A directory that cannot be listed (null) counts as empty. Non-empty ones are
                // searched further, and the given directory itself is never in the result.
                if (content == null || content.length == 0)
                    result.add(files[i]);
                else
                    result.addAll(getEmptyDirList(files[i]));
            }
        }
        return result;
    }

    /** Accepts directories. */
    public static class DirectoryFilter implements FileFilter {
        public boolean accept(File file) {
            return file.isDirectory();
        }
    }

    /** Accepts files whose name matches the regular expression. */
    public static class FileRegexpFilter implements FileFilter {
        private final TextMatcher regex;

        public FileRegexpFilter(TextMatcher regex) {
            this.regex = regex;
        }

        public boolean accept(File file) {
            // Directories are never accepted, only plain files.
            return file.isFile() && regex.matches(file.getName());
        }
    }

    /** The last lines of a file (lines ending with the separator's last byte), as bytes. */
    public static byte[] getTail(String path, int lines, String separator) throws java.io.IOException {
        // Only the separator's last byte is searched, so "\r\n" looks for '\n'. The char is cut to
        // a byte.
        return tail(path, lines, (byte) separator.charAt(separator.length() - 1), Long.MAX_VALUE);
    }

    /** The last lines of a file, reading no more than maxLength bytes from its end. */
    public static byte[] getTail(String path, int lines, int maxLength) throws java.io.IOException {
        return tail(path, lines, (byte) '\n', maxLength);
    }

    private static byte[] tail(String path, int lines, byte separator, long maxLength) throws java.io.IOException {
        java.io.RandomAccessFile file = new java.io.RandomAccessFile(path, "r");
        try {
            long end = file.length();
            // Scanning stops maxLength bytes before the end. A file shorter than that is read from
            // its start.
            long limit = Math.max(0, end - maxLength);
            long start = end;
            int found = 0;
            // The file is read backwards in 4096-byte blocks, so only the tail is read however
            // large the file is.
            byte[] block = new byte[4096];
            while (start > limit) {
                int size = (int) Math.min(block.length, start - limit);
                file.seek(start - size);
                file.readFully(block, 0, size);
                for (int i = size - 1; i >= 0; i--) {
                    long position = start - size + i;
                    if (block[i] == separator && position != end - 1 && ++found == lines) {
                        start = position + 1;
                        return read(file, start, end);
                    }
                }
                start -= size;
            }
            // With fewer separators than lines (or lines of zero or less), everything from the
            // limit on is returned.
            return read(file, start, end);
        } finally {
            file.close();
        }
    }

    private static byte[] read(java.io.RandomAccessFile file, long start, long end) throws java.io.IOException {
        byte[] result = new byte[(int) (end - start)];
        file.seek(start);
        file.readFully(result);
        return result;
    }
}
