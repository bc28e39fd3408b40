/*
 * Matches a whole string by stepping through pattern positions: for each character it keeps the
 * candidate positions whose leaf accepts it, and gathers their follow positions as the next
 * candidates.
 */
package app.pattern.nodes;

import java.util.BitSet;

/**
 * Matches whole strings against a parsed Pattern by following its positions.
 */
public class PatternMatcher
{
  public boolean matches(String text, Pattern pattern)
  {
    StateTableBuilder table = new StateTableBuilder(pattern.root, pattern.stateCount);
    table.allocate();
    if (text.length() == 0)
    {
      // An empty text matches only when the pattern accepts the empty string.
      return pattern.root.nullable();
    }
    char first = text.charAt(0);
    // A first character below 256 is checked against the table's charMatches array, so a failing
    // first character returns before the position walk.
    if (first < 256 && !table.charMatches()[first])
    {
      return false;
    }
    BitSet candidates = pattern.root.firstSet();
    BitSet reached = null;
    for (int n = 0; n < text.length(); n++)
    {
      char c = text.charAt(n);
      reached = new BitSet(pattern.stateCount);
      BitSet next = new BitSet(pattern.stateCount);
      for (int p = candidates.nextSetBit(0); p >= 0; p = candidates.nextSetBit(p + 1))
      {
        if (table.matchers[p].matches(c))
        {
          reached.set(p);
          next.or(table.positions[p]);
        }
      }
      if (reached.isEmpty())
      {
        return false;
      }
      candidates = next;
    }
    // The text matches when a position reached by its final character is one of the pattern's last
    // positions.
    return reached.intersects(pattern.root.lastSet());
  }
}
