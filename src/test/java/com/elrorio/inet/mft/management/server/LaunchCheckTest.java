/*
 * Covers two separate units. One is a runner that keeps a time in a file and refuses to run. The
 * other is an account's current password, password history and expiry.
 */
package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;

import org.junit.Test;

/** The launch check refuses (licence checks stay in force); the heartbeat time file; account passwords. */
public class LaunchCheckTest {

    @Test
    public void theLaunchCheckRefusesAndTheHeartbeatFileKeepsTheTime() throws Exception {
        File file = File.createTempFile("heartbeat", ".dat");
        file.delete();
        ServerRunner runner = new ServerRunner(file.getPath());
        long before = System.currentTimeMillis();
        // With no file yet, read returns a time no earlier than the moment taken just before, so a
        // missing file reads as about now.
        assertTrue(runner.read() >= before);
        runner.write(1234L);
        // A second runner on the same path reads the written value back, so the time is kept in
        // the file, not in the instance.
        assertEquals(1234L, new ServerRunner(file.getPath()).read());
        file.delete();
        try {
            // run must throw IllegalStateException; any normal return reaches fail.
            runner.run(System.currentTimeMillis());
            fail();
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void anAccountRemembersItsPasswords() {
        Account account = new Account("John", "john", "a".toCharArray(), new VirtualFileDescriptor[0], null);
        assertTrue(account.accepts("a".toCharArray()));
        account.setPassword("b".toCharArray());
        account.setPassword("c".toCharArray());
        assertTrue(!account.accepts("a".toCharArray()));
        // After two changes, b is the previous password and counts as used within a history of 1.
        // a, two changes back, does not.
        assertTrue(account.isUsedPassword("b".toCharArray(), Integer.valueOf(1)));
        assertTrue(!account.isUsedPassword("a".toCharArray(), Integer.valueOf(1)));
        // A null history length checks against every earlier password, so a is found.
        assertTrue(account.isUsedPassword("a".toCharArray(), null));
        assertTrue(!account.isExpired());
        // An expiration date at the epoch lies in the past, so the account reports itself expired.
        account.setExpirationDate(new java.util.Date(0));
        assertTrue(account.isExpired());
    }
}
