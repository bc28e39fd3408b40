/*
 * Concatenation node of the position tree: its first and last sets reach through a nullable side,
 * and link adds the one follow edge that concatenation creates, from the left side's last
 * positions to the right side's first positions.
 */
package app.pattern.nodes;

import java.util.BitSet;

/**
 * Matches left followed by right.
 */
final class ConcatExpr
    extends Expr
{
  final Expr left;
  final Expr right;

  ConcatExpr(Expr left, Expr right)
  {
    this.left = left;
    this.right = right;
  }

  Expr remap(int[] map)
  {
    return new ConcatExpr(left.remap(map), right.remap(map));
  }

  BitSet firstSet()
  {
    BitSet set = left.firstSet();
    if (left.nullable())
    {
      set.or(right.firstSet());
    }
    return set;
  }

  BitSet lastSet()
  {
    BitSet set = right.lastSet();
    if (right.nullable())
    {
      set.or(left.lastSet());
    }
    return set;
  }

  void link(BitSet[] followSets, Expr[] matches)
  {
    left.link(followSets, matches);
    right.link(followSets, matches);
    BitSet last = left.lastSet();
    BitSet first = right.firstSet();
    // For "ab" (a at 0, b at 1) this adds position 1 to followSets[0]; every entry named in last
    // must already hold a BitSet.
    for (int i = last.nextSetBit(0); i >= 0; i = last.nextSetBit(i + 1))
    {
      followSets[i].or(first);
    }
  }

  boolean nullable()
  {
    return left.nullable() && right.nullable();
  }
}
