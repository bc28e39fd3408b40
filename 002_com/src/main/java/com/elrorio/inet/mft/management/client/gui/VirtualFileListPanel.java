/*
 * Shows a list of virtual file descriptors in a single-selection table backed by
 * FileDescriptorTableModel, with two button bars of actions that each receive that table. getFiles
 * and setFiles pass straight through to the model. A FileSelectionListener built with this panel
 * watches the table's selection. Package-level static accessors expose the table and four of the
 * actions to other classes in the package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class VirtualFileListPanel extends ContextPanel {
    /**
     * Preferred size of the scroll pane around the table.
     */
    private static final Dimension TABLE_SIZE = new Dimension(450, 100);

    /**
     * These initializers run top to bottom after the superclass constructor has set context, so
     * the table must be declared before the action that takes it.
     */
    private final FileDescriptorTableModel fileTableModel = new FileDescriptorTableModel(context);    
    private final JTable fileTable = new JTable(fileTableModel);

    /**
     * Disabled at the start of the constructor, as are the other actions except addFilesAction.
     */
    private final Action selectAllAction = new MoveUpAction2(context, fileTable, true);
    private final Action clearSelectionAction;

    private final Action addFilesAction;
    private final Action removeFilesAction;
    private final Action editFilesAction;

    public static boolean flag;
    
    public VirtualFileListPanel(EventContext context, ResourceDescriptor[] resourceDescriptors, boolean editableFiles) {
        super(new BorderLayout(0, 12), context);
        boolean flag = VirtualFileListPanel.flag;
        selectAllAction.setEnabled(false);
        clearSelectionAction = new MoveDownAction(this.context, fileTable, true);
        clearSelectionAction.setEnabled(false);

        // resourceDescriptors go to both of these actions; editableFiles goes only to the third.
        addFilesAction = new ShowPathAction(this.context, fileTable, resourceDescriptors);
        removeFilesAction = new EditFilePropertiesAction(this.context, fileTable, resourceDescriptors);
        removeFilesAction.setEnabled(false);
        editFilesAction = new RemoveFileAction(this.context, fileTable, editableFiles);
        editFilesAction.setEnabled(false);

        // The table is set up, including its selection listener, before the components are laid
        // out.
        initTable();
        layoutComponents();
        if (Event.flag) {
            VirtualFileListPanel.flag = !flag;
        }
    }

    public VirtualFileDescriptor[] getFiles() {
        return fileTableModel.getDescriptors();
    }

    public void setFiles(VirtualFileDescriptor[] descriptors) {
        fileTableModel.setDescriptors(descriptors);
    }

    private void initTable() {
        // Only one row can be selected at a time.
        fileTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileTable.setIntercellSpacing(new Dimension(0, 0));
        fileTable.getTableHeader().setReorderingAllowed(false);
        // Column 2 is kept narrow at 15 pixels, which needs the model to have at least three
        // columns; header reordering is off, so dragging can't move columns around.
        fileTable.getColumnModel().getColumn(2).setMinWidth(15);
        fileTable.getColumnModel().getColumn(2).setPreferredWidth(15);
        fileTable.getSelectionModel().addListSelectionListener(new FileSelectionListener(this));
    }

    private void layoutComponents() {
        JScrollPane scrollPane = new JScrollPane(fileTable);
        scrollPane.setPreferredSize(TABLE_SIZE);
        // The table and toolbar go into two BorderLayout regions named by encryptedStrings, with
        // the 12-pixel vertical gap set in the constructor.
        add(scrollPane, encryptedStrings[0]);
        add(createToolbar(), encryptedStrings[1]);
    }

    /**
     * The three-button bar holds addFilesAction, removeFilesAction and editFilesAction. The
     * two-button bar holds selectAllAction and clearSelectionAction. The bars are placed side by
     * side, with the two-button bar first.
     */
    private JPanel createToolbar() {
        JPanel selectBar = UITools.createButtonsPanel(new JButton[]{
          new JButton(addFilesAction),
          new JButton(removeFilesAction),
          new JButton(editFilesAction)
        }, 2);
        JPanel editBar = UITools.createButtonsPanel(new JButton[]{
          new JButton(selectAllAction),
          new JButton(clearSelectionAction)
        }, 0);
        return UITools.createHorizontalPanel(new JComponent[]{editBar, selectBar},
            17, false);
    }

    private static final String[] encryptedStrings = {
      decodeString(encodeChars("")), decodeString(encodeChars(""))};

    /**
     * Only a one-character input is changed, by XOR with 0x72.
     */
    private static char[] encodeChars(String plainString) {
        char[] chars = plainString.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x72;
        return chars;
    }

    // XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int size = chars.length;
        for (int i = 0; i < size; i++) {
            int key = 0;
            char symbol = chars[i];
            // Index 2 uses 0x45, the same key as index 1.
            switch(i % 5) {
              case 0:
                key = 0x77;
                break;
              case 1:
                key = 0x45;
                break;
              case 2:
                key = 0x45;
                break;
              case 3:
                key = 0x5b;
                break;
              default:
                key = 0x72;
            }
            chars[i] = (char)(symbol ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * These static accessors let classes in the package reach the panel's private table and
     * actions.
     */
    static JTable getTable(VirtualFileListPanel panel) {
        return panel.fileTable;
    }

    static Action getSelectAllAction(VirtualFileListPanel panel) {
        return panel.selectAllAction;
    }

    static Action getClearSelectionAction(VirtualFileListPanel panel) {
        return panel.clearSelectionAction;
    }

    static Action getRemoveFilesAction(VirtualFileListPanel panel) {
        return panel.removeFilesAction;
    }

    static Action getEditFilesAction(VirtualFileListPanel panel) {
        return panel.editFilesAction;
    }
}
