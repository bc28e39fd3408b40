package com.elrorio.inet.mft.workflow.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The zip action zips through the library's Zip, whose licence check refuses while no key is set:
 * the action keeps the refusal as its error and writes no archive.
 */
public class ZipFileActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void licenceRefusalIsTheActionsError() throws Exception {
        File source = folder.newFile("report.txt");
        File archive = new File(folder.getRoot(), "report.zip");
        ZipFileAction zip = new ZipFileAction();
        zip.setFile(source.getPath());
        zip.setDestination(archive.getPath());
        zip.setLogAction(false);
        zip.run();
        // The refusal is kept as the error; run() does not throw it.
        assertNotNull(zip.getError());
        assertFalse(archive.exists());
    }
}
