/*
 * Matches either of two subexpressions. The first and last sets are the union of the two
 * children's sets, and linking recurses into both children so that each fills its own follow sets.
 */
package app.pattern.nodes;

import java.util.BitSet;

class UnionExpr
    extends Expr
{
  Expr left;
  Expr right;

  UnionExpr(Expr left, Expr right)
  {
    this.left = left;
    this.right = right;
  }

  Expr remap(int[] map)
  {
    return new UnionExpr(left.remap(map), right.remap(map));
  }

  BitSet firstSet()
  {
    BitSet result = left.firstSet();
    BitSet rightFirstSet = right.firstSet();

    // Sized to the larger capacity so the new set can hold bits from both children; the children's
    // sets are only read here, never changed.
    BitSet set = new BitSet(Math.max(result.size(), rightFirstSet.size()));

    set.or(rightFirstSet);
    set.or(result);

    return set;
  }

  void link(BitSet[] followSets, Expr[] matches)
  {
    // Left is linked before right, and both write into the same shared followSets and matches
    // arrays.
    left.link(followSets, matches);
    right.link(followSets, matches);
  }

  BitSet lastSet()
  {
    BitSet result = left.lastSet();
    BitSet rightLastSet = right.lastSet();

    BitSet set = new BitSet(Math.max(result.size(), rightLastSet.size()));

    set.or(rightLastSet);
    set.or(result);

    return set;
  }

  boolean nullable()
  {
    // With the flag off, the union is nullable if either child is, and right is only checked when
    // left is not nullable.
    boolean skipLeft = Options.debugFlag;
    boolean result = left.nullable();
    if (!skipLeft)
    {
      if (result)
      {
        return true;
      }
      result = right.nullable();
    }

    if (!skipLeft)
    {
      return result;
    }
    
    if (!result)
    {
      return false;
    }
    else
    {
      return true;
    }
  }
}
