/*
 * Recursive-descent parser over the shared fields text and pos: union splits on '|', concat chains
 * repeat results, repeat applies postfix '*', '+' and '?' to an atom, and atom reads one
 * character, group or class. Each character leaf takes the next number from positions in
 * left-to-right order, so "a(b|c)*" numbers a, b and c as 0, 1 and 2 and yields a Pattern with
 * stateCount 3.
 */
package app.pattern.nodes;

import java.text.ParseException;

/**
 * Parses a regular expression: literals, '.', classes '[a-z]' and '[^...]', '\' escapes,
 * groups '( )', alternatives '|' and the repeats '*', '+', '?'.
 */
public class PatternParser
{
  private String text;
  private int pos;
  private int positions;

  /**
   * Synchronized because each call resets and then mutates the instance fields text, pos and
   * positions.
   */
  public synchronized Pattern parse(String pattern) throws ParseException
  {
    text = pattern;
    pos = 0;
    positions = 0;
    Expr root = union();
    // Input left over after the top-level union, such as the ')' in "a)", is rejected at its
    // offset.
    if (pos < text.length())
    {
      throw new ParseException(text, pos);
    }
    return new Pattern(root, positions);
  }

  private Expr union() throws ParseException
  {
    Expr expr = concat();
    while (peek('|'))
    {
      pos++;
      expr = new UnionExpr(expr, concat());
    }
    return expr;
  }

  private Expr concat() throws ParseException
  {
    Expr expr = null;
    // Stops before '|' or ')' so the caller decides on them; an empty alternative, such as the
    // right side of "a|", becomes OptionalExpr.EPSILON.
    while (pos < text.length() && !peek('|') && !peek(')'))
    {
      Expr next = repeat();
      expr = expr == null ? next : new ConcatExpr(expr, next);
    }
    return expr == null ? OptionalExpr.EPSILON : expr;
  }

  private Expr repeat() throws ParseException
  {
    Expr expr = atom();
    // Postfix operators stack, so "a*?" wraps the RepeatExpr in an OptionalExpr.
    while (pos < text.length())
    {
      char c = text.charAt(pos);
      if (c == '*')
      {
        expr = new RepeatExpr(expr);
      }
      else if (c == '+')
      {
        expr = new RepeatOnceExpr(expr);
      }
      else if (c == '?')
      {
        expr = new OptionalExpr(expr);
      }
      else
      {
        break;
      }
      pos++;
    }
    return expr;
  }

  private Expr atom() throws ParseException
  {
    char c = text.charAt(pos++);
    switch (c)
    {
      case '(':
        Expr group = union();
        if (!peek(')'))
        {
          throw new ParseException(text, pos);
        }
        pos++;
        return group;
      case '.':
        return new CharExpr(positions++, null, false);
      case '[':
        return charClass();
      case '\\':
        return literal(next());
      case '*':
      case '+':
      case '?':
      case ')':
        throw new ParseException(text, pos - 1);
      default:
        return literal(c);
    }
  }

  private Expr charClass() throws ParseException
  {
    boolean negated = peek('^');
    if (negated)
    {
      pos++;
    }
    StringBuilder ranges = new StringBuilder();
    // The do-while reads at least one member, so a ']' right after '[' or '[^' is taken literally;
    // a '-' just before ']' is literal too, so "[a-]" gives the ranges a-a and '-'-'-'.
    do
    {
      char low = next();
      if (low == '\\')
      {
        low = next();
      }
      char high = low;
      if (peek('-') && pos + 1 < text.length() && text.charAt(pos + 1) != ']')
      {
        pos++;
        high = next();
        if (high == '\\')
        {
          high = next();
        }
        // A reversed range such as "z-a" fails at the offset of its high end.
        if (high < low)
        {
          throw new ParseException(text, pos - 1);
        }
      }
      ranges.append(low).append(high);
    }
    while (!peek(']'));
    pos++;
    return new CharExpr(positions++, ranges.toString().toCharArray(), negated);
  }

  private Expr literal(char c)
  {
    return new CharExpr(positions++, new char[] {c, c}, false);
  }

  private char next() throws ParseException
  {
    if (pos >= text.length())
    {
      throw new ParseException(text, pos);
    }
    return text.charAt(pos++);
  }

  private boolean peek(char c)
  {
    return pos < text.length() && text.charAt(pos) == c;
  }
}
