package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.util.event.CommonEventContext;

import org.junit.Test;

/**
 * The FTP service as far as the code goes: ServerApplication installs the FTP service handler, which binds
 * itself to its events by their hidden (blank) class names, so the start stops there with the class-loading
 * error the code raises (the FTP command handlers bind their commands the same way).
 */
public class FtpServiceStartTest {

    @Test
    public void theFtpServiceStopsAtItsFirstHiddenClassName() {
        CommonEventContext server = new CommonEventContext();
        try {
            // The path function returns null for any path. The constructor is expected to throw
            // NoClassDefFoundError, caused by ClassNotFoundException, before it returns.
            new FtpServiceHandler(server, "ftp", path -> null);
            fail("the FTP service handler binds its events by hidden names, which are blank");
        } catch (NoClassDefFoundError expected) {
            assertTrue(expected.getCause() instanceof ClassNotFoundException);
        }
    }
}
