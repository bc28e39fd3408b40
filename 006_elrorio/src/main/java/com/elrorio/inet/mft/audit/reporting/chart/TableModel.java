package com.elrorio.inet.mft.audit.reporting.chart;

/** The table of a report (DataTable), rendered by TableRenderer. */
public interface TableModel {

    int getRowCount();

    int getColumnCount();

    String getTitle();

    /**
     * Headers and cells share the same column indexes.
     */
    String getHeader(int column);

    String getCell(int row, int column);
}
