/*
 * Checks that Logger2 writes only messages at or above its current level and that setLevel takes
 * effect at once. With Level.TWO, trace is dropped while debug and info are written; after
 * Level.FOUR, info is dropped too.
 */
package com.elrorio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class LoggerLevelsTest {

    @Test
    public void logsOnlyMessagesAtOrAboveItsLevel() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Logger2 logger = new Logger2(Level.TWO, new PrintStream(out, true));
        // Timestamp and level prefixes are turned off so each output line is the bare message.
        logger.setShowTimestamp(false);
        logger.setShowLevel(false);
        logger.trace("t");
        logger.debug("d");
        logger.info("i");
        // CR is stripped so the check does not depend on the platform line separator.
        assertEquals("d\ni\n", out.toString().replace("\r", ""));

        logger.setLevel(Level.FOUR);
        logger.info("off");
        assertEquals("d\ni\n", out.toString().replace("\r", ""));
    }
}
