/*
 * Repeats a child expression: the first and last sets come straight from the child, and linking
 * adds loop edges from the child's last positions back to its first positions.
 */
package app.pattern.nodes;

import java.util.BitSet;

class RepeatExpr
    extends Expr
{
  Expr child;

  RepeatExpr(Expr expr)
  {
    child = expr;
  }

  Expr remap(int[] map)
  {
    return new RepeatExpr(child.remap(map));
  }

  BitSet firstSet()
  {
    return child.firstSet();
  }

  void link(BitSet[] followSets, Expr[] matches)
  {
    boolean skipLast = Options.debugFlag;
    child.link(followSets, matches);

    BitSet last = lastSet();
    BitSet first = firstSet();
    // Counts down from the bit set's capacity, so every index that can be set in the last set is
    // checked.
    int i = last.size();
    // every last position may be followed by a first position again
    while (i-- > 0)
    {
      BitSet set = last;
      while (set.get(i))
      {
        set = followSets[i];
        if (!skipLast)
        {
          set.or(first);
          break;
        }
      }
    }
  }

  BitSet lastSet()
  {
    return child.lastSet();
  }

  boolean nullable()
  {
    // Zero repetitions are allowed, so the empty input matches.
    return true;
  }
}
