/*
 * Converts CR to LF in place with this package's LineEndingConverter, whose events are the file
 * package's FileConversionEvent. Checks the rewritten bytes and a single event.
 */
package com.elrorio.files;

import static org.junit.Assert.assertEquals;

import com.elrorio.file.FileConversionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 005's converter in place: a temporary copy moved back over the file by FileUtils; listeners told. */
public class LineEndingConverterInPlaceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void carriageReturnsBecomeNewlinesInPlace() throws Exception {
        File file = folder.newFile("cr.txt");
        // Consecutive CRs and no final terminator check that an empty line is kept and that no
        // line ending is appended.
        Files.write(file.toPath(), "one\rtwo\r\rthree".getBytes("US-ASCII"));
        final List<FileConversionEvent> events = new ArrayList<FileConversionEvent>();
        LineEndingConverter converter = new LineEndingConverter();
        // In this package the listener method is onConverted, not the file package's converted.
        converter.addListener(new ConversionListener() {
            public void onConverted(FileConversionEvent e) {
                events.add(e);
            }
        });
        converter.carriageReturnToNewlineInPlace(file);
        assertEquals("one\ntwo\n\nthree", new String(Files.readAllBytes(file.toPath()), "US-ASCII"));
        assertEquals(1, events.size());
        // When converting in place, the event's original is the same file that was rewritten.
        assertEquals(file, events.get(0).getOriginal());
    }
}
