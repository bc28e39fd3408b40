package com.elrorio.util.filter;

public interface MatcherFactory {

    StringMatcher compile(String source) throws MatcherException;
}
