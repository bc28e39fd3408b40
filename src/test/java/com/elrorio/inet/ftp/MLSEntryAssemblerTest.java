package com.elrorio.inet.ftp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Machine listing lines (RFC 3659): each fact ends with a semicolon, then a space and the pathname. */
public class MLSEntryAssemblerTest {

    @Test
    public void storedFactsAreSeparatedAndReadBack() {
        MLSEntryAssembler assembler = new MLSEntryAssembler();
        MLSEntry entry = new MLSEntry("a.txt");
        entry.setAdditionalFact("x.one", "1");
        entry.setAdditionalFact("x.two", "2");
        String line = assembler.storeEntry(entry);
        assertEquals("x.one=1;x.two=2; a.txt", line);
        assertEquals("1", assembler.restoreEntry(line).getAdditionalFacts().get("x.one"));
    }
}
