package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class IPAccessRuleTableModel extends AbstractTableModel implements RowList {

    private static final String allowedLabelKey =   decode(xorChars(""));
    private static final String deniedLabelKey =    decode(xorChars(""));
    private static final String[] columnKeys = new String[] {
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars(""))
    };

    private final String[] columnNames = new String[columnKeys.length];
    private final List rules;
    private final String allowedText;
    private final String deniedText;

    public IPAccessRuleTableModel(EventContext context, IPAccessRule[] rules) {
        for(int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
        }

        this.rules = new ArrayList();
        allowedText = new StringResource(context, allowedLabelKey).toString();
        deniedText = new StringResource(context, deniedLabelKey).toString();

        setRules(rules);
    }

    public IPAccessRule[] getRules() {
        return (IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()]);
    }

    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int index) {
        return (IPAccessRule) rules.get(index);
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
        return rules.contains(rule);
    }

    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            Object ruleToMove = rules.remove(index);
            rules.add(newIndex, ruleToMove);
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            Object ruleToMove = rules.remove(index);
            rules.add(newIndex, ruleToMove);
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rules.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        IPAccessRule rule = getRule(rowIndex);
        switch(columnIndex) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                return rule.isAllowed() ? allowedText : deniedText;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }
    
    // First step of decoding a masked string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4C;
        }
        return chars;
    }

    // Second step of decoding a masked string constant.
    private static String decode(char[] arr) {
        int n = arr.length;
        for (int i = 0; i<n; ++i) {            
            char c = arr[i];switch (i % 5) {
        case 0:c ^= 0x71;break;
        case 1:c ^= 0x03;break;
        case 2:c ^= 0x3F;break;
        case 3:c ^= 0x16;break;
        default:
            c ^= 0x4C;break;
        }
            arr[i] = c;
        }
        return new String(arr).intern();
    }

}
