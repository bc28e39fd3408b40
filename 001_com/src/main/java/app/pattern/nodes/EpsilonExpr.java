/*
 * Empty-string node: it owns no positions, so its first and last sets are empty, link adds
 * nothing, and remap can return the same instance.
 */
package app.pattern.nodes;

import java.util.BitSet;

/**
 * Matches the empty string.
 */
final class EpsilonExpr
    extends Expr
{
  Expr remap(int[] map)
  {
    return this;
  }

  BitSet firstSet()
  {
    return new BitSet();
  }

  BitSet lastSet()
  {
    return new BitSet();
  }

  void link(BitSet[] followSets, Expr[] matches)
  {
  }

  boolean nullable()
  {
    return true;
  }
}
