/*
 * Loads each client entry class with Class.forName, with initialization on, and expects the load
 * itself to fail. For each class it checks which error type wraps which cause.
 */
package com.elrorio.inet.mft.management;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Where the admin GUI and the configuration tool stop at start: on hidden (blank) names, before any window or file. */
public class ClientStartTest {

    /**
     * Catches Throwable so that class-loading errors, which are not exceptions, are returned. The
     * AssertionError from fail is also returned, and the callers' type checks then reject it.
     */
    private static Throwable start(String name) {
        try {
            Class.forName(name, true, ClientStartTest.class.getClassLoader());
            fail(name + " started past its hidden names");
            return null;
        } catch (Throwable stop) {
            return stop;
        }
    }

    @Test
    public void guiStopsLoadingItsClassTables() {
        Throwable stop = start("com.elrorio.inet.mft.management.client.gui.GuiClientApplication");
        assertTrue(String.valueOf(stop), stop instanceof NoClassDefFoundError
                && stop.getCause() instanceof ClassNotFoundException);
    }

    @Test
    public void configurationToolRefusesItsBlankOptionNames() {
        Throwable stop = start("com.elrorio.inet.mft.management.install.ConfigurationApplication");
        assertTrue(String.valueOf(stop), stop instanceof ExceptionInInitializerError
                && stop.getCause() instanceof IllegalArgumentException);
    }
}
