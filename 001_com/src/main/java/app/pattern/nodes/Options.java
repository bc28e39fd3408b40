package app.pattern.nodes;

/**
 * Switches of the pattern engine; debugFlag stays false in normal use.
 */
final class Options
{
  /**
   * Static, so one value serves all patterns; false unless set.
   */
  static boolean debugFlag;
}
