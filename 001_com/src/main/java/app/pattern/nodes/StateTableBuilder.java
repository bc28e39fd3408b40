/*
 * Builds the follow set and matcher for each position from an expression tree, then finds which of
 * the 256 char codes can begin a match. allocate must run before charMatches, because fillMatches
 * reads the matchers array that link fills.
 */
package app.pattern.nodes;

import java.util.BitSet;

final class StateTableBuilder
{
  int stateCount;

  CharExpr[] matchers;

  BitSet[] positions;

  Expr root;

  StateTableBuilder(Expr root, int n)
  {
    this.root = root;
    stateCount = n;
  }

  // Marks every character matched by a reachable position not yet visited.
  private void fillMatches(BitSet reachable, boolean[] matches, boolean[] visited)
  {
    for (int i = 0; i < stateCount; i++)
    {
      if (!reachable.get(i) || visited[i])
      {
        continue;
      }

      visited[i] = true;
      
      for (int c = 0; c < 256; c++)
      {
        if (!matches[c])
        {
          // A code marked true stays true, so later positions only test codes that are still
          // unmatched.
          matches[c] = matchers[i].matches((char)c);
        }
      }
    }
  }

  void allocate()
  {
    positions = new BitSet[stateCount];
    matchers = new CharExpr[stateCount];

    int counter = stateCount;
    while (counter-- > 0)
    {
      // Each follow set starts empty and is sized for all positions before link fills it.
      positions[counter] = new BitSet(stateCount);
    }
    root.link(positions, matchers);
  }

  boolean[] charMatches()
  {
    boolean[] cmatches = new boolean[256];
    boolean[] used = new boolean[stateCount];

    BitSet p = root.firstSet();
    fillMatches(p, cmatches, used);
    return cmatches;
  }
}
