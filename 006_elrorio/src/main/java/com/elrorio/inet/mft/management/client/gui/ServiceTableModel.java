/*
 * Holds one ServiceInfo per service descriptor, in display order. Each descriptor that is loaded,
 * added or replaced is turned into a ServiceInfo by dispatching a ServiceEvent through the event
 * context. If the dispatch fails, the descriptor is logged and left out, so the table can have
 * fewer rows than descriptors given. Rows can be removed and reordered, and each change fires a
 * full data-changed event. Column titles are resolved once from resource keys, and the four cell
 * values come from ServiceInfo accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ServiceTableModel extends AbstractTableModel {

    private static final String[] columnKeys;
    private final EventContext context;
    /**
     * Resolved once in the constructor; getColumnName returns these stored texts.
     */
    private final String[] columnNames;
    /**
     * Holds only ServiceInfo instances, which the casts in the methods below rely on.
     */
    private final List items;
    private final Logger logger;
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    static {
        columnKeys = new String[]{
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };
    }

    // constructors

    public ServiceTableModel(EventContext context, ServiceDescriptor[] descriptors) {
        super();
        Assert.notNull(context);
        this.context = context;
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(this.context, columnKeys[i]).toString();
        }
        items = new ArrayList();
        logger = Logger.getLogger(strings[2]);
        // Runs last because it needs items and logger to exist.
        setDescriptors(descriptors);
    }

    // public

    public ServiceInfo[] getItems() {
        // Returns a new array, so changes to it do not reach the list.
        return (ServiceInfo[]) items.toArray(new ServiceInfo[items.size()]);
    }

    public ServiceDescriptor[] getDescriptors() {
        ServiceDescriptor[] descriptors = new ServiceDescriptor[items.size()];
        for (int i = 0, n = items.size(); i < n; i++) {
            descriptors[i] = ((ServiceInfo) items.get(i)).getDescriptor();
        }
        return descriptors;
    }

    public void setDescriptors(ServiceDescriptor[] descriptors) {
        // Old rows are dropped first. For example, three descriptors whose second dispatch fails
        // leave two rows. A null array throws after this clear, leaving the model empty.
        items.clear();
        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];
            try {
                ServiceInfo info = new ServiceEvent(context, descriptor).dispatch().getResponse();
                items.add(info);
            } catch (HandleException e) {
                logger.log(Level.WARNING, strings[1] + descriptor + strings[0]);
            }
        }
        // A single event for the whole reload rather than one per row.
        fireTableDataChanged();
    }

    public ServiceDescriptor getDescriptor(int row) {
        return ((ServiceInfo) items.get(row)).getDescriptor();
    }

    public void addDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            // When the dispatch fails nothing is added and no event fires; the warning is the only
            // trace.
            ServiceInfo info = new ServiceEvent(context, descriptor).dispatch().getResponse();
            items.add(info);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, strings[1] + descriptor + strings[0]);
        }
    }

    public void replaceDescriptor(int row, ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ServiceInfo info = new ServiceEvent(context, descriptor).dispatch().getResponse();
            // row must be an existing index; a failed dispatch leaves the old row in place.
            items.set(row, info);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, strings[1] + descriptor + strings[0]);
        }
    }

    public void removeAt(int row) {
        // An invalid row throws IndexOutOfBoundsException before any event fires.
        items.remove(row);
        fireTableDataChanged();
    }

    public boolean containsDescriptor(ServiceDescriptor descriptor) {
        for (int i = 0, n = items.size(); i < n; i++) {
            // Matches by the descriptors' equals, not by identity.
            if (((ServiceInfo) items.get(i)).getDescriptor().equals(descriptor)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsHostPort(String host, int port) {
        for (int i = 0, n = items.size(); i < n; i++) {
            if (((ServiceInfo) items.get(i)).hasAddress(host, port)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the row's new index; for example, row 2 moves to 1 and returns 1, while row 0 stays
     * and returns 0.
     */
    public int moveUp(int row) {
        if (row > 0) {
            items.add(row - 1, items.remove(row));
            row--;
            fireTableDataChanged();
        }
        return row;
    }

    public int moveDown(int row) {
        if (row < getRowCount() - 1) {
            // The pre-increment removes the row below and reinserts it at the original index,
            // swapping the two. For example, [A, B, C] with row 0 becomes [B, A, C] and returns 1.
            // The last row is returned unchanged.
            items.add(row, items.remove(++row));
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

    public Object getValueAt(int row, int column) {
        final ServiceInfo info = (ServiceInfo) items.get(row);
        // Valid columns are 0 to 3, matching the four column keys.
        switch (column) {
            case 0:
                return info.getFirstColumnValue();
            case 1:
                return info.getSecondColumnValue();
            case 2:
                return info.getThirdColumnValue();
            case 3:
                return info.getFourthColumnValue();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    // strings are kept XOR-encoded and decoded when the class loads
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
