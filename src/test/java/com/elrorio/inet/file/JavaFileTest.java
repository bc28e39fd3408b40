/*
 * Checks the local file system wrapper. JavaFileSystem's singleton resolves the temporary folder,
 * and listFiles narrows its entries through a wildcard filter and a regex filter. A child handle
 * for a name that does not exist yet is then turned into a directory under the same parent.
 */
package com.elrorio.inet.file;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JavaFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsTheFilesAFilterAccepts() throws Exception {
        FileOutputStream out = new FileOutputStream(folder.newFile("a.txt"));
        out.write(new byte[5]);
        out.close();
        folder.newFile("b.log");
        // Its name contains .txt but does not end with it, so the wildcard has to match the whole
        // name and must not count this entry.
        folder.newFolder("c.txt.d");

        JFile dir = JavaFileSystem.getInstance().getFile(folder.getRoot().getPath());
        JFile[] texts = dir.listFiles(new WildcardFileFilter("*.txt"));
        assertEquals(1, texts.length);
        assertEquals("a.txt", texts[0].getFilename());
        assertEquals(5, texts[0].getFilesize());
        assertEquals(JFileType.REGULAR, texts[0].getType());

        JFile[] logs = dir.listFiles(new RegexFileFilter("b\\..*"));
        assertEquals(1, logs.length);
        assertEquals(new File(folder.getRoot(), "b.log").getAbsolutePath(), logs[0].getPath());

        JFile sub = JavaFileSystem.getInstance().getFile(dir, "sub");
        sub.createNewDirectory();
        assertTrue(sub.isDirectory());
        assertEquals(dir.getPath(), sub.getParentFile().getPath());
    }
}
