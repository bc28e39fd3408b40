package app.pattern.nodes;

import java.util.BitSet;

/**
 * A node of a parsed pattern. The leaves (CharExpr) are numbered positions; a pattern matches
 * by moving from the first positions along the follow sets to a last position.
 */
public abstract class Expr
{
  /** Copy of this node with every position i renumbered to map[i]. */
  abstract Expr remap(int[] map);

  /** Positions that can match the first character. */
  abstract BitSet firstSet();

  /** Positions that can match the last character. */
  abstract BitSet lastSet();

  /** Fills followSets[p] with the positions that may follow position p, and matches[p] with its leaf. */
  abstract void link(BitSet[] followSets, Expr[] matches);

  /** True when the node matches the empty string. */
  abstract boolean nullable();
}
