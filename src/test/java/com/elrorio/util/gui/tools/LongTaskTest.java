package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

/** The progress dialog of a long task (needs a display, e.g. Xvfb). */
public class LongTaskTest {

    /** Work may end before its dialog shows; that race is lost only now and then, so the task runs many times. */
    @Test(timeout = 30000)
    public void quickWorkStartedOffTheEventThreadReturnsEveryTime() {
        // Skipped rather than failed on a headless machine.
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
        final int[] runs = new int[1];
        for (int i = 0; i < 500; i++) {
            new LongTask("quick", false) {
                protected void work() {
                    runs[0]++;
                }
            }.start();
        }
        // Every start must return only after work ran. A start that never returns is caught by the
        // 30 second timeout.
        assertEquals(500, runs[0]);
    }
}
