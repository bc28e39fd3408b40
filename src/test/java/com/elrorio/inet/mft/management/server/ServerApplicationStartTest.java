package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.management.licensing.License;

import org.junit.Assume;
import org.junit.Test;

/**
 * The server start as the README gives it: ServerApplication builds its built-in licence while the class
 * loads, and the licence's product name is hidden (blank), so the start stops there with the licence's refusal.
 */
public class ServerApplicationStartTest {

    @Test
    public void theStartStopsAtTheBuiltInLicence() throws Exception {
        Class<?> server;
        try {
            // initialize is false, so the lookup runs no static code. A class that is not there
            // skips the test instead of failing it.
            server = Class.forName("com.elrorio.inet.mft.management.server.ServerApplication", false,
                getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("ServerApplication is not in the build yet", e);
            return;
        }
        try {
            // The (Object) cast passes the empty array as main's single argument. Initialisation
            // runs here, so invoke throws ExceptionInInitializerError directly.
            server.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            fail("the built-in licence has a blank product name");
        } catch (ExceptionInInitializerError expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
            // Frame 0 is where the exception was thrown. Frame 1, its caller, must be in License,
            // which ties the refusal to the licence.
            assertTrue(expected.getCause().getStackTrace()[1].getClassName().equals(License.class.getName()));
        }
    }
}
