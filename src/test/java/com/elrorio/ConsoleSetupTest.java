package com.elrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ConsoleSetup reads the key size (asked again when not a number), name, comment, e-mail and the passphrase
 * (asked again when the repetition does not match three times), then the key ring paths, and then generates
 * the key pair. The key algorithm and provider names are hidden strings, so generation stops there,
 * before the key ring files are written.
 */
public class ConsoleSetupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheAnswersUpToKeyGeneration() throws Exception {
        File pub = new File(folder.getRoot(), "pub.asc");
        File sec = new File(folder.getRoot(), "sec.asc");
        // "many" is no number, so the key size is asked again; x, y and z do not match "pass", so
        // the passphrase is asked again before the final matching pair.
        String answers = "many\n" + "1024\n" + "Test User\n" + "comment\n" + "test@example.com\n"
                + "pass\n" + "x\n" + "y\n" + "z\n"
                + "pass\n" + "pass\n" + pub + "\n" + sec + "\n";
        // Saved so the finally block can restore them for later tests.
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayInputStream in = new ByteArrayInputStream(answers.getBytes("US-ASCII"));
        System.setIn(in);
        // The prompts are thrown away.
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        try {
            ConsoleSetup.main(new String[0]);
            fail("key pair generated with blank algorithm and provider names");
        } catch (IllegalArgumentException expected) {
            // The message must be exactly "missing provider".
            assertEquals("missing provider", expected.getMessage());
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        // Generation stopped before the key ring files were written.
        assertFalse(sec.exists() || pub.exists());
    }
}
