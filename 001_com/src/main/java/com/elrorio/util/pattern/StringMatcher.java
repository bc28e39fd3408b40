package com.elrorio.util.pattern;

/**
 * Checks string conformance to the pattern.
 */
public interface StringMatcher {


  /**
   * Checks that provided string matches pattern.
   */
  boolean matches(String str);

}
