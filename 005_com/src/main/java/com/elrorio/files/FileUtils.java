package com.elrorio.files;

import com.elrorio.util.IoUtils;
import com.elrorio.file.NamePairEvent;
import com.elrorio.file.StringEvent;
import com.elrorio.file.StringPairEvent;
import com.elrorio.util.regex.DefaultRegexCompiler;
import com.elrorio.util.regex.TextMatcher;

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

/**
 * File utilities for appending, copying, moving and deleting files and folders, with listener
 * notifications for copied and deleted files.
 */
public class FileUtils {
    /** A set of event listeners interested in FileWatchEvents. */
    private Set<FileWatchListener> listeners;
    /** When set, files are deleted only if older than maxAgeDays and folders only if they are empty
     * after their contents were processed. */
    private volatile boolean force;
    /** Age in days a file must reach before it is deleted while force is set. */
    private volatile int maxAgeDays;

    public FileUtils(){
        this.listeners = new CopyOnWriteArraySet<FileWatchListener>();
        this.force = false;
        this.maxAgeDays = 0;
    }

    /**
     * Read the contents of the File specified and return as a byte array.
     *
     * @param file File to read
     * @return File contents as byte array.
     * @throws IOException if Can't read file
     * @see IoUtils#readBytes(File)
     */
    public byte[] readBytes(File file) throws IOException {
        return com.elrorio.util.IoUtils.readBytes(file);
    }

    /**
     * Adds a new listener to the FileUtils.
     *
     * @param l listener to add
     */
    public void addListener(FileWatchListener l) {
        listeners.add(l);
    }

    /**
     * Appends the sourceFile to the end of the targetFile.
     *
     * @param sourceFile source file to append.
     * @param targetFile target file to append source file to.
     * @throws IOException if error occurs.
     */
    public void appendFile(File sourceFile, File targetFile) throws IOException {
        if(sourceFile == null)
            return;
        if(sourceFile.isFile() && !targetFile.isDirectory()) {
            OutputStream os = new FileOutputStream(targetFile, true);
            IoUtils.copyFileToStream(sourceFile, os);
            return;
        }
        if(sourceFile.isDirectory())
            throw new IOException(messages[4] + sourceFile.getAbsolutePath());
        if(targetFile.isDirectory())
            throw new IOException(messages[2] + targetFile.getAbsolutePath());
    }

    /**
     * Appends the contents of the byte array to the specified file.
     *
     * @param bytes byte array
     * @param file file
     * @throws IOException if can't write bytes to file.
     */
    public void appendBytes(byte[] bytes, File file) throws IOException {
        OutputStream os = new FileOutputStream(file, true);
        IoUtils.writeBytes(bytes, os);
    }

