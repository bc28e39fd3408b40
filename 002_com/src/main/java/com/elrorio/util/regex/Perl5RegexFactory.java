/*
 * Compiles Perl5 pattern strings into Regex objects with a single Jakarta ORO compiler, using the
 * option mask chosen through the chainable setters, which applies to every later create call. A
 * malformed pattern comes back as a CreationException that wraps the ORO
 * MalformedPatternException.
 */
package com.elrorio.util.regex;

import com.elrorio.util.event.Event;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;

public class Perl5RegexFactory implements RegexFactory {
    private final Perl5Compiler compiler = new Perl5Compiler();
    private int mask;
	public static boolean toggleFlag;

    public Perl5RegexFactory() {
        setDefaultCompilation();
    }

    public Perl5RegexFactory setDefaultCompilation() {
        this.mask = 0;
        return this;
    }

    /**
     * The mask is handed straight to compile as its option bits; setDefaultCompilation resets it
     * to zero.
     */
    public Perl5RegexFactory setCaseInsensetiveCompilation() {
        this.mask = 1;
        return this;
    }

    public Regex create(String pattern) throws CreationException {

		boolean toggle = toggleFlag;
		Regex regex;

		try {
            regex = new RegexImpl(compiler.compile(pattern, mask));
        } catch (MalformedPatternException e) {
            throw new CreationException(e);
        }
		if (toggle) Event.sharedFlag = !Event.sharedFlag;
		return regex;
    }

}// end of Perl5RegexFactory class
