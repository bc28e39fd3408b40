package com.elrorio.util.pattern;

/**
 * Pattern matcher factory.
 */
public interface MatcherFactory {


  /**
   * Builds string matcher based on pattern to compile.
   *
   * @param pattern pattern to compile
   * @return a new matcher based on compiled pattern
   * @throws PatternException if pattern is not valid
   */
  StringMatcher compile(String pattern) throws PatternException;

}
