/*
 * Tests the create-directory, copy, move, rename and delete file actions on real files inside a
 * JUnit temporary folder, checking both the effect on disk and that getError stays null. The first
 * test chains the actions so each works on the previous one's output: the copied file is moved,
 * the moved file renamed and the renamed file deleted. The second test shows that a failing action
 * does not throw out of run but keeps an IOException as its error.
 */
package com.elrorio.inet.mft.workflow.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.workflow.AbstractAction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The local file actions, run as the workflow engine runs them (run(), then getError()), without a domain log. */
public class LocalFileActionsTest {

    /**
     * Gives each test a fresh directory that JUnit removes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Logging is switched off before run so the action needs no domain log; results are read
     * afterwards through getError.
     */
    private static void run(AbstractAction action) {
        action.setLogAction(false);
        action.run();
    }

    @Test
    public void createCopyMoveRenameDelete() throws Exception {
        File source = folder.newFile("data.txt");
        Files.write(source.toPath(), "payload".getBytes("US-ASCII"));
        // Neither "in" nor "in/box" exists yet, so creating it must also make the parent
        // directory.
        File inbox = new File(folder.getRoot(), "in/box");
        File archive = new File(folder.getRoot(), "archive");

        CreateDirectoryAction create = new CreateDirectoryAction();
        create.setDirectory(inbox.getPath());
        run(create);
        CreateDirectoryAction create2 = new CreateDirectoryAction();
        create2.setDirectory(archive.getPath());
        run(create2);
        assertNull(create.getError());
        assertTrue(inbox.isDirectory() && archive.isDirectory());

        CopyFileAction copy = new CopyFileAction();
        copy.setFile(source.getPath());
        copy.setDestinationDirectory(inbox.getPath());
        run(copy);
        assertNull(copy.getError());
        File copied = new File(inbox, "data.txt");
        assertEquals("payload", new String(Files.readAllBytes(copied.toPath()), "US-ASCII"));
        // The copy leaves the source in place, unlike the move below.
        assertTrue(source.exists());

        MoveFileAction move = new MoveFileAction();
        move.setFile(copied.getPath());
        move.setDestinationDirectory(archive.getPath());
        run(move);
        assertNull(move.getError());
        // The move removes the file from the inbox and the same name appears in the archive.
        assertFalse(copied.exists());
        File moved = new File(archive, "data.txt");
        assertTrue(moved.exists());

        RenameFileAction rename = new RenameFileAction();
        rename.setFile(moved.getPath());
        // Rename takes a full destination path, while copy and move take a destination directory
        // and keep the file name.
        rename.setDestinationFile(new File(archive, "renamed.txt").getPath());
        run(rename);
        assertNull(rename.getError());

        DeleteFileAction delete = new DeleteFileAction();
        delete.setFile(new File(archive, "renamed.txt").getPath());
        run(delete);
        assertNull(delete.getError());
        // An empty archive shows the rename left nothing under the old name and the delete removed
        // the new one.
        assertEquals(0, archive.list().length);
    }

    @Test
    public void failuresAreKeptAsTheActionsError() throws Exception {
        DeleteFileAction delete = new DeleteFileAction();
        // Deleting a file that does not exist counts as a failure, not as a no-op.
        delete.setFile(new File(folder.getRoot(), "missing.txt").getPath());
        run(delete);
        assertTrue(delete.getError() instanceof IOException);

        CreateDirectoryAction create = new CreateDirectoryAction();
        // The path is already taken by a plain file, so creating a directory there fails with an
        // IOException.
        create.setDirectory(folder.newFile("plain.txt").getPath());
        run(create);
        assertTrue(create.getError() instanceof IOException);
    }
}
