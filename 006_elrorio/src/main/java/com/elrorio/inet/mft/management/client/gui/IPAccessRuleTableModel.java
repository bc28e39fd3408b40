/*
 * Swing table model over an ordered, mutable list of IPAccessRule objects. It shows each rule's
 * address mask, its reason, and a localized allowed or denied text. Column titles and both status
 * texts are resolved through StringResource once, in the constructor. Every mutating method
 * changes the list and then calls fireTableDataChanged so attached tables redraw. moveUp and
 * moveDown return the rule's new index so callers can reselect the moved row.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class IPAccessRuleTableModel extends AbstractTableModel implements RowList {

    /**
     * Resource keys for the three column titles, in the same order as the column cases in
     * getValueAt.
     */
    private static final String[] columnKeys;
    private static final String allowedKey;
    private static final String deniedKey = decodeString(decodeChars(""));

    static {
        allowedKey = decodeString(decodeChars(""));
        columnKeys = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars(""))};
    }

    private final String[] columnNames;
    /**
     * Raw List; the casts in getRule and getRules rely on it holding only IPAccessRule objects.
     */
    private final List rules;
    private final String allowedText;
    private final String deniedText;

    /**
     * rules must not be null, because setRules passes it to Arrays.asList.
     */
    public IPAccessRuleTableModel(EventContext context, IPAccessRule[] rules) {
        int flag = ControlFlags.flag;
        this.columnNames = new String[columnKeys.length];
        for (int i = 0; i < this.columnNames.length; i++) {
            this.columnNames[i] = new StringResource(context, columnKeys[i]).toString();
            if (flag != 0) {
                break;
            }
        }

        this.rules = new ArrayList();
        // Both status texts are resolved once here rather than on each getValueAt call.
        this.allowedText = new StringResource(context, allowedKey).toString();
        this.deniedText = new StringResource(context, deniedKey).toString();
        setRules(rules);
    }

    public IPAccessRule[] getRules() {
        // Returns a new array in row order; changing that array does not reorder the model.
        return (IPAccessRule[]) this.rules.toArray(new IPAccessRule[this.rules.size()]);
    }

    public void setRules(IPAccessRule[] rules) {
        // Clearing first makes this a full replacement; duplicates in the input array are kept as
        // separate rows.
        this.rules.clear();
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int index) {
        return (IPAccessRule) this.rules.get(index);
    }

    public void addRule(IPAccessRule rule) {
        // Appends without checking for duplicates; callers can use containsRule first.
        this.rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int index, IPAccessRule rule) {
        this.rules.set(index, rule);
        fireTableDataChanged();
    }

    public void removeRule(int index) {
        this.rules.remove(index);
        fireTableDataChanged();
    }

    /**
     * Uses IPAccessRule.equals through List.contains.
     */
    public boolean containsRule(IPAccessRule rule) {
        return this.rules.contains(rule);
    }

    /**
     * With index 3, the rule is removed and reinserted at 2, and 2 is returned. Index 0, or any
     * lower index, is returned unchanged, with no event fired.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            this.rules.add(newIndex, this.rules.remove(index));
            fireTableDataChanged();
            index = newIndex;
        }
        return index;
    }

    /**
     * With 5 rows, index 1 moves to 2, while index 4 stays and is returned as is. Only the upper
     * bound is checked, so callers must pass an index of at least 0.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            this.rules.add(newIndex, this.rules.remove(index));
            fireTableDataChanged();
            index = newIndex;
        }
        return index;
    }

    public int getColumnCount() {
        return this.columnNames.length;
    }

    public int getRowCount() {
        return this.rules.size();
    }

    /**
     * A row out of range throws from List.get before the column is examined.
     */
    public Object getValueAt(int row, int column) {
        IPAccessRule rule = getRule(row);
        switch (column) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                return (rule.isAllowed() ? this.allowedText : this.deniedText);
        }
        // Reached for any column other than 0, 1 or 2.
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int index) {
        return this.columnNames[index];
    }

    // First decoding step for the encoded string constants.
    private static char[] decodeChars(String str) {
        // Only a one-character string gets this extra XOR, with 'G'; longer strings are returned
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'G');
        }
        return chars;
    }

    // Second decoding step: XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        // Index i uses the key at i % 5, so index 5 uses ' ', like index 0. A one-character string
        // gets a net XOR of 'G' ^ ' ', which is 0x67.
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char) (chars[i] ^ ' ');
                }
                break;
                case 1: {
                    chars[i] = (char) (chars[i] ^ 0x17);
                }
                break;
                case 2: {
                    chars[i] = (char) (chars[i] ^ 'S');
                }
                break;
                case 3: {
                    chars[i] = (char) (chars[i] ^ 0x04);
                }
                break;
                default: {
                    chars[i] = (char) (chars[i] ^ 'G');
                }
            }
        }
        String str = new String(chars);
        return str.intern();
    }
}
