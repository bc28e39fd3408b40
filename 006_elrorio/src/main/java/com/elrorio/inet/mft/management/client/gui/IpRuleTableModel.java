/*
 * Table model that holds an ordered, editable list of IP access rules. Each rule is shown as a row
 * with its address mask, its reason, and an allowed or denied label. The column names and the two
 * labels are looked up once, through StringResource, in the constructor. Each method that changes
 * the list then fires a full table-data-changed event, so any view listening redraws every row.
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

final class IpRuleTableModel extends AbstractTableModel implements RowList {

    private static final String allowedKey = decodeString(decodeChars(""));

    private static final String deniedKey = decodeString(decodeChars(""));

    private static final String[] columnKeys = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    /**
     * Sized from columnKeys, so getColumnCount and getColumnName stay in step with the keys; the
     * constructor fills it.
     */
    private final String[] columnNames = new String[columnKeys.length];

    private final List<IPAccessRule> rules;
    private final String allowedText;
    private final String deniedText;

    public IpRuleTableModel(EventContext context, IPAccessRule[] rules) {
        for (int i = 0; i < columnNames.length; ++i) {
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
        }
        // The list must exist before setRules is called, because setRules clears it and then fills
        // it.
        this.rules = new ArrayList<IPAccessRule>();
        allowedText = new StringResource(context, allowedKey).toString();
        deniedText = new StringResource(context, deniedKey).toString();
        setRules(rules);
    }

    public IPAccessRule[] getRules() {
        // Returns a new array, so adding or removing rules later does not change it; the rule
        // objects themselves are shared.
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        // Arrays.asList throws NullPointerException for a null array. The elements are copied into
        // the model's own list, so later changes to the caller's array do not reach it.
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
        return rules.get(index);
    }

    public void addRule(IPAccessRule rule) {
        rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int index, IPAccessRule rule) {
        rules.set(index, rule);
        fireTableDataChanged();
    }

    public void removeRule(int index) {
        rules.remove(index);
        fireTableDataChanged();
    }

    public boolean containsRule(IPAccessRule rule) {
        // Membership uses IPAccessRule.equals, so it checks value as that method defines it, not
        // identity.
        return rules.contains(rule);
    }

    public int moveUp(int index) {
        if (index > 0) {
            // The rule is removed and reinserted one place earlier. For [A, B, C], moveUp(2) gives
            // [A, C, B] and returns 1. Index 0 is returned unchanged, with no event.
            rules.add(index - 1, rules.remove(index));
            fireTableDataChanged();
            return index - 1;
        }
        return index;
    }

    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            // For [A, B, C], moveDown(0) gives [B, A, C] and returns 1. Any index at or past the
            // last row is returned unchanged, with no event.
            rules.add(index + 1, rules.remove(index));
            fireTableDataChanged();
            return index + 1;
        }
        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rules.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        IPAccessRule rule = getRule(rowIndex);
        switch (columnIndex) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                // Column 2 turns the boolean into the localized allowed or denied text resolved in
                // the constructor.
                return rule.isAllowed() ? allowedText : deniedText;
            default:
                // Any column other than 0, 1 or 2 is rejected.
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int i) {
        return columnNames[i];
    }
    // Prepares the characters of an encoded string constant.
    private static char[] decodeChars(String private_key) {
        final char[] ret = private_key.toCharArray();
        if (ret.length == 1) {
            // Only a one-character input gets this extra XOR before decodeString's position-0
            // value.
            ret[0] ^= 21;
        }
        return ret;
    }
    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decodeString(char[] g) {
        char[] input = g;
        int s = g.length;
        int values = 37;
        for (int i = 0; i < s; ++i) {
            switch (i % 5) {
                case 0: {
                    values = 13;
                    break;
                }
                case 1: {
                    values = 33;
                    break;
                }
                case 2: {
                    values = 28;
                    break;
                }
                case 3: {
                    values = 69;
                    break;
                }
                case 4: {
                    values = 21;
                    break;
                }
            }
            // Each char is XORed in place with the value for i % 5; index 2, for example, uses 28.
            // The starting value 37 is never applied.
            input[i] ^= values;
        }
        return new String(input).intern();
    }
}
