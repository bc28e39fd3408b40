package com.elrorio.inet.terminal;

import java.util.LinkedList;

/**
 * The character cells of a terminal and its cursor. Rows and columns count from 1. Lines that
 * scroll off the top of the whole screen are kept, up to the scroll back count.
 */
public class Screen {

    private final int maxRow;
    private final int maxCol;
    private final int scrollBackCount;
    private final Row[] rows;
    private final LinkedList<Row> scrollBack;
    private final Cursor cursor;
    private int top;
    private int bottom;
    private boolean originMode;

    public Screen(int maxRow, int maxCol, int scrollBackCount) {
        // Both sizes must be at least 1; a scrollBackCount of 0 or less keeps no scroll back.
        if (maxRow < 1 || maxCol < 1) {
            throw new IllegalArgumentException();
        }
        this.maxRow = maxRow;
        this.maxCol = maxCol;
        this.scrollBackCount = scrollBackCount;
        this.rows = new Row[maxRow];
        for (int i = 0; i < maxRow; i++) {
            rows[i] = new Row(maxCol);
        }
        this.scrollBack = new LinkedList<Row>();
        this.cursor = new Cursor();
        this.top = 1;
        this.bottom = maxRow;
    }

    /** A copy of the cells, margins, modes and cursor position of another screen. */
    public Screen(Screen screen) {
        this.maxRow = screen.maxRow;
        this.maxCol = screen.maxCol;
        this.scrollBackCount = screen.scrollBackCount;
        this.rows = new Row[maxRow];
        for (int i = 0; i < maxRow; i++) {
            rows[i] = new Row(screen.rows[i]);
        }
        this.scrollBack = new LinkedList<Row>();
        for (Row row : screen.scrollBack) {
            scrollBack.add(new Row(row));
        }
        // The cursor is an inner object bound to this screen, so a new one is made and only its
        // position is copied.
        this.cursor = new Cursor();
        this.cursor.row = screen.cursor.row;
        this.cursor.column = screen.cursor.column;
        this.top = screen.top;
        this.bottom = screen.bottom;
        this.originMode = screen.originMode;
    }

    public int getMaxRow() {
        return maxRow;
    }

    public int getMaxCol() {
        return maxCol;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Sets the scrolling region (DECSTBM) and moves the cursor home. */
    public void setMargins(int top, int bottom) {
        // Out-of-range margins are clamped, and a region of fewer than two rows is refused:
        // setMargins(5, 5) keeps the old margins but still homes the cursor.
        int t = Math.max(1, top);
        int b = Math.min(maxRow, bottom);
        if (t < b) {
            this.top = t;
            this.bottom = b;
        }
        cursor.moveTo(1, 1);
    }

    /** With origin mode on, cursor rows count from the top margin and stay within the margins. */
    public void setOriginMode(boolean originMode) {
        this.originMode = originMode;
        cursor.moveTo(1, 1);
    }

    public void clearTabs() {
        for (Row row : rows) {
            for (int c = 0; c < maxCol; c++) {
                row.cellAt(c).setTabstop(false);
            }
        }
    }

    /** Erases the whole screen. */
    public void erase() {
        for (int r = 1; r <= maxRow; r++) {
            eraseCells(r, 1, maxCol);
        }
    }

    /** Erases from the cursor to the given position, both included, in reading order. */
    public void erase(int row, int column) {
        int fromRow = cursor.row;
        int fromCol = cursor.column;
        int toRow = row;
        int toCol = column;
        // Swaps the two ends when the target lies before the cursor, so the loop always runs
        // forward.
        if (toRow < fromRow || (toRow == fromRow && toCol < fromCol)) {
            fromRow = row;
            fromCol = column;
            toRow = cursor.row;
            toCol = cursor.column;
        }
        for (int r = fromRow; r <= toRow; r++) {
            eraseCells(r, r == fromRow ? fromCol : 1, r == toRow ? toCol : maxCol);
        }
    }

    /** Erases columns {@code from} to {@code to}, both included, of the cursor's row. */
    public void eraseLine(int from, int to) {
        eraseCells(cursor.row, from, to);
    }

    private void eraseCells(int row, int from, int to) {
        Row r = rows[row - 1];
        // Columns are clamped to 1..maxCol; a reversed range erases nothing.
        for (int c = Math.max(1, from); c <= Math.min(maxCol, to); c++) {
            Cell cell = r.cellAt(c - 1);
            // Erasing keeps tab stops; only the rest of the cell is reset.
            boolean tabstop = cell.isTabstop();
            cell.reset();
            cell.setTabstop(tabstop);
        }
    }

    private void scrollRegionUp() {
        Row leaving = rows[top - 1];
        // Moves rows top+1..bottom up by one: with top 2 and bottom 5, three rows move from index
        // 2 to index 1.
        System.arraycopy(rows, top, rows, top - 1, bottom - top);
        rows[bottom - 1] = new Row(maxCol);
        // Only a region starting at row 1 feeds the scroll back; once more than scrollBackCount
        // lines are kept, the oldest one is dropped.
        if (top == 1 && scrollBackCount > 0) {
            scrollBack.addLast(leaving);
            if (scrollBack.size() > scrollBackCount) {
                scrollBack.removeFirst();
            }
        }
    }

    private void scrollRegionDown() {
        // The row pushed off the bottom of the region is discarded, not kept.
        System.arraycopy(rows, top - 1, rows, top, bottom - top);
        rows[top - 1] = new Row(maxCol);
    }

    /** The position where the next character is written. */
    public class Cursor {

        private int row = 1;
        private int column = 1;

        public int row() {
            return row;
        }

        public int column() {
            return column;
        }

        public Cell getCell() {
            return rows[row - 1].cellAt(column - 1);
        }

        /** Moves to a row and column; rows count from the top margin in origin mode. */
        public void moveTo(int row, int column) {
            int r = Math.max(1, row);
            if (originMode) {
                // In origin mode row 1 means the top margin: with top 5 and bottom 10, moveTo(8,
                // 1) gives min(10, 12) = 10.
                this.row = Math.min(bottom, top + r - 1);
            } else {
                this.row = Math.min(maxRow, r);
            }
            this.column = Math.min(maxCol, Math.max(1, column));
        }

        public void moveUp(int count) {
            // Inside the region the cursor stops at the top margin; above it, the cursor can go up
            // to row 1. Counts of 0 or less move one row.
            int limit = row >= top ? top : 1;
            row = Math.max(limit, row - Math.max(1, count));
        }

        public void moveDown(int count) {
            // Likewise downward: the limit is the bottom margin inside the region, otherwise the
            // last row.
            int limit = row <= bottom ? bottom : maxRow;
            row = Math.min(limit, row + Math.max(1, count));
        }

        public void moveLeft(int count) {
            column = Math.max(1, column - Math.max(1, count));
        }

        public void moveRight(int count) {
            column = Math.min(maxCol, column + Math.max(1, count));
        }

        /** To the first column of the row. */
        public void moveHome() {
            column = 1;
        }

        /** One row down; at the bottom margin the region scrolls up instead. */
        public void scrollUp() {
            if (row == bottom) {
                scrollRegionUp();
            } else if (row < maxRow) {
                row++;
            }
        }

        /** One row up; at the top margin the region scrolls down instead. */
        public void scrollDown() {
            if (row == top) {
                scrollRegionDown();
            } else if (row > 1) {
                row--;
            }
        }
    }
}
