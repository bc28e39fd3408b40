package app.pattern.nodes;

import java.util.BitSet;

/**
 * A position: matches one character out of a set of ranges (or any character but those when negated).
 */
final class CharExpr
    extends Expr
{
  final int position;
  final char[] ranges;
  final boolean negated;

  /** ranges holds pairs low, high; null matches any character. */
  CharExpr(int position, char[] ranges, boolean negated)
  {
    this.position = position;
    this.ranges = ranges;
    this.negated = negated;
  }

  boolean matches(char c)
  {
    // Null ranges match every character, whatever negated says.
    if (ranges == null)
    {
      return true;
    }
    boolean in = false;
    // Ranges are pairs, so i steps by 2, and the loop stops at the first pair that holds c.
    for (int i = 0; i < ranges.length && !in; i += 2)
    {
      in = c >= ranges[i] && c <= ranges[i + 1];
    }
    // This is in XOR negated: 'b' against the pair a, z gives true, or false when negated.
    return in != negated;
  }

  Expr remap(int[] map)
  {
    return new CharExpr(map[position], ranges, negated);
  }

  BitSet firstSet()
  {
    BitSet set = new BitSet(position + 1);
    set.set(position);
    return set;
  }

  BitSet lastSet()
  {
    return firstSet();
  }

  void link(BitSet[] followSets, Expr[] matches)
  {
    matches[position] = this;
  }

  boolean nullable()
  {
    return false;
  }
}
