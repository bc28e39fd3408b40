/*
 * Parses newsgroup lines in the two layouts an NNTP server sends, which give the same numbers in a
 * different order, and checks that a line with too few fields is refused.
 */
package com.elrorio.inet.nntp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Newsgroup lines as NNTP servers send them (RFC 3977): the GROUP reply and a LIST line. */
public class NntpNewsgroupTest {

    @Test
    public void groupReplyGivesCountFirstLastAndName() throws Exception {
        // The true flag selects the GROUP reply layout: count, first, last, then name.
        NntpNewsgroup group = new NntpNewsgroup("1234 3000234 3002322 misc.test", true);
        assertEquals("misc.test", group.getName());
        assertEquals(1234, group.getArticleCount());
        assertEquals(3000234, group.getFirst());
        assertEquals(3002322, group.getLast());
    }

    @Test
    public void listLineGivesNameLastFirst() throws Exception {
        // Without the flag the LIST layout applies: name, last, first, then a flag field, so
        // 3002322 becomes last and 3000234 first.
        NntpNewsgroup group = new NntpNewsgroup("misc.test 3002322 3000234 y");
        assertEquals("misc.test", group.getName());
        assertEquals(3000234, group.getFirst());
        assertEquals(3002322, group.getLast());
    }

    @Test(expected = NntpException.class)
    public void shortLineIsRefused() throws Exception {
        // Only a name and one number, so an NntpException is expected.
        new NntpNewsgroup("misc.test 3002322");
    }
}
