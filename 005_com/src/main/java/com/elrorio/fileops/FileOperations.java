/*
 * Copies, appends, moves and deletes files and directory trees on the local file system, and tells
 * registered FileListener objects about each copied or deleted entry. The copy entry points route
 * through copy, which hands off to copyFileChecked or the recursive copyTree. A move is a copy of
 * every source followed by a delete of every source. Deletion recurses through delete, which reads
 * the shared ignoreAge and maxAgeDays settings and fires one deleted event per removed entry.
 * Error texts come from the static messages table, which is built once when the class loads.
 */
package com.elrorio.fileops;

import com.elrorio.util.IoUtils;
import com.elrorio.file.FileListener;
import com.elrorio.file.NamePairEvent;
import com.elrorio.file.StringEvent;
import com.elrorio.file.StringPairEvent;
import com.elrorio.util.pattern.PatternCompiler;
import com.elrorio.util.pattern.StringMatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileOperations  {
    /**
     * The copy-on-write set lets the fire methods iterate over a snapshot, so a listener may add
     * or remove listeners during a callback without a ConcurrentModificationException; adding the
     * same listener twice registers it once.
     */
    private Set<FileListener> listeners = new CopyOnWriteArraySet<>();
    // When set, files are only deleted once they are older than maxAgeDays,
    // and directories only once they are empty.
    private volatile boolean ignoreAge = false;
    /**
     * Both age settings are volatile, so a change made on one thread is seen by a delete running
     * on another. With the default of 0 days, the age cutoff is the current moment.
     */
    private volatile int maxAgeDays = 0;
    /**
     * Filled once at class load; the methods below build their exception texts by fixed index into
     * this array.
     */
    private static final String[] messages = decodeMessages();

    // Decodes the message table from its obfuscated form.
    private static String[] decodeMessages() {
        String[] values = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '*';
        int position = -1;
        int key = 85;
        boolean lastBlock = false;

        while (true) {
            ++position;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            // Each character is XOR-ed with the block key combined with one of seven masks chosen
            // by its index, so the mask cycle restarts with every chunk.
            for (int i = 0; i < chars.length; ++i) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            values[count++] = new String(chars).intern();

            position += chunkLength;
            // The character just after a chunk holds the length of the next chunk; position lands
            // on it, and the increment at the loop top skips it before the next substring.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }

            // When the first block runs out, the loop switches to a second block with its own
            // chunk length and key, and it returns once that block is also used up.
            if (lastBlock) {
                return values;
            }

            data = "";
            dataLength = data.length();
            chunkLength = '"';
            position = -1;
            key = 44;
            lastBlock = true;
        }
    }

    public byte[] readBytes(File file) throws IOException {
        return IoUtils.readBytes(file);
    }

    public void addListener(FileListener listener) {
        this.listeners.add(listener);
    }

    /**
     * A null source is ignored. A regular file is appended to the end of target, which is created
     * if missing. A directory source or a directory target throws. A source that is neither a file
     * nor a directory, such as one that does not exist, leaves target untouched.
     */
    public void appendFile(File source, File target) throws IOException {
        if (source == null) {
            return;
        }

        if (source.isFile() && !target.isDirectory()) {
            IoUtils.copyFileToStream(source, new FileOutputStream(target, true));
            return;
        }

        if (source.isDirectory()) {
            throw new IOException(messages[13] + source.getAbsolutePath());
        }

        if (target.isDirectory()) {
            throw new IOException(messages[0] + target.getAbsolutePath());
        }
    }

    public void appendBytes(byte[] data, File target) throws IOException {
        IoUtils.writeBytes(data, new FileOutputStream(target, true));
    }

    /**
     * The finally block closes the stream even when write throws, for example when offset plus
     * length exceeds the array.
     */
    public void appendBytesRange(byte[] data, int offset, int length, File target) throws IOException {
        OutputStream o = new FileOutputStream(target, true);
        try {
            o.write(data, offset, length);
        } finally {
            IoUtils.closeQuietly(o);
        }
    }

    /**
     * Stops at the first source that throws; sources already appended stay in target.
     */
    public void appendFiles(File[] sources, File target) throws IOException {
        for (int i = 0; i < sources.length; ++i) {
            this.appendFile(sources[i], target);
        }
    }

    /**
     * Every element must be a File, otherwise the cast throws ClassCastException.
     */
    public void appendEnumeration(Enumeration sources, File target) throws IOException {
        while (sources.hasMoreElements()) {
            this.appendFile((File) sources.nextElement(), target);
        }
    }

    /**
     * Empties the directory but keeps the directory itself. Each child goes through delete, so the
     * age rules and deleted events apply to every entry.
     */
    public void deleteContents(File directory) throws IOException {
        if (directory == null) {
            return;
        }

        if (!directory.exists()) {
            return;
        }

        if (!directory.isDirectory()) {
            return;
        }

        directory.getAbsolutePath();
        String[] names = directory.list();
        if (names == null) {
            return;
        }

        for (int i = 0; i < names.length; ++i) {
            String name = names[i];
            this.delete(new File(directory, name));
        }
    }

    /**
     * A file copied to a non-directory target is written to exactly that path. A file copied to a
     * directory lands inside it under its own name. A directory copied to a directory is nested,
     * so copying /src/docs to /out gives /out/docs. A directory copied onto a file, or a null or
     * missing source, throws.
     */
    public void copy(File source, File target) throws IOException {
        if (source != null && source.exists()) {
            if (source.isFile() && !target.isDirectory()) {
                copyFileChecked(source, target);
                return;
            }

            if (source.isFile() && target.isDirectory()) {
                this.copyFileInto(source, target);
                return;
            }

            if (source.isDirectory() && target.isDirectory()) {
                this.copyTreeInto(source, target);
                return;
            }

            throw new IOException(messages[3] + source.getAbsolutePath() + messages[4] + target.getAbsolutePath());
        }

        throw new IOException(messages[12] + (source != null ? source.getAbsolutePath() : messages[5]) + messages[6]);
    }

    /**
     * A null array is ignored; the first failing copy stops the loop, and earlier copies remain.
     */
    public void copyFiles(File[] sources, File target) throws IOException {
        if (sources == null) {
            return;
        }

        for (int i = 0; i < sources.length; ++i) {
            this.copy(sources[i], target);
        }
    }

    public void copyEnumeration(Enumeration sources, File target) throws IOException {
        while (sources.hasMoreElements()) {
            this.copy((File) sources.nextElement(), target);
        }
    }

    /**
     * A null, missing or non-directory source is silently ignored. When includeSourceName is true,
     * the tree goes into a child named after source, so /a copied to /b gives /b/a; otherwise the
     * contents merge straight into target.
     */
    public void copyTree(File source, File target, boolean includeSourceName) throws IOException {
        if (source == null) {
            return;
        }

        if (!source.exists()) {
            return;
        }

        if (!source.isDirectory()) {
            return;
        }

        File destination;
        if (includeSourceName) {
            destination = new File(target, source.getName());
        } else {
            destination = target;
        }

        // Only a newly created destination takes the source directory's timestamp; an existing
        // directory keeps its own.
        if (!this.isExistingDirectory(destination)) {
            if (!destination.mkdirs()) {
                throw new IOException(messages[2]);
            }

            copyLastModified(source, destination);
        }

        File[] children = source.listFiles();
        if (children == null) {
            return;
        }

        for (int i = 0; i < children.length; ++i) {
            File child = children[i];

            if (child.isFile() && destination.isDirectory()) {
                copyFileInto(child, destination);
            } else if (child.isDirectory() && destination.isDirectory()) {
                // Subdirectories always keep their names, so the nesting mirrors the source tree.
                copyTree(child, destination, true);
            } else {
                // Reached for a child that is neither a regular file nor a directory, for instance
                // one removed after listing. The copy stops there, with earlier children already
                // copied.
                throw new IOException(messages[8] + source.getAbsolutePath() + messages[7] + target.getAbsolutePath());
            }
        }
    }

    public void deleteFiles(File[] files) throws IOException {
        for (int i = 0; i < files.length; ++i) {
            this.delete(files[i]);
        }
    }

    /**
     * Only regular files directly inside the directory are tested against the pattern;
     * subdirectories are neither matched nor entered. A failed delete is recorded and the loop
     * goes on, so a single IOException naming the directory is thrown after every match was tried.
     */
    public void deleteMatching(File directory, String pattern) throws Exception {
        boolean failed = false;

        if (directory == null) {
            directory = new File("");
        }

        pattern = normalizePattern(pattern);

        File[] files = directory.listFiles();
        StringMatcher matcher = new PatternCompiler().compile(pattern);
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; ++i) {
            File file = files[i];
            if (file.isFile() && matcher.matches(file.getName())) {
                try {
                    delete(file);
                } catch (IOException e) {
                    failed = true;
                }
            }
        }

        if (failed) {
            throw new IOException(messages[15] + directory.getAbsolutePath());
        }
    }

    /**
     * Null or missing entries are ignored. The absolute path is taken before deletion so the event
     * can still name the removed entry. Directories are emptied depth-first by recursion before
     * the directory itself is removed.
     */
    public void delete(File file) throws IOException {
        if (file == null) {
            return;
        }

        if (!file.exists()) {
            return;
        }

        String absolutePath = file.getAbsolutePath();

        if (file.isFile()) {
            // With age checking on, a file not yet older than maxAgeDays is kept without error,
            // which in turn keeps its parent directory non-empty.
            if (this.ignoreAge && !isOlderThan(file, maxAgeDays)) {
                return;
            }

            if (file.delete()) {
                fireDeleted(absolutePath);
                return;
            }

            throw new IOException(messages[11] + absolutePath);
        }

        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; ++i) {
                delete(children[i]);
            }
        }

        // With age checking on, a directory that still has entries is kept.
        if (this.ignoreAge && file.listFiles().length != 0) {
            return;
        }

        if (file.delete()) {
            fireDeleted(absolutePath);
            return;
        }

        throw new IOException(messages[9] + absolutePath);
    }

    public void move(File topLevel, File newDirectory) throws IOException {
        moveFiles(new File[]{topLevel}, newDirectory);
    }

    /**
     * All copies finish before any deletion starts, so a failing copy leaves every source in
     * place; a failure during deletion can leave entries in both places.
     */
    public void moveFiles(File[] sources, File target) throws IOException {
        if (sources != null) {
            copyFiles(sources, target);
            deleteFiles(sources);
            return;
        }

        throw new IOException(messages[14]);
    }

    /**
     * Elements are first drained into an array so that moveFiles can copy all of them before
     * deleting any; a non-File element throws ClassCastException.
     */
    public void moveEnumeration(Enumeration sources, File target) throws IOException {
        Vector vector = new Vector<>();

        while (sources.hasMoreElements()) {
            vector.add(sources.nextElement());
        }

        File[] files = new File[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            files[i] = (File) vector.get(i);
        }

        moveFiles(files, target);
    }

    public void removeListener(FileListener listener) {
        this.listeners.remove(listener);
    }

    public void setMaxAgeDays(int maxAgeDays) {
        this.maxAgeDays = maxAgeDays;
    }

    public void setIgnoreAge(boolean ignoreAge) {
        this.ignoreAge = ignoreAge;
    }

    /**
     * Called after each successful file copy with both absolute paths. A listener that throws
     * stops delivery to the remaining listeners, and the exception reaches the copy caller.
     */
    protected void fireCopied(File source, File target) {
        NamePairEvent event = new NamePairEvent(this, source.getAbsolutePath(), target.getAbsolutePath());
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ((FileListener) iterator.next()).fileCopied(event);
        }
    }

    /**
     * Called once for every file or directory that delete actually removed; an exception from a
     * listener propagates out of delete.
     */
    protected void fireDeleted(String path) {
        StringEvent event = new StringEvent(this, path);
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ((FileListener) iterator.next()).fileDeleted(event);
        }
    }

    protected void fireMoved(String source, String target) {
        StringPairEvent event = new StringPairEvent(this, source, target);
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ((FileListener) iterator.next()).fileMoved(event);
        }
    }

    private static String escapeSpecial(String str) {
        StringTokenizer tokenizer = new StringTokenizer(str, "", true);
        if (tokenizer.hasMoreElements()) {
            StringBuilder builder = new StringBuilder();

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.equals("")) {
                    builder.append(messages[10]);
                } else {
                    builder.append(token);
                }
            }

            return builder.toString();
        }

        return str;
    }

    private static String unescapeSpecial(String str) {
        StringTokenizer tokenizer = new StringTokenizer(str, "", true);
        if (tokenizer.hasMoreElements()) {
            StringBuilder builder = new StringBuilder();

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.equals("")) {
                    builder.append(messages[1]);
                } else {
                    builder.append(token);
                }
            }

            return builder.toString();
        }

        return str;
    }

    /**
     * The pattern passes through unescapeSpecial and then escapeSpecial before deleteMatching
     * compiles it.
     */
    private static String normalizePattern(String str) {
        return escapeSpecial(unescapeSpecial(str));
    }

    private void copyTreeInto(File source, File dest) throws IOException {
        copyTree(source, dest, true);
    }

    /**
     * setLastModified reports failure by returning false, which is turned into an IOException
     * here.
     */
    private void copyLastModified(File source, File dest) throws IOException {
        if (!dest.setLastModified(source.lastModified())) {
            throw new IOException(messages[17]);
        }
    }

    private void copyFileInto(File source, File dest) throws IOException {
        copyFileChecked(source, new File(dest, source.getName()));
    }

    /**
     * An existing read-only destination is refused before any bytes are written. The timestamp is
     * copied after the content, and the copied event fires only when both steps succeed.
     */
    private void copyFileChecked(File source, File computedDest) throws IOException {
        if (computedDest.exists() && !computedDest.canWrite()) {
            throw new IOException(messages[16] + computedDest.getAbsolutePath());
        }

        IoUtils.copy(source, computedDest);
        copyLastModified(source, computedDest);
        fireCopied(source, computedDest);
    }

    private boolean isExistingDirectory(File file) {
        if (!file.exists()) {
            return false;
        }

        return file.isDirectory();
    }

    /**
     * Field 6 is Calendar.DAY_OF_YEAR, so cutoff is the current time minus the given days. The
     * file counts as older when it was modified at or before the cutoff. With days 7, a file
     * changed ten days ago passes and one changed three days ago does not; with days 0, any file
     * modified before this moment passes.
     */
    private boolean isOlderThan(File file, int days) {
        long lastModified = file.lastModified();
        Calendar modified = Calendar.getInstance();
        modified.setTime(new Date(lastModified));
        Calendar cutoff = Calendar.getInstance();
        cutoff.add(6, -days);
        return !cutoff.before(modified);
    }
}
