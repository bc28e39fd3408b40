/*
 * Checks WildcardPattern.hasWildcard and matches. A star takes any run of characters, including
 * none, a question mark takes exactly one, and a match must cover the whole name. The last test
 * covers a star followed by another wildcard.
 */
package com.elrorio.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WildcardPatternTest {

    /** As Scp and its CommandFormat use it: glob detection, then remote names matched. */
    @Test
    public void scpGlobSelectsNames() {
        assertTrue(WildcardPattern.hasWildcard("/data/*.txt"));
        assertTrue(WildcardPattern.hasWildcard("a?c"));
        assertFalse(WildcardPattern.hasWildcard("/data/a.txt"));
        WildcardPattern txt = new WildcardPattern("*.txt");
        assertTrue(txt.matches("report.txt"));
        // The star may match nothing, so .txt on its own matches.
        assertTrue(txt.matches(".txt"));
        // The name must end where the pattern ends; a trailing .bak is not ignored.
        assertFalse(txt.matches("report.txt.bak"));
    }

    @Test
    public void starBacktracksAndQuestionTakesOneChar() {
        // Stopping the first star at the first a leaves xab, where the second star and b still
        // match; with xaxa no choice ends in b.
        assertTrue(new WildcardPattern("*a*b").matches("xaxab"));
        assertFalse(new WildcardPattern("*a*b").matches("xaxa"));
        // The question mark takes b and the trailing star matches nothing.
        assertTrue(new WildcardPattern("a?c*").matches("abc"));
        assertFalse(new WildcardPattern("a?c").matches("ac"));
        // Stars in a row act as one and may match nothing.
        assertTrue(new WildcardPattern("ab**").matches("ab"));
    }

    /** A star followed by '?' or '*' must not look for a literal '?' or '*' in the name. */
    @Test
    public void starBeforeAnotherWildcard() {
        assertTrue(new WildcardPattern("*?.txt").matches("ab.txt"));
        // The question mark still needs one character before .txt, and .txt has none left over.
        assertFalse(new WildcardPattern("*?.txt").matches(".txt"));
        assertTrue(new WildcardPattern("a**c").matches("abbc"));
        assertTrue(new WildcardPattern("*??").matches("xyz"));
        // Two question marks need at least two characters, and x has only one.
        assertFalse(new WildcardPattern("*??").matches("x"));
    }
}
