/*
 * Contract for turning source text into a StringMatcher, failing with PatternException.
 */
package com.elrorio.util.filter;

import com.elrorio.util.pattern.PatternException;

public interface MatcherFactory {

    StringMatcher compile(String source) throws PatternException;
}