    public void appendBytesRange(byte[] bytes, int offset, int len, File file) throws IOException {
        OutputStream os = new FileOutputStream(file, true);
        try {
            os.write(bytes, offset, len);
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    /**
     * Appends sourceFiles to targetFile (that they are written in the order they come in).
     *
     * @param sourceFiles source files to append to end of target file
     * @param targetFile target file
     * @throws IOException if can't append files
     */
    public void appendFiles(File[] sourceFiles, File targetFile) throws IOException {
        for (File sourceFile : sourceFiles) {
            appendFile(sourceFile, targetFile);
        }
    }

    /**
     * Appends sourceFiles (all File instances in an Enumeration into a single targetFile). The Files are
     * appended in the order in which they come out of the Enumeration.
     *
     * @param sourceFiles enumeration of files
     * @param targetFile target file
     * @throws IOException if can't append all files
     */
    public void appendFiles(Enumeration sourceFiles, File targetFile) throws IOException {
        while(sourceFiles.hasMoreElements()) {
            File sourceFile = (File)sourceFiles.nextElement();
            appendFile(sourceFile, targetFile);
        }
    }

    /**
     * Removes all the files in the given directory but doesn't remove the directory itself.
     *
     * @param theDirectory directory to clear
     * @throws IOException if can't clear directory
     */
    public void clearDirectory(File theDirectory) throws IOException {
        if(theDirectory == null || !theDirectory.exists())
            return;
        if(theDirectory == null || !theDirectory.isDirectory())
            return;
        theDirectory.getAbsolutePath();
        String as[] = theDirectory.list();
        if(as == null)
            return;
        for(int i = 0; i < as.length; i++) {
            String childWithName = as[i];
            File child = new File(theDirectory, childWithName);
            deleteRecursively(child);
        }

    }

    /**
     * Copy sourceFile to targetFile (if copying to a directory then the sourceFile will be copied into
     * the directory as well).
     *
     * @param sourceFile source file to copy
     * @param targetFile target file
     * @throws IOException if the source doesn't exist or can't copy sourceFile to targetFile
     */
    public void copyFile(File sourceFile, File targetFile) throws IOException {
        if(sourceFile == null || !sourceFile.exists())
            throw new IOException(messages[3] + (sourceFile != null ? sourceFile.getAbsolutePath() : messages[10]) + messages[11]);
        if(sourceFile.isFile()) {
            if(!targetFile.isDirectory())
                copyFileContents(sourceFile, targetFile);
            else
                copyFileInto(sourceFile, targetFile);
            return;
        }
        if(sourceFile.isDirectory() && targetFile.isDirectory())
            copyEntryInto(sourceFile, targetFile);
        else
            throw new IOException(messages[1] + sourceFile.getAbsolutePath() + messages[7] + targetFile.getAbsolutePath());
    }

    /**
     * Copy sourceFiles to targetFile.
     *
     * @param sourceFiles list of source files to copy
     * @param targetFile target file to copy to
     * @throws IOException if can't copy files to sourceFile
     */
    public void copyFiles(File[] sourceFiles, File targetFile) throws IOException {
        if(sourceFiles == null)
            return;
        File files[] = sourceFiles;
        int count = files.length;
        for(int i = 0; i < count; i++) {
            File sourceFile = files[i];
            copyFile(sourceFile, targetFile);
        }

    }

    /**
     * Copies each file in the Enumeration to the folder specified by destinationFolder.
     *
     * @param sourceFiles enumeration of files.
     * @param destinationFolder destination folder.
     * @throws IOException if can't copy source files to destination folder
     */
    public void copyFiles(Enumeration sourceFiles, File destinationFolder) throws IOException {
        while(sourceFiles.hasMoreElements()) {
            File sourceFile = (File)sourceFiles.nextElement();
            copyFile(sourceFile, destinationFolder);
        }
    }

    /**
     * Recursively copy the content of the source folder to the destination folder.
     *
     * @param sourceFile folder to copy.
     * @param destinationFile location to copy folder to.
     * @param toSubdirectoryFlag whether to copy into a subfolder of the destination named after the source.
     * @throws IOException if error occurs.
     **/
    public void copyRecursive(File sourceFile, File destinationFile, boolean toSubdirectoryFlag) throws IOException {
        if(sourceFile == null || !sourceFile.exists())
            return;
        if(!sourceFile.isDirectory())
            return;
        File newDestinationFile;
        if(toSubdirectoryFlag)
            newDestinationFile = new File(destinationFile, sourceFile.getName());
        else
            newDestinationFile = destinationFile;
        if(!existsAsDirectory(newDestinationFile)) {
            if(!newDestinationFile.mkdirs())
                throw new IOException(messages[9]);
            copyLastModified(sourceFile, newDestinationFile);
        }
        File sourceFiles[] = sourceFile.listFiles();
        if(sourceFiles == null)
            return;
        for(int i = 0; i < sourceFiles.length; i++) {
            File currentSourceFile = sourceFiles[i];
            if(currentSourceFile.isFile() && newDestinationFile.isDirectory())
                copyFileInto(currentSourceFile, newDestinationFile);
            else
            if(currentSourceFile.isDirectory() && newDestinationFile.isDirectory())
                copyRecursive(currentSourceFile, newDestinationFile, true);
            else
                throw new IOException(messages[0] + sourceFile.getAbsolutePath() + messages[13] + destinationFile.getAbsolutePath());
        }

    }

    /**
     * Deletes all the sourceFiles in the given array.
     *
     * @param sourceFiles array of files to delete.
     * @throws IOException if can't delete source files
     */
    public void deleteFiles(File[] sourceFiles) throws IOException {
        File files[] = sourceFiles;
        int count = files.length;
        for(int i = 0; i < count; i++) {
            File sourceFile = files[i];
            deleteRecursively(sourceFile);
        }
    }

    /**
     * Deletes all files in a given directory that match the filePattern String.
     *
     * @param directory - directory to delete files from
     * @param filePattern - pattern that the names of the files to delete must match
     * @throws Exception if can't delete files matching filePattern
     */
    public void deleteMatching(File directory, String filePattern) throws Exception {
        if(directory == null)
            directory = new File("");
        filePattern = translatePattern(filePattern);
        File files[] = directory.listFiles();
        boolean deletedSome = false;
        TextMatcher fileFilter;
        fileFilter = new DefaultRegexCompiler().compile(filePattern);
        if(files == null)
            return;

        File matchingFiles[] = files;
        int count = matchingFiles.length;
        for(int i = 0; i < count; i++) {
            File file = matchingFiles[i];
            if(file.isFile() && fileFilter.matches(file.getName()))
                try {
                    deleteRecursively(file);
                } catch(IOException ioe) {
                    deletedSome = true;
                }
        }

        if(deletedSome)
            throw new IOException(messages[15] + directory.getAbsolutePath());
        else
            return;
    }

    /**
     * Recursively deletes a file without any concern for whether it is a directory or flat file.   You
     * need to be careful with this method possibly (and to make sure this doesn't get called with "/" it
     * would be bad).
     *
     * @param sourceFile file/folder to delete.
     * @throws IOException If a file or folder cannot be deleted.
     */
    public void deleteRecursively(File sourceFile) throws IOException {
        if(sourceFile == null)
            return;
        if(!sourceFile.exists())
            return;
        String fullPath = sourceFile.getAbsolutePath();
        if(sourceFile.isFile()) {
            boolean fileChecked = false;
            if(!force)
                fileChecked = true;
            else
            if(isOlderThan(sourceFile, maxAgeDays))
                fileChecked = true;
            if(!fileChecked)
                return;
            boolean deleted = sourceFile.delete();
            if(deleted)
                fireFileDeleted(fullPath);
            else
                throw new IOException(messages[6] + fullPath);
            return;
        }
        File children[] = sourceFile.listFiles();
        if(children != null)
            for(int i = 0; i < children.length; i++)
                deleteRecursively(children[i]);

        boolean fileChecked = false;
        if(!force)
            fileChecked = true;
        else
        if(sourceFile.listFiles().length == 0)
            fileChecked = true;
        if(!fileChecked)
            return;
        boolean deleted = sourceFile.delete();
        if(deleted)
            fireFileDeleted(fullPath);
        else
            throw new IOException(messages[5] + fullPath);
    }

    /**
     * Moves a source file(s) to a target file.
     *
     * @param sourceFile the file or folder to move
     * @param targetFile the file or folder to move to
     * @throws IOException if can't move file
     */
    public void moveFile(File sourceFile, File targetFile) throws IOException {
        File[] sourceFiles = new File[1];
        sourceFiles[0] = sourceFile;
        moveFiles(sourceFiles, targetFile);
    }

    /**
     * Moves a list of files to a target directory.
     *
     * @param sourceFiles list of files to move
     * @param targetDir directory to move files to
     * @throws IOException if can't move files
     */
    public void moveFiles(File[] sourceFiles, File targetDir) throws IOException {
        if(sourceFiles != null) {
            copyFiles(sourceFiles, targetDir);
            deleteFiles(sourceFiles);
        } else {
            throw new IOException(messages[14]);
        }
    }

    /**
     * Move all sourceFiles (all File instances in an Enumeration) into a single targetDir. The Files are
     * moved in the order in which they come out of the Enumeration.
     *
     * @param sourceFiles enumeration of files
     * @param targetDirectory target directory in files will be moved to
     * @throws IOException if can't move files
     */
    public void moveFiles(Enumeration sourceFiles, File targetDirectory) throws IOException {
        Vector files = new Vector();
        while(sourceFiles.hasMoreElements()) {
            Object file = sourceFiles.nextElement();
            files.add(file);
        }
        File passedFiles[] = new File[files.size()];
        for(int i = 0; i < files.size(); i++)
            passedFiles[i] = (File)files.get(i);

        moveFiles(passedFiles, targetDirectory);
    }

    /**
     * Removes the file listener specified from this bean.
     *
     * @param l file listener to remove
     */
    public void removeListener(FileWatchListener l) {
        listeners.remove(l);
    }

    /**
     * Sets the age in days a file must reach before it is deleted while force is set. Hence, if this is
     * set to 7, then only files that are at least 7 days old will be removed.
     *
     * @param maxAgeInDays number of days a file can live before it is removed.
     */
    public void setMaxAgeDays(int maxAgeInDays) {
        maxAgeDays = maxAgeInDays;
    }

    /**
     * Sets whether deletes are restricted to files older than the max age and to folders that are empty.
     *
     * @param force whether to restrict deletes or not.
     */
    public void setForce(boolean force) {
        this.force = force;
    }

    /**
     * Notify listeners that a file was copied.
     *
     * @param sourceFile source file
     * @param destinationFile target file
     */
    protected void fireFileCopied(File sourceFile, File destinationFile) {
        NamePairEvent event = new NamePairEvent(this, sourceFile.getAbsolutePath(), destinationFile.getAbsolutePath());
        for(Iterator it = listeners.iterator(); it.hasNext();) {
            FileWatchListener listener = (FileWatchListener)it.next();
            listener.onFileAdded(event);
        }

    }

    /**
     * Notifies all listeners that this file was deleted.
     *
     * @param filePath deleted file
     */
    protected void fireFileDeleted(String filePath) {
        StringEvent e = new StringEvent(this, filePath);
        for(Iterator it = listeners.iterator(); it.hasNext();) {
            FileWatchListener listener = (FileWatchListener)it.next();
            listener.onFileModified(e);
        }

    }

    /**
     * Notifies all listeners with an event for the given source and destination paths.
     *
     * @param sourceFilePath source file path
     * @param destinationFilePath destination file path
     */
    protected void fireFileRenamed(String sourceFilePath, String destinationFilePath) {
        StringPairEvent e = new StringPairEvent(this, sourceFilePath, destinationFilePath);
        for(Iterator it = listeners.iterator(); it.hasNext();) {
            FileWatchListener listener = (FileWatchListener)it.next();
            listener.onFileRemoved(e);
        }

    }

    /**
     * Encodes marker tokens in the filter used by the deleteMatching method.
     * @param filter - source String
     * @return - encoded string
     */

    private static String encodeEmptyTokens(String filter) {
        StringTokenizer tok = new StringTokenizer(filter, "", true);
        if (tok.hasMoreElements()) {
            StringBuilder buf = new StringBuilder();

            while (tok.hasMoreTokens()) {
                String current = tok.nextToken();
                if (current.equals("")) {
                    buf.append(messages[17]);
                } else {
                    buf.append(current);
                }
            }
            filter = buf.toString();
        }
        return filter;
    }

    /**  Decodes marker tokens in the filter.
     *
     * @param filter - source String
     * @return - decoded string
     */
    private static String decodeEmptyTokens(String filter) {
        StringTokenizer tok = new StringTokenizer(filter, "", true);
        if (tok.hasMoreElements()) {
            StringBuilder buf = new StringBuilder();

            while (tok.hasMoreTokens()) {
                String current = tok.nextToken();
                if (current.equals("")) {
                    buf.append(messages[16]);
                } else {
                    buf.append(current);
                }
            }
            filter = buf.toString();
        }
        return filter;
    }

    private static String translatePattern(String filter) {
        filter = decodeEmptyTokens(filter);
        return encodeEmptyTokens(filter);
    }

    private void copyEntryInto(File sourceEntry, File destinationEntry) throws IOException {
        copyRecursive(sourceEntry, destinationEntry, true);
    }

    private void copyLastModified(File sourceFile, File destinationFile) throws IOException {
        if(!destinationFile.setLastModified(sourceFile.lastModified()))
            throw new IOException(messages[12]);
        else
            return;
    }

    private void copyFileInto(File sourceFile, File destinationFolder) throws IOException {
        File destinationFile = new File(destinationFolder, sourceFile.getName());
        copyFileContents(sourceFile, destinationFile);
    }

    private void copyFileContents(File sourceFile, File destinationFile) throws IOException {
        if(destinationFile.exists()){
            if(!destinationFile.canWrite()) {
                throw new IOException(messages[8] + destinationFile.getAbsolutePath());
            } 
        }
        IoUtils.copy(sourceFile, destinationFile);
        copyLastModified(sourceFile, destinationFile);
        fireFileCopied(sourceFile, destinationFile);
    }

    private boolean existsAsDirectory(File directory) {
        if(directory.exists())
            return directory.isDirectory();

        return false;
    }

    private boolean isOlderThan(File file, int ageInDays) {
        long lastModTime = file.lastModified();
        Calendar modDate = Calendar.getInstance();
        modDate.setTime(new Date(lastModTime));
        Calendar maxAge = Calendar.getInstance();
        // 6 is Calendar.DAY_OF_YEAR
        maxAge.add(6, -ageInDays);
        return !maxAge.before(modDate);
    }

    private static final String messages[];

    // Decodes the message table: length-prefixed chunks of two encoded strings, each XOR-ed with its own key.
    static {
        String decoded[] = new String[18];
        int count = 0;
        String s = "";
        int length = s.length();
        char chunkLength = '\u0016';
        int pos = -1;
        int key = 124;
        boolean secondPart = false;
        while (true) {
            pos++;
            char chars[] = s.substring(pos, Math.min(pos + chunkLength, s.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 108;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 94;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            decoded[count++] = (new String(chars)).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = s.charAt(pos);
                continue;
            }
            if (secondPart)
                break;
            s = "";
            length = s.length();
            chunkLength = '\u0002';
            pos = -1;
            key = 16;
            secondPart = true;
        }
        messages = decoded;
    }
}
