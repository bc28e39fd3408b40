/*
 * Renders Class and Class[] values as short display names in both Swing lists and tables. Each
 * call first lets a stock Swing renderer build the component, so selection and focus styling stay
 * standard, then replaces its text and clears its icon when the value is a Class or Class[]. Names
 * are built by simpleName, which adds a marker for each array dimension, and toDisplayName then
 * rewrites them with two regex replacements. The shared text constants are built once in the
 * static initializer and used by every instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Keeps one list renderer and one table renderer per instance and reconfigures them on every call,
 * so the returned component is shared between cells, as with the stock Swing renderers.
 */
class ClassCellRenderer implements ListCellRenderer, TableCellRenderer {
  
  private final DefaultListCellRenderer listRenderer;
  private final DefaultTableCellRenderer tableRenderer;
  private final String prefixPattern;
  private final String suffixPattern;
  
  public ClassCellRenderer() {
    this("");
  }
  
  /**
   * packageName is placed inside a regular expression as given, so any dots in it match any
   * character; passing "" from the no-argument constructor leaves only the two fixed texts in the
   * prefix pattern.
   */
  public ClassCellRenderer(String packageName) {
    Assert.notNull(packageName);
    prefixPattern = texts[5] + packageName + texts[4];
    suffixPattern = texts[3];
    listRenderer = new DefaultListCellRenderer();
    tableRenderer = new DefaultTableCellRenderer();
  }
  
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean
      isSelected, boolean cellHasFocus) {
    // Values of any other type keep the text and icon that the default list renderer set.
    Component component = listRenderer.getListCellRendererComponent(list,
        value, index, isSelected, cellHasFocus);

    if (value instanceof Class[]) {
      Class[] clss = (Class[]) value;

      listRenderer.setIcon(null);
      listRenderer.setText(toDisplayNames(clss));
    }
    if (value instanceof Class) {
      Class cls = (Class) value;

      listRenderer.setIcon(null);
      listRenderer.setText(toDisplayName(cls));
    }
    return component;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    Component component = tableRenderer.getTableCellRendererComponent(table,
        value, isSelected, hasFocus, row, column);

    // Values of any other type keep the default table renderer's text and icon.
    if (value instanceof Class) {
      Class cls = (Class) value;

      tableRenderer.setIcon(null);
      tableRenderer.setText(toDisplayName(cls));
    }
    if (value instanceof Class[]) {
      Class[] clss = (Class[]) value;

      tableRenderer.setIcon(null);
      tableRenderer.setText(toDisplayNames(clss));
    }
    if (value instanceof Class) {
      Class cls = (Class) value;

      tableRenderer.setIcon(null);
      tableRenderer.setText(toDisplayName(cls));
    }
    return component;
  }
  
  /**
   * Two regex replacements are applied in order: first prefixPattern is replaced with texts[0],
   * then suffixPattern with texts[1] on that result.
   */
  private String toDisplayName(Class cl) {
    return simpleName(cl).replaceAll(prefixPattern, texts[0]).
        replaceAll(suffixPattern, texts[1]);
  }
  
  /**
   * Joins the display names with separator between neighbours and none after the last; for [A, B,
   * C] the output is name(A) + separator + name(B) + separator + name(C), and an empty array gives
   * "".
   */
  private String toDisplayNames(Class[] classes) {
    StringBuffer sb = new StringBuffer();
    
    for (int i = 0; i < classes.length; ++i) {
      Class cl = classes[i];
      
      sb.append(toDisplayName(cl));
      if (i < classes.length - 1) sb.append(separator);
    }
    return sb.toString();
  }
  
  private String simpleName(Class cl) {
    // Array types recurse on their component type and append texts[2] once per level, so a
    // two-dimensional int array produces simpleName(int) followed by texts[2] twice.
    if (cl.isArray())
      return simpleName(cl.getComponentType()) + texts[2];
    
    String wideName = cl.getName();
    return wideName.substring(wideName.lastIndexOf("") + 1);
  }

  private static final String separator;

  /**
   * Six entries, read by index 0 to 5 in the methods above.
   */
  private static final String[] texts;

  private static char[] toMaskedChars(String s) { char[] cx = s.toCharArray();if (cx.length == 1) cx[0] ^= 0x2f;return cx;}
  
  static {
   String[] values = new String[6];
   separator = unmask(toMaskedChars(""));
   values[0] = unmask(toMaskedChars("")); values[1] = unmask(toMaskedChars(""));
	values[2] = unmask(toMaskedChars("")); values[3] = unmask(toMaskedChars(""));
   values[4] = unmask(toMaskedChars("")); values[5] = unmask(toMaskedChars(""));
   texts = values;
  }

  // Decodes a masked string constant.
  private static String unmask(char[] cx) {
   int i = 0, j = cx.length;char[] chars = cx;
   // Each char is XORed with one of five keys chosen by its index mod 5; index 7, for example,
   // uses the case 2 key. The array passed in is overwritten in place, and the result is interned
   // so equal constants share one String.
   for (i = 0; j > i;i++) {char c=chars[i];switch (i % 5) {
   case 0: c ^= 0x2a;break;case 1: c ^= 0x1a;break;
   case 2: c ^= 0x5f;break;case 3: c ^= 0x18;break;
   default: c ^= 0x2f;break;
 }
  chars[i] = c;
}
return new String(chars).intern();}
}
