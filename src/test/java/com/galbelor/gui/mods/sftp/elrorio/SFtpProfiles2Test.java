/*
 * Checks that deleting the profile saved as last_profile, "site", removes its profile_site and
 * site_ keys. It also checks that "site_backup", whose keys also start with "site_", keeps all of
 * its own. The test writes the profiles file, opens the window, clicks Delete and reloads the file
 * from the same path.
 */
package com.galbelor.gui.mods.sftp.elrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.UtilityMethods;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The SSH/SFTP profiles window (needs a display, e.g. Xvfb). */
public class SFtpProfiles2Test {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Searches depth-first for the first button whose text equals the label exactly and returns
     * null when there is none, so a missing button fails the test at doClick.
     */
    static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            AbstractButton b = k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())
                    ? (AbstractButton) k : k instanceof Container ? button((Container) k, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void deletingAProfileKeepsTheProfileWhoseNameExtendsIt() throws Exception {
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
        // The test rewrites the profiles file, so it always works in a folder of its own.
        System.setProperty("galbelor.home", home.newFolder("galbelor").getPath());
        Properties props = new Properties();
        // Each profile is a profile_<name> entry plus <name>_host and <name>_username keys.
        for (String p : new String[] {"site", "site_backup"}) {
            props.setProperty("profile_" + p, p);
            props.setProperty(p + "_host", p + ".example");
            props.setProperty(p + "_username", "ann");
        }
        props.setProperty("last_profile", "site");
        UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_ELRORIO_FILEPATH, "test");
        // The window is built, used and disposed on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> {
            SFtpProfiles2_elrorio w = new SFtpProfiles2_elrorio(() -> { });
            button(w.getContentPane(), "Delete").doClick();
            w.dispose();
        });
        Properties left = UtilityMethods.loadProperties(Paths.SSH_PROFILES_ELRORIO_FILEPATH, null);
        assertNull(left.getProperty("profile_site"));
        assertNull(left.getProperty("site_host"));
        assertEquals("site_backup", left.getProperty("profile_site_backup"));
        assertEquals("site_backup.example", left.getProperty("site_backup_host"));
        assertEquals("ann", left.getProperty("site_backup_username"));
    }
}
