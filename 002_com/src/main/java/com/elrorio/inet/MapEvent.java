/*
 * A command that carries a count and a snapshot of a map. The constructor copies the given map
 * into a new HashMap, so later changes to the caller's map do not reach the event. getEntries
 * returns that internal copy itself. getParametersString lists the id, the count and every entry,
 * while accept does nothing and getChildren returns null.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapEvent extends AbstractCommand {

  private final int count;
  private final Map entries;

  public MapEvent(Session session, int count, Map entries) {
    super(session, 0L);
    this.count = count;
    // new HashMap throws NullPointerException if entries is null.
    this.entries = new HashMap(entries);
  }

  public int getCount() {
    return count;
  }

  public Map getEntries() {
    return entries;
  }

  public String getName() {
    return strings[4];
  }

  public String getParametersString() {
    StringBuffer buf = new StringBuffer(strings[2]).append(id);
    buf.append(strings[3]).append(count);
    buf.append(strings[1]);

    int pairs = 0;
    // Entries appear in HashMap iteration order, not the order they were inserted.
    for (Iterator i = entries.entrySet().iterator(); i.hasNext(); ) {
      // A separator goes before every entry except the first, so three entries get two separators.
      if (pairs++ > 0) buf.append(strings[0]);

      Map.Entry me = (Map.Entry) i.next();
      buf.append(me.getKey()).append("").append(me.getValue());
    }
    buf.append("");
    return buf.toString();
  }

  protected List getChildren() {
    return null;
  }

  protected void accept(EventHandler handler) {
  }

  private static final String[] strings;

  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ (char) '\177');
    }
    return chars;
  }

  private static String xorToString(char[] s) {
    for (int i = 0, xorLength = s.length; i < xorLength; i++) {
      s[i] = (char) (s[i] ^ "h+\021p\177".charAt(i % 5));
    }
    return new String(s).intern();
  }

  static {
    strings = new String[]{
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor(""))
    };
  }
}
