package com.elrorio.util;

import shared.filter.engine.expression.parser.Expression;
import shared.filter.engine.expression.parser.ExpressionEvaluator;
import shared.filter.engine.expression.parser.ExpressionParser;
import shared.filter.engine.expression.parser.ParseException;

public class ExpressionUtil {
   public static boolean matches(Expression expression, String text) {
      return (new ExpressionEvaluator()).matches(text, expression);
   }

   public static Expression parse(String text) throws ParseException {
      return (new ExpressionParser()).parse(text);
   }
}
