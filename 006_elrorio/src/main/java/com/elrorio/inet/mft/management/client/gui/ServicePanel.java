/*
 * Gathers several ServiceEditor panels behind a combo box and a card layout, so choosing an entry
 * in the selector shows that editor's card. Getting a descriptor and validating go only to the
 * selected editor. setDescriptor asks each editor in selector order whether it supports the
 * descriptor, then hands it to the first that does and selects it. Because the class is itself a
 * ServiceEditor, it can be used wherever a single editor is expected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ServicePanel extends JPanel implements ServiceEditor, Verifiable {

    /**
     * Cards are keyed by each editor's toString, matching the names used in addServicePanels.
     */
    private final JPanel cardPanel = new JPanel(new CardLayout());
    private final JLabel nameLabel;
    private final JComboBox selector;
    private final String name;
    private final String description;

    private static final String[] labels = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };


    /**
     * With editable false the selector is disabled, so the user cannot switch editors;
     * setDescriptor can still change the selection.
     */
    public ServicePanel(String name, String description, String label, ServiceEditor[] panels, boolean editable) {
        nameLabel = new JLabel(label);
        selector = new JComboBox();
        selector.setEnabled(editable);
        selector.addItemListener(new CardLayoutController(cardPanel));
        this.name = name;
        this.description = description;
        addServicePanels(panels);
        layoutComponents();
    }

    public void applyBorder() {
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * True when at least one editor accepts the descriptor.
     */
    public boolean supports(ServiceDescriptor descriptor) {
        return findPanel(descriptor) != null;
    }

    /**
     * Requires at least one editor; with an empty selector the selected item is null.
     */
    public ServiceDescriptor getDescriptor() {
        ServiceEditor editor = (ServiceEditor)selector.getSelectedItem();
        return editor.getDescriptor();
    }

    /**
     * The editor receives the descriptor before it is selected, so its card shows the new values
     * when it appears. A descriptor that no editor supports is ignored and leaves the current
     * selection.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        ServiceEditor panel = findPanel(descriptor);
        if (panel != null) {
            panel.setDescriptor(descriptor);
            selector.setSelectedItem(panel);
        }
    }

    /**
     * Clears each editor, not just the selected one.
     */
    public void clear() {
        for (int i = 0, length = selector.getItemCount(); i < length; i++) {
            ServiceEditor panel = (ServiceEditor)selector.getItemAt(i);
            panel.clear();
            if (BaseTabPanel.count != 0) {
                break;
            }
        }
    }

    /**
     * Validates only the visible editor; the others may hold invalid input.
     */
    public boolean isCorrect() {
        ServiceEditor panel = (ServiceEditor)selector.getSelectedItem();
        return panel.isCorrect();
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return name;
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // Both positions are BorderLayout constraints taken from labels, one for the header and
        // one for the cards.
        add(createHeader(), labels[0]);
        add(cardPanel, labels[1]);
    }

    private JComponent createHeader() {
        StandardPanel header = new StandardPanel();
        header.addComboBox(nameLabel, selector);
        header.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        return header;
    }

    /**
     * Each editor becomes both a combo item and a card named by its toString, so two editors with
     * equal text would share one card name.
     */
    private void addServicePanels(ServiceEditor[] panels) {
        for (int i = 0; i < panels.length; i++) {
            ServiceEditor panel = panels[i];
            selector.addItem(panel);
            cardPanel.add((JComponent)panel, panel.toString());
            if (BaseTabPanel.count != 0) {
                break;
            }
        }
    }

    /**
     * Returns the first supporting editor in selector order, so editor order decides which one
     * wins when several accept the same descriptor.
     */
    private ServiceEditor findPanel(ServiceDescriptor descriptor) {
        for (int i = 0; i < selector.getItemCount(); i++) {
            ServiceEditor panel = (ServiceEditor)selector.getItemAt(i);
            if (panel.supports(descriptor)) {
                return panel;
            }
            if (BaseTabPanel.count != 0) {
                break;
            }
        }
        return null;
    }

    /**
     * Decodes in place with the key and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= mask(index);
        }
        return new String(chars).intern();
    }

    // Repeating five-value key used to decode the string constants.
    private static int mask(int index) {
        switch (index % 5) {
            case 1:
                return 10;
            case 2:
                return '*';
            case 3:
                return 7;
            case 4:
                return 4;
            default:
                return 81;
        }
    }

    /**
     * A single character is XORed with 4 here and then with 81 by xorDecode.
     */
    private static char[] toXorChars(String value) {
        char[] bytes = value.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 4;
        }
        return bytes;
    }

}
