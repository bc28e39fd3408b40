package com.elrorio.util.pattern;

import b.a.a.c.b.e;
import b.a.a.c.b.k;

/**
 * Matcher object builds basing on string pattern.
 */
class CompiledMatcher implements StringMatcher {

  private final e expression;
  private final k engine;

  /**
   * Constructor
   */
  CompiledMatcher(e expression) {
    super();
    this.expression = expression;
    this.engine = new k();
  }


  public boolean matches(String str) {
    return engine.b(str, expression);
  }

}
