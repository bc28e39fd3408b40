package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Represents String[] as JTable model
 */
final class StringListTableModel extends AbstractTableModel implements RowList {

  // << Instance Fields >>
  private final List rows;

  // << Static Constants >>
  private static final String[] columnKeys = new String[]{
    decodeString(prepareChars("")), // 0-
  };

  private final String[] columnNames = new String[columnKeys.length];

  // Constructor -------------------------------------------------------
  public StringListTableModel(final EventContext context, final String[] rows) {
    super();
    for (int i = 0; i < columnNames.length; i++) {
      columnNames[i] = new StringResource(context, columnKeys[i]).toString();
    }
    this.rows = new ArrayList();

    setRows(rows);
  }

  // Public ---------------------------------------------------------------

  public String[] getRows() {
    return (String[]) rows.toArray(new String[rows.size()]);
  }

  public void setRows(String[] values) {
    rows.clear();
    rows.addAll(Arrays.asList(values));
    fireTableDataChanged();
  }

  public String getRow(int index) {
    return (String) rows.get(index);
  }

  public void addRow(String rowData) {
    rows.add(rowData);
    fireTableDataChanged();
  }

  public void insertRow(int index, String rowData) {
    rows.add(index, rowData);
    fireTableDataChanged();
  }

  public String removeRow(int index) {
    String result = (String) rows.remove(index);
    fireTableDataChanged();
    return result;
  }

  public boolean containsRow(String rowData) {
    return rows.contains(rowData);
  }

  public int moveUp(int row) {
    if (row > 0) {
      int newRow = row - 1;
      rows.add(newRow, rows.remove(row));
      fireTableDataChanged();
      return newRow;
    }
    return row;
  }

  public int moveDown(int row) {
    int rowCount = getRowCount();
    if (row < (rowCount - 1)) {
      int newRow = row + 1;
      rows.add(newRow, rows.remove(row));
      fireTableDataChanged();
      return newRow;
    }
    return row;
  }

  // Overriden Public ---------------------------------------------------

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return rows.size();
  }

  public Object getValueAt(int row, int column) {
    String data = getRow(row);
    switch (column) {
      case 0:
        return data;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  // Private ------------------------------------------------------------

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x14;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i<len; i++) {
      switch(i % 5) {
        case 0:
          chars[i] ^= (char) 'd';
          break;
        case 1:
          chars[i] ^= (char) '\u0002';
          break;
        case 2:
          chars[i] ^= (char) '5';
          break;
        case 3:
          chars[i] ^= (char) 'd';
          break;
        case 4:
          chars[i] ^= (char) 0x14;
          break;
      }
    }
    return new String(chars).intern();
  }
}
