/*
 * Repeats its child one or more times; only nullability differs from the base repeat.
 */
package app.pattern.nodes;

final class RepeatOnceExpr
    extends RepeatExpr
{
  RepeatOnceExpr(Expr expr)
  {
    super(expr);
  }

  Expr remap(int[] map)
  {
    return new RepeatOnceExpr(child.remap(map));
  }

  boolean nullable()
  {
    return false;
  }
}
