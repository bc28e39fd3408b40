/*
 * Collects every non-directory entry reachable from a starting remote directory into a list,
 * giving each entry a name resolved against the directory it was listed in. applyTo stores the
 * transfer and connects it if it is not already connected. It then replaces the result list and
 * walks the tree depth-first through collectFiles, which changes the transfer's current directory
 * on the way down and restores it on the way back. files() returns null until applyTo has been
 * called once.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.vfs.PathSystem;
import com.elrorio.util.ArgChecks;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public class RecursiveFileListOperation implements FileTransferOperation {

    private final String rootDir;
    private FileTransfer transfer;
    private List<FileTransferRemoteFile> files;

    // directory name that is never descended into
    private static final String excludedDirName;

    static {
        // The value is computed once at class load by XOR-ing each character with a key that
        // repeats every seven positions.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 118;
                    break;
                case 4:
                    key = 96;
                    break;
                case 5:
                    key = 31;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (2 ^ key));
        }
        excludedDirName = new String(chars).intern();
    }

    public RecursiveFileListOperation(String rootDir) {
        ArgChecks.checkNotNull((Object) rootDir);
        this.rootDir = rootDir;
    }

    @Override
    public RecursiveFileListOperation applyTo(FileTransfer transfer) throws FileTransferException {
        ArgChecks.checkNotNull(transfer);
        this.transfer = transfer;

        // Connecting comes first because collectFiles immediately reads and changes the transfer's
        // current directory.
        connectIfNeeded();

        // A new list is made on each call, so entries from an earlier applyTo are not mixed in,
        // and a list obtained earlier from files() is left as it was.
        files = new LinkedList<FileTransferRemoteFile>();
        collectFiles(rootDir);

        return this;
    }

    public List<FileTransferRemoteFile> files() {
        return files;
    }

    private void connectIfNeeded() throws FileTransferException {
        if (!transfer.isConnected()) {
            transfer.connect();
        }
    }

    private void collectFiles(String dirName) throws FileTransferException {
        // The saved directory is restored in the finally block, so after a recursive call returns,
        // the parent loop still resolves names against its own directory.
        String prevDir = transfer.getDir();
        transfer.setDir(dirName);
        try {
            Enumeration files = transfer.getDirListing();
            while (files.hasMoreElements()) {
                FileTransferRemoteFile file = (FileTransferRemoteFile) files.nextElement();
                String filename = file.getFilename();
                // Skipping "." keeps the scan from re-entering the same directory without end,
                // since collectFiles(".") would list that directory again.
                if (file.isDirectory() && (excludedDirName.equals(filename) || ".".equals(filename))) {
                    continue;
                }
                if (file.isDirectory()) {
                    collectFiles(filename);
                }
                else {
                    // The entry's own name is rewritten in place; for example, "x.txt" listed
                    // while the current directory is "/a/b" becomes PathSystem.resolve("/a/b",
                    // "x.txt").
                    file.setFilename(PathSystem.resolve(transfer.getDir(), file.getFilename()));
                    this.files.add(file);
                }
            }
        }
        catch (FileTransferException e) {
            // a failed listing ends the scan of this directory without failing the operation
        }
        finally {
            // Because this runs in finally, even a failed listing leaves the transfer in the
            // directory the caller had.
            transfer.setDir(prevDir);
        }
    }

}
