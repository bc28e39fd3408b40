/*
 * A table model over an ordered, mutable list of IPAccessRule rows with three columns: address
 * mask, reason, and an allowed or denied label. Column headers and both labels are resolved once
 * through StringResource at construction, so later changes to the context's strings do not show
 * up. Every mutator changes the list and then calls fireTableDataChanged, so an attached JTable
 * refreshes all rows. moveUp and moveDown return the row's new index so the caller can keep it
 * selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class IpAccessRuleTableModel extends AbstractTableModel implements RowList {

    /**
     * These keys must stay in the same order as the cases in getValueAt: mask, reason, then
     * status.
     */
    private static final String[] columnKeys = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };
    private static final String allowedKey = decode(prepare(""));
    private static final String deniedKey = decode(prepare(""));

    private final String[] columnNames;
    /**
     * A private list filled from the arrays passed in, so the caller's array object itself is
     * never held.
     */
    private final List rules;
    private final String allowedLabel;
    private final String deniedLabel;

    public IpAccessRuleTableModel(EventContext context, IPAccessRule[] rules) {
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
        }
        // The list has to exist before setRules runs, because setRules clears it first.
        this.rules = new ArrayList();
        allowedLabel = new StringResource(context, allowedKey).toString();
        deniedLabel = new StringResource(context, deniedKey).toString();
        setRules(rules);
    }

    public IPAccessRule[] getRules() {
        // Builds a new array on every call, in the current row order.
        return (IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()]);   
    }

    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        // Duplicate rules are kept, and the order of the array becomes the row order.
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int row) {
        // A row outside 0 to size-1 throws IndexOutOfBoundsException from the list.
        return (IPAccessRule)rules.get(row);
    }

    public void addRule(IPAccessRule rule) {
        rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int row, IPAccessRule rule) {
        rules.set(row, rule);
        fireTableDataChanged();
    }

    public void removeRule(int row) {
        rules.remove(row);
        fireTableDataChanged();
    }

    public boolean containsRule(IPAccessRule rule) {
        // Matching relies on the rule class's equals.
        return rules.contains(rule);
    }

    public int moveUp(int row) {
        if (row > 0) {
            // Removing then re-inserting one position earlier swaps the row with the one above.
            // For example, [A,B,C] with moveUp(2) becomes [A,C,B] and returns 1. Row 0 stays put
            // and returns 0 without firing an event.
            rules.add(row - 1, rules.remove(row));
            fireTableDataChanged();
            return row - 1;              
        }
        return row;
    }

    public int moveDown(int row) {
        // For example, [A,B,C] with moveDown(0) removes A to give [B,C], inserts it at 1 to give
        // [B,A,C], and returns 1. The last row stays put.
        if (row < getRowCount() - 1) {
            rules.add(row + 1, rules.remove(row));
            fireTableDataChanged();
            return row + 1;
        }        
        return row;
    }

    public int getColumnCount() {
        return columnNames.length;    
    }

    public int getRowCount() {
        return rules.size();
    }

    public Object getValueAt(int row, int column) {
        IPAccessRule rule = getRule(row);
        switch (column) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                return rule.isAllowed() ? allowedLabel : deniedLabel;
        }
        // Any column outside 0 to 2 ends up here.
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, for example index 5 wraps
     * back to key 117.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
