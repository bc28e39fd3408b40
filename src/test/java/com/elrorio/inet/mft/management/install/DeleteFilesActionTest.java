/*
 * Runs the uninstall action against a temporary installation folder that holds a nested file. It
 * checks that the action reports success and that the folder no longer exists.
 */
package com.elrorio.inet.mft.management.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.UninstallerContext;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/** The uninstaller action removes the installation folder with everything in it. */
public class DeleteFilesActionTest {

    @Test
    public void uninstallDeletesTheInstallationFolder() throws Exception {
        final File dir = Files.createTempDirectory("mft-install").toFile();
        // The subfolder holds a file, so the deletion has to go into subdirectories instead of
        // removing an empty folder.
        new File(dir, "conf").mkdir();
        FileWriter writer = new FileWriter(new File(dir, "conf/manager.properties"));
        writer.write("x");
        writer.close();

        // A minimal uninstaller context: only the installation directory has a value, every other
        // query answers null or false, and the run reports itself as unattended.
        boolean done = new DeleteFilesAction().uninstall(new UninstallerContext() {
            public File getInstallationDirectory() { return dir; }
            public Object getVariable(String name) { return null; }
            public boolean getBooleanVariable(String name) { return false; }
            public boolean isUnattended() { return true; }
            public InstallationComponentSetup getInstallationComponentById(String id) { return null; }
        });

        assertTrue(done);
        // The folder itself must be gone, not only its contents.
        assertFalse(dir.exists());
    }
}
