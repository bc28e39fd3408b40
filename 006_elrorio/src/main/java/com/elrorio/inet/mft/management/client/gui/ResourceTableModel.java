/*
 * Swing table model over a list of ResourceInfo rows. Each row is obtained by dispatching a
 * ResourceEvent for a ResourceDescriptor and reading the event's result. If a descriptor cannot be
 * resolved, a warning is logged and the descriptor is skipped, so the table keeps only rows that
 * resolved. Every change replaces the data wholesale in the view by firing a full data-changed
 * event.
 */
package com.elrorio.inet.mft.management.client.gui;


import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ResourceTableModel
    extends AbstractTableModel {

  private final EventContext context;
  private final String[] columnNames;
  /**
   * Holds ResourceInfo objects; the list index is the table row.
   */
  private final List items;
  private final Logger logger;

  /**
   * Column titles are resolved once here, and there is one column for each key; getValueAt serves
   * columns 0 to 5.
   */
  public ResourceTableModel(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    columnNames = new String[columnKeys.length];
    for (int i = 0; i < columnNames.length; i++) {
      columnNames[i] = (new StringResource(this.context, columnKeys[i])).toString();
    }

    items = new ArrayList();
    logger = Logger.getLogger(messages[2]);
  }

  public ResourceDescriptor[] getDescriptors() {
    ResourceDescriptor[] descriptors = new ResourceDescriptor[items.size()];
    for (int i = 0; i < descriptors.length; i++) {
      descriptors[i] = ((ResourceInfo) items.get(i)).getDescriptor();
    }

    return descriptors;
  }

  /**
   * Clears the list first, then resolves each descriptor in turn. For example, if the second of
   * three descriptors fails, the table ends with two rows and getDescriptors returns two. The
   * change event fires once, at the end.
   */
  public void setDescriptors(ResourceDescriptor descriptors[]) {
    items.clear();
    for (int i = 0; i < descriptors.length; i++) {
      ResourceDescriptor descriptor = descriptors[i];
      ResourceInfo info;
      try {
        info = (new ResourceEvent(context, descriptor)).dispatch().getResult();
        items.add(info);
      } catch (HandleException e) {
        // The warning text is built as messages[0], then the descriptor, then messages[1].
        logger.log(Level.WARNING, new StringBuffer(messages[0]).append(descriptor).append(messages[1]).toString());
      }
    }

    fireTableDataChanged();
  }

  public ResourceDescriptor getDescriptor(int row) {
    return ((ResourceInfo) items.get(row)).getDescriptor();
  }

  /**
   * Appends at the end. On failure the list is unchanged and no event fires.
   */
  public void addDescriptor(ResourceDescriptor descriptor) {
    Assert.notNull(descriptor);
    try {
      ResourceInfo info = (new ResourceEvent(context, descriptor)).dispatch().getResult();
      items.add(info);
      fireTableDataChanged();
    } catch (HandleException e) {
      logger.log(Level.WARNING, new StringBuffer(messages[0]).append(descriptor).append(messages[1]).toString());
    }
  }

  /**
   * The row must already exist, or List.set throws IndexOutOfBoundsException. On failure the old
   * row is kept.
   */
  public void setDescriptor(int row, ResourceDescriptor descriptor) {
    Assert.notNull(descriptor);
    try {
      ResourceInfo info = (new ResourceEvent(context, descriptor)).dispatch().getResult();
      items.set(row, info);
      fireTableDataChanged();
    } catch (HandleException e) {
      logger.log(Level.WARNING, new StringBuffer(messages[0]).append(descriptor).append(messages[1]).toString());
    }
  }

  public void removeAt(int row) {
    items.remove(row);
    fireTableDataChanged();
  }

  /**
   * Compares names only, so a descriptor whose other fields differ still counts as present.
   */
  public boolean containsName(ResourceDescriptor descriptor) {
    for (int i = 0, size = items.size(); i < size; i++) {
      ResourceInfo info = (ResourceInfo) items.get(i);
      if (info.getDescriptor().getName().equals(descriptor.getName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the item's new row so a caller can move the selection with it. For example, row 2
   * moves to row 1 and 1 is returned. Row 0 is returned unchanged and no event fires.
   */
  public int moveUp(int row) {
    if (row > 0) {
      items.add(row - 1, items.remove(row));
      row--;
      fireTableDataChanged();
    }
    return row;
  }

  /**
   * The last row cannot move down; it is returned unchanged and no event fires.
   */
  public int moveDown(int row) {
    if (row < getRowCount() - 1) {
      items.add(row + 1, items.remove(row));
      row++;
      fireTableDataChanged();
    }
    return row;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return items.size();
  }

  /**
   * Columns 0 to 5 map in order to the row's first through sixth column values; any other column
   * throws IndexOutOfBoundsException.
   */
  public Object getValueAt(int row, int column) {
    ResourceInfo info = (ResourceInfo) items.get(row);
    switch (column) {
      case 0:
        return info.getFirstColumnValue();

      case 1:
        return info.getSecondColumnValue();

      case 2:
        return info.getThirdColumnValue();

      case 3:
        return info.getFourthColumnValue();

      case 4:
        return info.getFifthColumnValue();

      case 5:
        return info.getSixthColumnValue();

      default:
        break;
    }

    throw new IndexOutOfBoundsException();
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  // First step of the string decoding: single-character strings get an extra XOR
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 9;
    }
    return chars;
  }

  // Second step of the string decoding: XOR with a repeating five-value key
  private static String decodeString(char[] chars) {
    // The key repeats every five characters, chosen by position modulo 5.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 73;
          break;
        case 1:
          key = 103;
          break;
        case 2:
          key = 79;
          break;
        case 3:
          key = 105;
          break;
        default:
          key = 9;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String columnKeys[];
  private static final String messages[];

  static {
    // Both arrays are filled at class load, before the constructor reads columnKeys and messages.
    columnKeys = (new String[] {
      decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
      decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
    });
    messages = (new String[] {
      decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
    });
  }
}
