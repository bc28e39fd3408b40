/*
 * Runs the variables task through the engine with a task name, a variable, a value, a criterion
 * and a follow-up task, and checks its exit codes. The first test ties -100 to a met condition
 * whose follow-up task is named in the log. The second pins 0, 1, 2 and 100 to a failed suffix
 * test, a greater-than comparison against a non-numeric value, an unset variable, and a call with
 * only two parameters.
 */
package com.galbelor.engine.mods.var;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The VARIABLES task run by the engine stand-in: built with its String[] parameters, run as a thread. */
public class VariablesTaskTest {

    @BeforeClass
    public static void engineHome() throws Exception {
        if (System.getProperty("galbelor.home") == null)
            System.setProperty("galbelor.home", Files.createTempDirectory("galbelor").toString());
    }

    private static int run(String... par) throws Exception {
        return Engine.runTask(VariablesTask.class.getName(), par);
    }

    @Test
    public void aMetConditionGivesMinus100AndStartsTheFollowUpTask() throws Exception {
        VariableUtilities.setDynamicVariable("probe::count", "7");
        assertEquals(-100, run("varTest", "probe::count", "7", "=", "next task"));
        String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "varTest").toPath()));
        assertTrue(log.contains("Task to run: next task"));
    }

    @Test
    public void theOtherExitCodes() throws Exception {
        VariableUtilities.setDynamicVariable("probe::name", "report-2024.csv");
        // The variable may also be given wrapped in $%...%, and the starts-with test still holds.
        assertEquals(-100, run("varTest2", "$%probe::name%", "report", VariablesTask.STARTS_WITH, "All.none"));
        assertEquals(0, run("varTest2", "probe::name", ".txt", VariablesTask.ENDS_WITH, "All.none"));
        assertEquals(1, run("varTest2", "probe::name", "3", ">", "All.none"));
        assertEquals(2, run("varTest2", "probe::unset", "x", VariablesTask.EQUALS, "All.none"));
        // Only a task name and a variable are passed, with no value, criterion or follow-up task.
        assertEquals(100, run("varTest2", "probe::name"));
    }
}
