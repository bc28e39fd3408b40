package com.elrorio.util.pattern;

import b.a.a.c.b.a_2;
import b.a.a.c.b.e;
import b.a.a.c.b.i;
import com.elrorio.util.ArgChecks;

/**
 * Compiles string patterns into matcher objects.
 */
public class PatternCompiler implements MatcherFactory {

  private final i parser;
  public static boolean tracing;

  public PatternCompiler() {
    parser = new i();
  }

  /**
   * Compiles provided pattern.
   *
   * @param str pattern for compiling
   * @return new matcher
   * @throws PatternException if pattern cannot be compiled
   */
  public StringMatcher compile(String str) throws PatternException {
    boolean tracingFlag = com.elrorio.util.pattern.PatternCompiler.tracing;

    CompiledMatcher compiledMatcher;
    try {
      e parsed = parser.a(str);

      compiledMatcher = new CompiledMatcher(parsed);
    } catch (a_2 e1) {
      throw new PatternException(e1);
    }

    if ( (tracingFlag) ) {
      ArgChecks.enabled =  ArgChecks.enabled ? false : true ;
    }
    return compiledMatcher ;
  }

}
