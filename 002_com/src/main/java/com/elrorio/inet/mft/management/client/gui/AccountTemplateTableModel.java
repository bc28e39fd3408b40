/*
 * Keeps an ordered, editable list of AccountTemplate objects behind a Swing table. Every method
 * that changes the list then fires a full table-data-changed event, so any bound JTable redraws
 * from the same list the getters read. The column count comes from the columnNames array. Each
 * header is looked up through a StringResource on the event context given at construction. Only
 * column 0 has a value: the template's name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AccountTemplateTableModel extends AbstractTableModel {

    /**
     * Header resource keys. Their count sets getColumnCount, so getValueAt must handle every index
     * listed here.
     */
    private static final String columnNames[] = new String[]{
            decodeString(toXorChars("")),
    };
    private final EventContext context;
    private final List templates;

    public AccountTemplateTableModel(EventContext eventContext) {
        Assert.notNull(eventContext);
        context = eventContext;
        templates = new ArrayList();
    }

    public AccountTemplate[] getTemplates() {
        // Fills a newly sized array, so callers can change the returned array without touching the
        // model's list.
        return (AccountTemplate[]) (AccountTemplate[]) templates.toArray(new AccountTemplate[templates.size()]);
    }

    public void setTemplates(AccountTemplate[] templates) {
        this.templates.clear();
        // The list is cleared before Arrays.asList runs. A null argument therefore throws only
        // after the model is already empty, and no change event is fired.
        this.templates.addAll(Arrays.asList(templates));
        fireTableDataChanged();
    }

    public AccountTemplate getTemplate(int index) {
        return (AccountTemplate) templates.get(index);
    }

    public void addTemplate(AccountTemplate accountTemplate) {
        templates.add(accountTemplate);
        fireTableDataChanged();
    }

    public void setTemplate(int index, AccountTemplate accountTemplate) {
        templates.set(index, accountTemplate);
        fireTableDataChanged();
    }

    public void removeTemplate(int index) {
        templates.remove(index);
        fireTableDataChanged();
    }

    public boolean containsTemplate(AccountTemplate accountTemplate) {
        // Uses the templates' equals, so an equal but distinct object also counts as contained.
        return templates.contains(accountTemplate);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return templates.size();
    }

    public Object getValueAt(int row, int column) {
        AccountTemplate template = getTemplate(row);
        switch (column) {
            case 0:
                return template.getName();
        }
        // Any column other than 0 falls through the switch and reaches this exception. A bad row
        // index has already thrown from getTemplate.
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int column) {
        return (new StringResource(context, columnNames[column])).toString();
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        // Only a one-character input has its single char changed here. Empty and longer inputs
        // pass through unchanged to decodeString.
        if (c.length == 1) c[0] ^= 0x66;
        return c;
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++)
            c[i] ^= i % 5 == 0 ? 116 : i % 5 == 1 ? 48 : i % 5 == 2 ? 10 : i % 5 == 3 ? 114 : 102;
        return new String(c).intern();
    }
}
