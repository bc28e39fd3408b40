package app.pattern.nodes;

/**
 * A parsed pattern: its node tree and the number of positions in it.
 */
public final class Pattern
{
  final Expr root;
  /**
   * Number of leaf positions. Positions run from 0 to stateCount - 1.
   */
  final int stateCount;

  Pattern(Expr root, int stateCount)
  {
    this.root = root;
    this.stateCount = stateCount;
  }
}
