/*
 * Copies, appends, moves and deletes local files and directory trees, and reports each completed
 * copy and delete to the registered Listener objects. copyTo dispatches on whether the source and
 * destination are files or directories, and copyDirectory recurses through trees. moveAll is
 * copyAll followed by deleteAll. delete recurses into directories and, when the age filter is on,
 * removes only files older than ageDays. Most loops read the static counter guard on entry and
 * stop after one step when it is nonzero; fireFileCopied increments that counter while
 * Event.guardEnabled is true, and the counter is shared by all instances.
 */
package com.elrorio;

import com.elrorio.util.regex.Regex;

import com.elrorio.util.event.Event;
import com.elrorio.util.regex.Perl5RegexFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileCopier {
    /**
     * Changed only under the instance lock. The fire methods copy it under the same lock before
     * dispatching.
     */
    private Vector           listeners        = new Vector();
    /**
     * When true, delete skips files that are not older than ageDays and keeps directories that
     * still have entries.
     */
    private boolean          ageFilterEnabled = false;
    private int              ageDays          = 0;
    /**
     * Public and static, so every instance and thread shares one value. Each method reads it once
     * into a local at entry.
     */
    public  static int       guard            = 0;
    private static final String[] messages = new String[] {
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars(""))
            ,decodeString(toXoredChars(""))};

    /**
     * Reads the whole file into memory one byte at a time through a buffered stream. When guard is
     * nonzero, only the first byte is kept.
     */
    public byte[] readBytes( File file )
    			throws IOException {
        int guard = FileCopier.guard;
        ByteArrayOutputStream byteArrayOutputStream =
            new ByteArrayOutputStream();
        BufferedInputStream input = openInputStream(file);
        int i = -1;

        while ((i = input.read()) != -1) {
            byteArrayOutputStream.write(i);

            if (guard != 0) {
                break;
            }
        }

        input.close();
        return byteArrayOutputStream.toByteArray();
    }

    public synchronized void addListener( Listener listener ) {
        listeners.addElement(listener);
    }

    // Appends the contents of src to the end of dest.
    public void copyFile( File src, File dest )
    			throws IOException {
        int guard = FileCopier.guard;

        if (src == null) {
            return;
        }

        // This loop body runs at most once. The source is appended in 1024-byte chunks through
        // appendBytes, which reopens the destination for every chunk. A source that does not
        // exist, with a destination that is not a directory, returns without any error.
        while (src.isFile()) {
            if (dest.isDirectory()) {
                break;
            }

            byte[] bytes = new byte[1024];
            int len = -1;
            BufferedInputStream input = openInputStream(src);

            while ((len = input.read(bytes)) != -1) {
                appendBytes(bytes, 0, len, dest);

                if (guard != 0) {
                    break;
                }
            }

            input.close();

            if (guard == 0) {
                return;
            }

            break;
        }

        // Reached when no append happened. A directory source throws messages[6] before a
        // directory destination is checked against messages[5].
        if (src.isDirectory()) {
            throw new IOException(messages[6]
                                   + src.getAbsolutePath());
        } else if (dest.isDirectory()) {
            throw new IOException(messages[5]
                                   + dest.getAbsolutePath());
        }
    }

    /**
     * Append
     * <code>bytes</code> to the end of
     * <code>file</code>.
     *
     * @param srcBytes a byte[]
     *
     * @exception IOException
     */
    public void appendBytes( byte[] srcBytes, File file )
    			throws IOException {
        appendBytes(srcBytes, 0, srcBytes.length, file);
    }

    /**
     * Append
     * <code>length</code> bytes of
     * <code>bytes</code>, starting at
     * <code>start</code>, to the end of
     * <code>file</code>.
     *
     * @param bytes a byte[]
     * @param length an int
     *
     * @exception IOException
     */
    public void appendBytes( byte[] bytes, int start, int length,
                             File file )
    			throws IOException {
        // Opens the file with the mode string messages[3] and seeks to its current length, so the
        // bytes land after the existing content. The file is opened and closed again on every
        // call.
        RandomAccessFile random = new RandomAccessFile(file,
                                                       messages[3]);
        random.seek(random.length());
        random.write(bytes, start, length);
        random.close();
    }

    /**
     * Append the contents of each file in
     * <code>src</code> to
     * <code>dest</code>.
     *
     * @param src a File[]
     * @param dest a File
     *
     * @exception IOException
     */
    public void copyFiles( File[] src, File dest )
    			throws IOException {
        int guard = FileCopier.guard;

        for (int i = 0; i < src.length; i++) {
            copyFile(src[i], dest);

            if (guard != 0) {
                break;
            }
        }
    }

    public void copyFiles( Enumeration files, File dest )
    			throws IOException {
        int guard = FileCopier.guard;

        while (files.hasMoreElements()) {
            File file = (File) files.nextElement();
            copyFile(file, dest);

            if (guard != 0) {
                break;
            }
        }
    }

    // delete files in directory dir without deleting the directory itself
    public void deleteChildren( File dir )
    			throws IOException {
        int guard = FileCopier.guard;

        // This loop runs at most once. A missing or non-directory argument does nothing. Each
        // entry goes through delete, so subdirectories are removed recursively and the age filter
        // applies, while dir itself is kept.
        while (dir != null) {
            if (!dir.exists() ||!dir.isDirectory()) {
                break;
            }

            String dirname = dir.getAbsolutePath();
            String[] files = dir.list();

            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                String fullPath = dirname + "" + file;
                delete(new File(fullPath));

                if (guard != 0) {
                    break;
                }
            }

            if (guard == 0) {
                return;
            }

            break;
        }
    }

    public void copyTo( File src, File dest )
    			throws IOException {
        int guard = FileCopier.guard;

        // The first matching case wins. A file onto a non-directory overwrites the target. A file
        // onto a directory lands inside it under its own name. A directory onto a directory is
        // copied as a subdirectory of the destination.
        if (src != null && src.exists()) {
            if (src.isFile() &&!dest.isDirectory()) {
                copyFileContents(src, dest);

                if (guard == 0) {
                    return;
                }
            }

            if (src.isFile() && dest.isDirectory()) {
                copyFileIntoDirectory(src, dest);

                if (guard == 0) {
                    return;
                }
            }

            if (src.isDirectory() && dest.isDirectory()) {
                copyDirectory(src, dest);

                if (guard == 0) {
                    return;
                }
            }

            // Reached for any other pairing of an existing source, for example a directory copied
            // onto a regular file.
            throw new IOException(messages[1] + src.getAbsolutePath()
                                   + messages[2]
                                   + dest.getAbsolutePath());
        }

        // Reached when the source does not exist.
        throw new IOException(messages[10] + src.getAbsolutePath()
                               + messages[11]);
    }

    public void copyAll( File[] files, File dest )
    			throws IOException {
        int guard = FileCopier.guard;

        // A null array returns silently. Otherwise each entry goes through copyTo in order, and
        // the first exception stops the rest.
        while (files != null) {
            for (int i = 0; i < files.length; i++) {
                copyTo(files[i], dest);

                if (guard != 0) {
                    break;
                }
            }

            if (guard == 0) {
                return;
            }

            break;
        }
    }

    public void copyAll( Enumeration files, File dest )
    			throws IOException {
        int guard = FileCopier.guard;

        while (files.hasMoreElements()) {
            File file = (File) files.nextElement();
            copyTo(file, dest);

            if (guard != 0) {
                break;
            }
        }
    }

    public void copyDirectory( File srcDir, File dest,
                               boolean createSubdirectory )
    			throws IOException {
        int guard = FileCopier.guard;

        if (srcDir != null && srcDir.exists() && srcDir.isDirectory()) {
            // For example, with srcDir /a/docs and dest /b, createSubdirectory true copies into
            // /b/docs, while false copies the children straight into /b.
            File destDir =
                createSubdirectory
                ?new File(dest,
                          srcDir.getName())
                : dest;

            // The timestamp is copied only when this call creates the directory. A destination
            // that already exists keeps its own time.
            if (!isExistingDirectory(destDir)) {
                destDir.mkdirs();
                copyTimestamp(srcDir, destDir);
            }

            File[] srcFiles = srcDir.listFiles();
            // listFiles returns null when the directory cannot be read. The empty destination
            // directory then stays in place.
            if (srcFiles == null) {
                return;
            }

            for (int i = 0; i < srcFiles.length; i++) {
                File f = srcFiles[i];

                if (f.isFile() && destDir.isDirectory()) {
                    copyFileIntoDirectory(f, destDir);

                    if (guard == 0) {
                        continue;
                    }
                }

                if (f.isDirectory() && destDir.isDirectory()) {
                    copyDirectory(f, destDir, true);

                    if (guard == 0) {
                        continue;
                    }
                }

                // An entry that is neither a file nor a directory, or a destDir that is not a
                // directory, ends the copy here. Entries copied earlier remain.
                throw new IOException(messages[1]
                                       + srcDir
                                           .getAbsolutePath()
                                       + messages[2]
                                       + dest
                                           .getAbsolutePath());
            }
        }
    }

    public void deleteAll( File[] dirs )
    			throws IOException {
        int guard = FileCopier.guard;

        for (int i = 0; i < dirs.length; i++) {
            delete(dirs[i]);

            if (guard != 0) {
                break;
            }
        }
    }

    public void deleteMatching( File directory, String pattern )
    			throws Exception {
        int     guard  = FileCopier.guard;
        boolean failed = false;

        if (directory == null) {
            directory = new File("");
        }

        // The pattern goes through toRegexPattern and is compiled without regard to case.
        // Compiling happens before the listing is checked, so a bad pattern throws even when the
        // directory cannot be read.
        pattern        = toRegexPattern(pattern);

        File[]       files = directory.listFiles();
        Regex  re    =
            new Perl5RegexFactory().setCaseInsensetiveCompilation()
              .create(pattern);

        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            // Only regular files whose whole name matches are candidates. Subdirectories are never
            // entered.
            if (file.isFile() && re.matches(file.getName())) {
                try {
                    delete(file);
                } catch (IOException x) {
                    // A failure is noted instead of thrown, so the remaining matches are still
                    // tried. A single IOException follows once the loop ends.
                    failed = true;
                }
            }

            if (guard != 0) {
                break;
            }
        }

        if (failed) {
            throw new IOException(messages[0]
                                   + directory.getAbsolutePath());
        }
    }

    public void delete( File file )
    			throws IOException {
        int guard = FileCopier.guard;

        if (file != null && file.exists()) {
            String name = file.getAbsolutePath();

            if (file.isFile()) {
                // A file that is too young is skipped silently: no event fires and nothing is
                // thrown.
                if (!ageFilterEnabled || isOlderThan(file, ageDays)) {
                    if (file.delete()) {
                        fireFileDeleted(name);

                        if (guard == 0) {
                            return;
                        }
                    }

                    throw new IOException(messages[12] + name);
                }
            } else {
                // Children are deleted before the directory itself, because File.delete cannot
                // remove a directory that still has entries.
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        delete(files[i]);

                        if (guard != 0) {
                            break;
                        }
                    }
                }

                // With the age filter on, the directory is removed only if the recursion left it
                // empty. Otherwise it is kept without an error.
                if (!ageFilterEnabled ||
                        (file.listFiles().length == 0)) {
                    if (file.delete()) {
                        fireFileDeleted(name);

                        if (guard == 0) {
                            return;
                        }
                    }

                    throw new IOException(messages[12] + name);
                }
            }
        }
    }

    /**
     * Move
     * <code>src</code> to
     * <code>dest</code>.
     *
     * @param src a File
     * @param dest a File
     *
     * @exception IOException
     */
    public void move( File src, File dest )
    			throws IOException {
        moveAll(new File[] { src }, dest);
    }

    /**
     * Move all files in
     * <code>src</code> to
     * <code>dest</code>.
     *
     * @param src a File[]
     * @param dest a File
     *
     * @exception IOException
     */
    public void moveAll( File[] src, File dest )
    			throws IOException {
        if (src != null) {
            // deleteAll runs only after copyAll returns. If any copy throws, every source stays in
            // place. This method reads the static guard field directly instead of a local copy.
            copyAll(src, dest);
            deleteAll(src);

            if (guard == 0) {
                return;
            }
        }

        // Thrown for a null array.
        throw new IOException(messages[9]);
    }

    /**
     * Move all the files indicated by the
     * <code>Enumeration</code> of
     * <code>java.io.File</code> objects to directory
     * <code>dest</code>.
     *
     * @param src an Enumeration
     * @param dest a File
     *
     * @exception IOException
     */
    public void moveAll( Enumeration src, File dest )
    			throws IOException {
        int guard = FileCopier.guard;
        Vector files = new Vector();

        // Drains the whole enumeration into a list first, then hands the array variant the same
        // files in the same order.
        while (true) {
            if (src.hasMoreElements()) {
                Object file = src.nextElement();
                files.add(file);

                if (guard == 0) {
                    continue;
                }
            }

            break;
        }

        File[] fileArray = new File[files.size()];

        for (int i = 0; i < files.size(); i++) {
            fileArray[i] = (File) files.get(i);

            if (guard != 0) {
                break;
            }
        }

        moveAll(fileArray, dest);
    }

    /**
     * Removes a listener.
     */
    public synchronized void removeListener( Listener listener ) {
        listeners.removeElement(listener);
    }

    /**
     * Minimum days of age required to delete its file.
     */
    public synchronized void setAgeDays( int days ) {
        ageDays = days;
    }

    /**
     * Enables or disables the age filter used when deleting.
     */
    public synchronized void setAgeFilterEnabled( boolean enabled ) {
        ageFilterEnabled = enabled;
    }

    /**
     * Fires an event indicating that the file was copied.
     *
     * @param source a File
     * @param target a File
     */
    protected void fireFileCopied( File source, File target ) {
        int guard = FileCopier.guard;
        Vector eventListeners = new Vector();
        FileCopiedEvent event = new FileCopiedEvent(this,
                                                    source.getAbsolutePath(),
                                                    target.getAbsolutePath());

        synchronized (this) {
            // Callbacks run on this snapshot, outside the lock, so a listener may add or remove
            // listeners during dispatch without affecting the current round. The Vector created
            // above is discarded.
            eventListeners = (Vector) listeners.clone();
        }

        int i = 0;

        while (i < eventListeners.size()) {
            ((Listener) eventListeners.elementAt(i)).onFileCopied(event);

            if (guard != 0) {
                break;
            }

            i++;
        }

        // Each copy event raises the shared counter, so later calls that read guard see a nonzero
        // value.
        if (Event.guardEnabled) {
            guard++;
            FileCopier.guard = guard;
        }
    }

    /**
     * Fires an event indicating that a file was deleted.
     *
     * @param filename a String
     */
    protected void fireFileDeleted( String filename ) {
        int guard = FileCopier.guard;
        Vector eventListeners = new Vector();
        FileDeletedEvent event = new FileDeletedEvent(this,
                                                      filename);

        synchronized (this) {
            eventListeners = (Vector) listeners.clone();
        }

        int i = 0;

        // Listeners are called in the order they were added. While guard is nonzero, only the
        // first listener is called.
        while (true) {
            if (i < eventListeners.size()) {
                ((Listener) eventListeners.elementAt(i)).onFileDeleted(event);

                if (guard == 0) {
                    i++;

                    continue;
                }
            }

            break;
        }
    }

    /**
     * Fires an event indicating that a file was moved.
     *
     * @param sourcePath a String
     * @param targetPath the String
     */
    protected void fireFileMoved( String sourcePath, String targetPath ) {
        int guard = FileCopier.guard;
        Vector eventListeners = new Vector();
        FileMovedEvent event = new FileMovedEvent(this, sourcePath,
                                                  targetPath);

        synchronized (this) {
            eventListeners = (Vector) listeners.clone();
        }

        int i = 0;

        while (i < eventListeners.size()) {
            ((Listener) eventListeners.elementAt(i)).onFileMoved(event);

            if (guard != 0) {
                break;
            }

            i++;
        }
    }

    private BufferedInputStream openInputStream( File file )
    			throws IOException {
        BufferedInputStream input =
            new BufferedInputStream(new FileInputStream(file));
        return input;
    }

    private BufferedOutputStream openOutputStream( File file )
    			throws IOException {
        // FileOutputStream(File) creates the file or truncates it, so copyFileContents replaces
        // the destination's contents instead of appending.
        BufferedOutputStream output =
            new BufferedOutputStream(new FileOutputStream(file));
        return output;
    }

    private static String escapeEmptyTokens( String text ) {
        int guard = FileCopier.guard;
        StringTokenizer tok = new StringTokenizer(text, "", true);
        // Input with no tokens is returned unchanged. Otherwise the text is rebuilt token by
        // token, with messages[8] substituted for a token equal to the literal tested below.
        if (!tok.hasMoreElements()) return text;
        StringBuffer buf  = new StringBuffer();
        String token;

        while (tok.hasMoreTokens()) {
            token = tok.nextToken();

            if (token.equals("")) {
                buf.append(messages[8]);

                if (guard != 0) {
                    buf.append(token);
                }
            } else {
                buf.append(token);
            }

            if (guard != 0) {
                break;
            }
        }

        return buf.toString();
    }

    private static String escapeEmptyTokensAlt( String text ) {
        int guard = FileCopier.guard;
        StringTokenizer tok = new StringTokenizer(text, "", true);
        // Works the same way as escapeEmptyTokens, but substitutes messages[4].
        if (!tok.hasMoreElements()) return text;
        StringBuffer buf  = new StringBuffer();
        String token;

        while (tok.hasMoreTokens()) {
            token = tok.nextToken();

            if (token.equals("")) {
                buf.append(messages[4]);

                if (guard != 0) {
                    buf.append(token);
                }
            } else {
                buf.append(token);
            }

            if (guard != 0) {
                break;
            }
        }

        return buf.toString();
    }

    private static String toRegexPattern( String pattern ) {
        // The order matters: escapeEmptyTokensAlt runs first, and escapeEmptyTokens then sees its
        // output.
        pattern = escapeEmptyTokensAlt(pattern);
        pattern = escapeEmptyTokens(pattern);
        return pattern;
    }

    private void copyDirectory( File src, File dest )
    			throws IOException {
        // Always copies into a subdirectory named after src, so copyTo(/a/docs, /b) produces
        // /b/docs.
        copyDirectory(src, dest, true);
    }

    private void copyTimestamp( File src, File dest )
    			throws IOException {
        dest.setLastModified(src.lastModified());
    }

    private void copyFileIntoDirectory( File src, File destDir )
    			throws IOException {
        copyFileContents(src, new File(destDir, src.getName()));
    }

    /**
     * Copy the contents in
     * <code>src</code> to
     * <code>dest</code>.
     *
     * @param src a File
     * @param dest a File
     *
     * @exception IOException
     */
    private void copyFileContents( File src, File dest )
    			throws IOException {
        int guard = FileCopier.guard;

        // Behaves as an if statement. An existing read-only destination is rejected before any
        // stream opens, so it is left unchanged.
        while (dest.exists() &&!dest.canWrite()) {
            throw new IOException(messages[7]
                                   + dest.getAbsolutePath());
        }

        BufferedInputStream input = openInputStream(src);
        BufferedOutputStream output = openOutputStream(dest);
        int i = -1;

        // Copies one byte at a time through the two buffers.
        while ((i = input.read()) != -1) {
            output.write(i);

            if (guard != 0) {
                break;
            }
        }

        output.flush();
        output.close();
        input.close();
        // The timestamp is set after the last write and close, since writing would otherwise stamp
        // the current time. The event fires only after the full copy.
        copyTimestamp(src, dest);
        fireFileCopied(src, dest);
    }

    /**
     * True if
     * <code>dir</code> is an existing directory.
     *
     * @param dir a File
     *
     * @return a boolean
     */
    private boolean isExistingDirectory( File dir ) {
        return dir.exists() && dir.isDirectory();
    }

    /**
     * True if older than specified number of
     * <code>days</code>.
     *
     * @param src a File
     * @param days an int
     *
     * @return a boolean
     */
    private boolean isOlderThan( File src, int days ) {
        long millis = src.lastModified();

        Calendar then = Calendar.getInstance();
        then.setTime(new Date(millis));

        Calendar now = Calendar.getInstance();
        // The cutoff is now minus days. With days 7, a file modified 10 days ago has then before
        // the cutoff, so the result is true; one modified 3 days ago gives false. With days 0, any
        // file not dated in the future counts as old. A missing file reports lastModified 0 and
        // therefore counts as old.
        now.add(Calendar.DAY_OF_YEAR, -days);

        return !now.before(then);
    }
    /**
     * A one-character input is XORed with 'a', and other lengths pass through untouched.
     */
    private static char[] toXoredChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 'a');
        }
        return c;
    }

    /**
     * XORs each char in place with one of five constants chosen by its index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] ac) {
        int l = ac.length;
        char[] ac1 = ac;
        for (int i = 0; i < l; i++) {
            ac1[i] = (char)(ac1[i] ^ (i % 5 == 0? 'g' : (i % 5 == 1? 'b' : (i % 5 == 2? 6 : (i % 5 == 3? 52 : 'a')))));
        }
        return new String(ac1).intern();
    }
}
