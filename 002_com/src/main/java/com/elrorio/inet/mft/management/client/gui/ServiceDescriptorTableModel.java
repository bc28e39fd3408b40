/*
 * Shows service descriptors as table rows, each row holding a ServiceBinding. A binding is made by
 * running a task built from the event context and the descriptor, then waiting for it to finish.
 * setDescriptors, addDescriptor and setDescriptorAt all go through that step. A descriptor whose
 * task fails with HandleException is logged as a warning and left out, so there can be fewer rows
 * than descriptors given. Column titles are resolved once in the constructor, and each change to
 * the rows fires fireTableDataChanged.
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

final class ServiceDescriptorTableModel extends AbstractTableModel {

    private final EventContext eventContext;
    private final String[] columnNames;
    /**
     * ServiceBinding objects; element i is table row i.
     */
    private final List items;
    private final Logger logger;

    public ServiceDescriptorTableModel(EventContext eventContext, ServiceDescriptor[] descriptors) {
        int flag = ObfuscationState.flag;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // One title per key, looked up through the event context's string resources.
        columnNames = new String[columnTitleKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(this.eventContext, columnTitleKeys[i]).toString();
            if (flag != 0) {
                break;
            }
        }
        this.items = new ArrayList();
        // Logger named by the first entry of encryptedStrings; it receives the warnings when a
        // binding can't be built.
        logger = Logger.getLogger(encryptedStrings[0]);

        // Rows are filled last, after the logger exists, because failures in setDescriptors are
        // logged through it.
        setDescriptors(descriptors);
    }

    /**
     * Returns a new array, so changing it does not change the rows.
     */
    public ServiceBinding[] getItems() {
        return (ServiceBinding[]) items.toArray(new ServiceBinding[items.size()]);
    }

    /**
     * Reads each row's descriptor back from its binding, in row order.
     */
    public ServiceDescriptor[] getDescriptors() {
        int flag = ObfuscationState.flag;
        ServiceDescriptor[] descriptors = new ServiceDescriptor[items.size()];
        for (int i = 0, l = items.size(); i < l; i++) {
            descriptors[i] = ((ServiceBinding) items.get(i)).getDescriptor();
            if (flag != 0) {
            	break;
            }
        }
        return descriptors;
    }

    /**
     * Clears the old rows first, so if every task fails the table ends up empty. Each binding is
     * built synchronously before the next descriptor is tried.
     */
    public void setDescriptors(ServiceDescriptor[] descriptors) {
        int flag = ObfuscationState.flag;
        items.clear();
        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];
            try {
                ObfuscationState state = new ObfuscationState(eventContext, descriptor);
                ServiceBinding binding = state.startAndWait().getBinding();
                items.add(binding);
            } catch (HandleException e) {
                // The failing descriptor is skipped rather than added, and its string form goes
                // into the warning.
                logger.log(Level.WARNING, encryptedStrings[1] + descriptor + encryptedStrings[2]);
            }
            if (flag != 0) {
            	break;
            }
        }
        fireTableDataChanged();
    }

    public ServiceDescriptor getDescriptor(int i) {
        return ((ServiceBinding) items.get(i)).getDescriptor();
    }

    /**
     * Appends one row; if the binding fails, nothing is added and no change event fires.
     */
    public void addDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);

        try {
            ObfuscationState state = new ObfuscationState(eventContext, descriptor);
            ServiceBinding binding = state.startAndWait().getBinding();
            items.add(binding);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, encryptedStrings[1] + descriptor + encryptedStrings[2]);
        }
    }

    /**
     * Replaces row i; if the binding fails, the old binding stays. After a successful binding, an
     * index outside 0 to size-1 makes List.set throw.
     */
    public void setDescriptorAt(int i, ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);

        try {
            ObfuscationState state = new ObfuscationState(eventContext, descriptor);
            ServiceBinding binding = state.startAndWait().getBinding();
            items.set(i, binding);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, encryptedStrings[1] + descriptor + encryptedStrings[2]);
        }
    }

    /**
     * The list throws when i is out of range.
     */
    public void removeRow(int i) {
        items.remove(i);
        fireTableDataChanged();
    }

    /**
     * Compares the given descriptor with each row's descriptor using equals.
     */
    public boolean containsDescriptor(ServiceDescriptor descriptor) {
        int flag = ObfuscationState.flag;
        for (int i = 0, l = items.size(); i < l; i++) {
            if (((ServiceBinding) items.get(i)).getDescriptor().equals(descriptor))
                return true;
            if (flag != 0) {
            	break;
            }
        }
        return false;
    }

    /**
     * True as soon as any row's binding reports a match for the host and port.
     */
    public boolean matchesHostPort(String host, int port) {
        int flag = ObfuscationState.flag;
        for (int i = 0, l = items.size(); i < l; i++) {
            if (((ServiceBinding) items.get(i)).matches(host, port))
                return true;
            if (flag != 0) {
            	break;
            }
        }
        return false;
    }

    // swaps the row with the one above it and returns the row's new index
    public int moveUp(int rowIndex) {
        if (rowIndex > 0) {
            // With rows [a,b,c,d] and rowIndex 3, the first argument to add is read as 3 before
            // the decrement. remove(2) takes c, and add(3, c) gives [a,b,d,c], so d moves to index
            // 2 and 2 is returned. For row 0, nothing moves and 0 is returned.
            items.add(rowIndex, items.remove(--rowIndex));
            fireTableDataChanged();
        }
        return rowIndex;
    }

    // swaps the row with the one below it and returns the row's new index
    public int moveDown(int rowIndex) {
        if (rowIndex < getRowCount() - 1) {
            // With rows [a,b,c,d] and rowIndex 1, add receives 1 before the increment. remove(2)
            // takes c, and add(1, c) gives [a,c,b,d], so b is now at index 2 and 2 is returned.
            // The last row stays where it is.
            items.add(rowIndex, items.remove(++rowIndex));
            fireTableDataChanged();
        }
        return rowIndex;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return items.size();
    }

    /**
     * Columns 0 to 3 map to the binding's first through fourth values; any other column throws
     * IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ServiceBinding binding = (ServiceBinding) items.get(rowIndex);
        switch (columnIndex) {
          case 0:
            return binding.getFirstValue();

          case 1:
            return binding.getSecondValue();

          case 2:
            return binding.getThirdValue();

          case 3:
            return binding.getFourthValue();
          default:
            throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int i) {
        return columnNames[i];
    }

    private static final String[] encryptedStrings = {
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};

    /**
     * Only a one-character input is changed, by XOR with 0x50.
     */
    private static char[] encodeChars(String plainString) {
        char[] chars = plainString.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x50;
        return chars;
    }

    // XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int size = chars.length;
        for (int i = 0; i < size; i++) {
            int key = 0;
            char symbol = chars[i];
            // Index 8 gives 8 % 5 = 3, so that character is XORed with 0x47.
            switch(i % 5) {
              case 0:
                key = 0x3d;
                break;
              case 1:
                key = 0x6c;
                break;
              case 2:
                key = 0x36;
                break;
              case 3:
                key = 0x47;
                break;
              default:
                key = 0x50;
            }
            chars[i] = (char)(symbol ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Four title keys, one for each of the four columns that getValueAt handles.
     */
    private static final String[] columnTitleKeys = {
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars(""))};

}
