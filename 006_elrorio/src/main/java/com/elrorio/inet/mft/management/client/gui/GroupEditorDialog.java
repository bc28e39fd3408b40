package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The form of an existing group (EditGroupAction's dialog): its name, fixed, and its virtual files
 * (002's GroupPanel under the name the 006 caller uses).
 */
final class GroupEditorDialog extends BasePanel implements Verifiable {

    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final ResourcePanel resourcesPanel;

    /** resource keys: title, description, name label (hidden, left blank) */
    private static final String[] keys = {"", "", ""};

    public GroupEditorDialog(EventContext context, Group group, ResourceDescriptor[] availableResources) {
        super(context, new JPanel(new MigLayout("", "[][grow,fill]", "[][grow,fill]")));
        resourcesPanel = new ResourcePanel(this.context, availableResources, false);
        formPanel.setHeader(toString(), new StringResource(this.context, keys[1]).toString());
        nameLabel.setText(new StringResource(this.context, keys[2]).toString());
        nameField.setEditable(false);
        contentPanel.add(nameLabel);
        contentPanel.add(nameField, "wrap");
        contentPanel.add(resourcesPanel, "span 2");
        nameField.setText(group.getName());
        resourcesPanel.setFiles(group.getResources());
    }

    public Group getGroup() {
        return new Group(nameField.getText(), resourcesPanel.getFiles());
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return new StringResource(context, keys[0]).toString();
    }
}
