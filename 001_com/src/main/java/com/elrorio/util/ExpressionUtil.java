/*
 * Thin entry points to the pattern library: parse builds a Pattern from text or throws
 * ParseException, and matches tests a string against it.
 */
package com.elrorio.util;

import app.pattern.nodes.Pattern;
import app.pattern.nodes.PatternMatcher;
import app.pattern.nodes.PatternParser;
import java.text.ParseException;

public class ExpressionUtil {
   public static boolean matches(Pattern expression, String text) {
      return (new PatternMatcher()).matches(text, expression);
   }

   public static Pattern parse(String text) throws ParseException {
      return (new PatternParser()).parse(text);
   }
}
