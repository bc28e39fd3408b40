/*
 * Adapts a parsed Pattern to the StringMatcher interface: each matches call passes the string and
 * the stored pattern to a PatternMatcher that is created once for each instance.
 */
package com.elrorio.util.pattern;

import app.pattern.nodes.Pattern;
import app.pattern.nodes.PatternMatcher;

/**
 * Matcher object builds basing on string pattern.
 */
class CompiledMatcher implements StringMatcher {

  private final Pattern expression;
  private final PatternMatcher engine;

  /**
   * Constructor
   */
  CompiledMatcher(Pattern expression) {
    super();
    this.expression = expression;
    this.engine = new PatternMatcher();
  }


  public boolean matches(String str) {
    return engine.matches(str, expression);
  }

}
