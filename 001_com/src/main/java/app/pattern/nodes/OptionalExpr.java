/*
 * Matches its child expression or nothing, as a union with a shared empty expression, so it is
 * always nullable.
 */
package app.pattern.nodes;

final class OptionalExpr
    extends UnionExpr
{
  static final Expr EPSILON = new EpsilonExpr();

  OptionalExpr(Expr expr)
  {
    super(expr, EPSILON);
  }

  Expr remap(int[] map)
  {
    return new OptionalExpr(left.remap(map));
  }

  boolean nullable()
  {
    return true;
  }
}
