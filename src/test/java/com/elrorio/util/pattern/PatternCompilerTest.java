/*
 * Tests a compiler that turns a pattern with groups, alternatives, repeats, character classes and
 * escapes into a matcher that must cover the whole input.
 */
package com.elrorio.util.pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PatternCompilerTest {

    private final PatternCompiler compiler = new PatternCompiler();

    @Test
    public void alternativesAndRepeats() throws Exception {
        StringMatcher m = compiler.compile("a(b|c)*d");
        assertTrue(m.matches("ad"));
        assertTrue(m.matches("abcbd"));
        assertFalse(m.matches("abxd"));
        // The trailing d is required, so "abc" does not match.
        assertFalse(m.matches("abc"));
    }

    @Test
    public void classesOptionalAndEscapes() throws Exception {
        StringMatcher m = compiler.compile("[a-c]+\\.tx?t");
        assertTrue(m.matches("cab.txt"));
        assertTrue(m.matches("a.tt"));
        // The "+" needs at least one letter from a to c before the dot.
        assertFalse(m.matches(".txt"));
        assertFalse(m.matches("abXtxt"));
        assertTrue(compiler.compile("[^0-9].").matches("x1"));
        assertFalse(compiler.compile("[^0-9].").matches("11"));
        // "x*" accepts zero repeats, so the empty string matches.
        assertTrue(compiler.compile("x*").matches(""));
    }

    @Test(expected = PatternException.class)
    public void unclosedGroupIsRejected() throws Exception {
        compiler.compile("(ab");
    }
}
