/*
 * Shows one group as a wizard step: a read-only name field and a resource panel listing the
 * group's resources. The constructor creates the resource panel, sets the label texts, lays out
 * the content and then copies the given group into the fields. That order is needed because layout
 * and population use the components the earlier steps create. getGroup builds a new Group from
 * what the fields currently hold.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class GroupPanel extends WizardStepPanel {

    /**
     * The resource panel must exist before initLayout adds it, and populate runs last so every
     * field it writes to already exists.
     */
    public GroupPanel(EventContext context, Group model, ResourceDescriptor[] availableResources) {
        super(context, new JPanel());
        resourcesPanel = new ResourcePanel(this.context, availableResources, false);
        initLabels();
        initLayout();
        populate(model);
    }

    public String getDescription() {
        return new StringResource(context, strings[1]).toString();
    }

    /**
     * Returns a new Group on each call, built from the name field and the resource panel's current
     * files, not the instance passed to the constructor.
     */
    public Group getGroup() {
        return new Group(nameField.getText(), resourcesPanel.getFiles());
    }

    /**
     * No checks run here, so this step always counts as valid.
     */
    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }
    // ----------------------------------------------------------------------------------------------------

    private void initLabels() {
        nameLabel.setText(new StringResource(context, strings[6]).toString());
        // The header shows the same title and description that toString and getDescription return.
        formPanel.setHeader(toString(), getDescription());
    }

    private void initLayout() {
        // The name can't be typed over, so getGroup returns the name that populate copied in.
        nameField.setEditable(false);
        // MigLayout takes layout, column and row constraints in that order. Here the layout
        // constraints are empty and the column and row constraints come from strings[3] and
        // strings[2].
        contentPanel.setLayout(new MigLayout("", strings[3], strings[2]));
        contentPanel.add(nameLabel);
        contentPanel.add(nameField, strings[5]);
        contentPanel.add(resourcesPanel, strings[4]);
    }

    private void populate(Group model) {
        nameField.setText(model.getName());
        resourcesPanel.setFiles(model.getResources());
    }
    // ----------------------------------------------------------------------------------------------------

    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final ResourcePanel resourcesPanel;

    private static final String[] strings = new String[]{decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars(""))};

    /**
     * Only a one-character input gets its single char XORed with 0x68. Empty or longer inputs pass
     * through unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    /**
     * XORs each char in place with a value chosen by index modulo 5, so the key repeats every five
     * chars. For example, index 6 gives 6 % 5 = 1 and is XORed with 94. The string is interned
     * before it is returned.
     */
    private static String decodeChars(char[] xorChars) {
        char[] decoded = xorChars;
        int i = 0;
        for (int len = decoded.length; i < len; i++) {
            decoded[i] = (char) (decoded[i] ^ (
                    i % 5 == 0 ? 40
                            : i % 5 == 1 ? 94
                            : i % 5 == 2 ? 12
                            : i % 5 == 3 ? 126
                            : 104));
        }
        return new String(decoded).intern();
    }

}
