package com.elrorio.util.pattern;

import app.pattern.nodes.Pattern;
import app.pattern.nodes.PatternParser;
import java.text.ParseException;
import com.elrorio.util.ArgChecks;

/**
 * Compiles string patterns into matcher objects.
 */
public class PatternCompiler implements MatcherFactory {

  private final PatternParser parser;
  public static boolean tracing;

  public PatternCompiler() {
    parser = new PatternParser();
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
      Pattern parsed = parser.parse(str);

      compiledMatcher = new CompiledMatcher(parsed);
    } catch (ParseException e1) {
      throw new PatternException(e1);
    }

    if ( (tracingFlag) ) {
      ArgChecks.enabled =  ArgChecks.enabled ? false : true ;
    }
    return compiledMatcher ;
  }

}
