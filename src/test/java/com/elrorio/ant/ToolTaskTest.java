/*
 * Builds an Ant project in a temporary folder from a generated build.xml that defines two tasks
 * and points them at a small script file, then runs its targets with System.out captured. The
 * tests check that the run target prints only line separators and that a missing input file fails
 * the build. ConfigRunner.loadBytes is also driven directly: a script prints two listing lines
 * before failing, and an unterminated string raises ParseError.
 */
package com.elrorio.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The transfer-script tool from Ant: both tasks hand the script to ConfigRunner.main, which stops at
 * its hidden option names; ConfigRunner's own load step parses a script and runs its statements in order
 * until the hidden variable markers.
 */
public class ToolTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a three-line script, then a build file: target run applies transfer and archive to
     * the script, and target missing applies transfer to the script path plus ".none", which does
     * not exist. init and configureProject load the build file so both taskdefs resolve.
     */
    private Project project() throws Exception {
        File script = folder.newFile("nightly.txt");
        FileWriter w = new FileWriter(script);
        w.write("connect\nput report.csv\ndisconnect\n");
        w.close();
        File build = folder.newFile("build.xml");
        w = new FileWriter(build);
        w.write("<project name='t'>"
                + "<taskdef name='transfer' classname='com.elrorio.ant.ToolTask'/>"
                + "<taskdef name='archive' classname='com.elrorio.ant.ZipAntTask'/>"
                + "<target name='run'><transfer inputFile='" + script.getPath() + "'/>"
                + "<archive archiveFile='" + script.getPath() + "'/></target>"
                + "<target name='missing'><transfer inputFile='" + script.getPath() + ".none'/></target>"
                + "</project>");
        w.close();
        Project project = new Project();
        project.init();
        ProjectHelper.configureProject(project, build);
        return project;
    }

    @Test
    public void tasksRunConfigRunnerWhichFindsNoInputUnderItsHiddenOptionNames() throws Exception {
        Project project = project();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer; the finally block restores System.out
        // even when the target throws.
        System.setOut(new PrintStream(log, true));
        try {
            project.executeTarget("run");
        } finally {
            System.setOut(out);
        }
        // each run logs its (hidden, blank) "no input file" line and returns without running the script
        String nl = System.lineSeparator();
        // The run target holds two tasks, so the captured output must be exactly two separators
        // and nothing else.
        assertEquals(nl + nl, log.toString());
    }

    @Test
    public void missingScriptFailsTheBuild() throws Exception {
        try {
            project().executeTarget("missing");
            fail();
        } catch (org.apache.tools.ant.BuildException expected) {
        }
    }

    @Test
    public void loadRunsTheStatementsInOrderUntilTheHiddenVariableMarker() throws Exception {
        ConfigRunner runner = new ConfigRunner();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        runner.printTo(new PrintStream(log, true));
        try {
            // The CRLF comment line, the blank line and the trailing "# done" are skipped. Only
            // the two ls statements before print run, each printing "null"; the ls after print
            // never runs.
            runner.loadBytes("# nightly\r\n\nwait 0\nls\ndisconnect # done\nls\nprint hello\nls\n".getBytes("UTF-8"));
            fail();
        } catch (TaskException e) {
            // each ls logs its listing (none: not connected); print stops at the marker
            String nl = System.lineSeparator();
            assertEquals("null" + nl + "null" + nl, log.toString());
            // The cause is two levels down: the caught TaskException wraps another TaskException,
            // which wraps the StringIndexOutOfBoundsException.
            Exception cause = ((TaskException) e.getNestedException()).getNestedException();
            assertTrue(cause instanceof StringIndexOutOfBoundsException);
        }
    }

    @Test(expected = ParseError.class)
    public void anUnterminatedStringStopsTheLoad() throws Exception {
        // The quote opened on the second line has no closing quote before the line ends, and
        // loadBytes must reject it with ParseError.
        new ConfigRunner().loadBytes("ls\nprint \"hello\n".getBytes("UTF-8"));
    }
}
