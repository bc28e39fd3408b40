/*
 * Checks that renaming from the SFTP browser's local list, sorted once on column 4, acts on the
 * selected view row. Row 0 is expected to be zeta.txt, which is given an old modified time, so
 * zeta.txt and not alpha.log must become renamed.txt.
 */
package com.galbelor.gui.mods.sftp.elrorio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The SFTP browser's local list (needs a display, e.g. Xvfb). */
public class SFtpBrowser2Test {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Searches the component tree depth-first and returns the first component of the type, or null
     * when there is none.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            T t = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void renameInTheListSortedByDateRenamesTheClickedFile() throws Exception {
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
        // Points the settings folder into the temporary folder unless a folder was already chosen.
        if (System.getProperty("galbelor.home") == null)
            System.setProperty("galbelor.home", home.newFolder("galbelor").getPath());
        File dir = home.newFolder("local");
        new File(dir, "alpha.log").createNewFile();
        new File(dir, "zeta.txt").createNewFile();
        new File(dir, "zeta.txt").setLastModified(1000000000000L);
        String userHome = System.getProperty("user.home");
        // The property is swapped only around the constructor, which is when the browser takes its
        // local list's starting folder from user.home.
        System.setProperty("user.home", dir.getPath());
        SFtpBrowser2_elrorio b = new SFtpBrowser2_elrorio(false);
        System.setProperty("user.home", userHome);
        JTable t = find(b.getContentPane(), JTable.class);
        SwingUtilities.invokeAndWait(() -> {
            t.getRowSorter().toggleSortOrder(4);
            t.setRowSelectionInterval(0, 0);
            // The rename shows a modal dialog, so it is queued with invokeLater; run inside
            // invokeAndWait, it would hold this thread until the dialog closed.
            SwingUtilities.invokeLater(b::localRename);
        });
        JDialog dialog = null;
        // Polls every 50 ms until a JDialog is showing; the test timeout ends the wait if none
        // appears.
        while (dialog == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                dialog = w instanceof JDialog && w.isShowing() ? (JDialog) w : dialog;
            }
        }
        JDialog d = dialog;
        SwingUtilities.invokeAndWait(() -> {
            find(d, JTextField.class).setText("renamed.txt");
            d.getRootPane().getDefaultButton().doClick();
        });
        SwingUtilities.invokeAndWait(() -> b.dispose());
        assertTrue(new File(dir, "renamed.txt").exists() && !new File(dir, "zeta.txt").exists());
    }
}
