/*
 * Runs LineEndingConverter on ASCII files in a JUnit temporary folder. CR-to-LF conversion writes
 * into a separate target, leaves the source unchanged, and notifies a registered listener once
 * with the source as the original. LF-to-CR conversion rewrites the file in place.
 */
package com.elrorio.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LineEndingConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as US-ASCII so each character is exactly one byte, which matches how read()
     * decodes the file.
     */
    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes("US-ASCII"));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "US-ASCII");
    }

    @Test
    public void convertsCrToLfIntoTargetAndTellsListeners() throws Exception {
        // The two CRs in a row check that an empty line survives as two LFs. The missing final
        // terminator checks that none is added.
        File source = write("cr.txt", "a\rb\r\rc");
        File target = new File(folder.getRoot(), "lf.txt");
        final List<FileConversionEvent> events = new ArrayList<FileConversionEvent>();
        LineEndingConverter converter = new LineEndingConverter();
        converter.addListener(new ConversionListener() {
            public void converted(FileConversionEvent event) {
                events.add(event);
            }
        });
        converter.convertCrToLf(source, target);
        assertEquals("a\nb\n\nc", read(target));
        assertEquals("a\rb\r\rc", read(source));
        assertEquals(1, events.size());
        // The event names the source file, not the target that received the converted text.
        assertEquals(source, events.get(0).getOriginal());
    }

    @Test
    public void convertsLfToCrInPlace() throws Exception {
        File file = write("lf.txt", "one\ntwo\n");
        new LineEndingConverter().convertLfToCr(file);
        // The trailing LF becomes a trailing CR; nothing is added or dropped at the end.
        assertEquals("one\rtwo\r", read(file));
    }
}
