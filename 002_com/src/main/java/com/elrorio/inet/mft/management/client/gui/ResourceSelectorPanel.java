/*
 * A panel that lets the user choose one of several DescriptorEditor implementations from a combo
 * box and shows the chosen one in a card-layout details area. The editors come from the handlers
 * of a ListenerEvent fired in the panel's context. Each editor is added both as a combo item and
 * as a card named by its toString. getResource and isCorrect go to the selected editor.
 * containsResource and setResource go to the first editor that reports containing the resource.
 * The panel is itself a DescriptorEditor, and its toString is a localized display name.
 */
package com.elrorio.inet.mft.management.client.gui;


import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ResourceSelectorPanel extends ContextPanel implements DescriptorEditor {

    private static final String optionalLabelText = decodeString(toXorChars(""));
    private static final String descriptionText = decodeString(toXorChars(""));
    private static final String helpText = decodeString(toXorChars(""));
    private final JLabel label;
    private final JComboBox editorCombo;
    private final String displayName;
    private final String description;
    /**
     * Static and shared by every instance; the constructor and findEditor copy it into a local
     * before their loops.
     */
    static int selectorState;
    private static final String[] lookupKeys = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public ResourceSelectorPanel(EventContext context, boolean editable) {
        super(context);
        int state = selectorState;
        JPanel detailsPanel = new JPanel(new CardLayout());
        label = new JLabel();
        editorCombo = new JComboBox();
        editorCombo.setEnabled(editable);
        // The controller gets the combo's item events together with the details panel whose cards
        // it switches.
        editorCombo.addItemListener(new CardLayoutController(detailsPanel));
        // The handlers' order becomes the combo order, and the first item added to an empty Swing
        // combo becomes its selection.
        DescriptorEditor[] editors = new ListenerEvent(this.context).fire().getHandlers();
        int i = 0;
        do {
            if (i >= editors.length) {
                break;
            }
            DescriptorEditor editor = editors[i];
            editorCombo.addItem(editor);
            // The card name is the editor's toString, the same text the combo displays for that
            // item.
            detailsPanel.add((JComponent) editor, editor.toString());
            i++;
        } while (state == 0);
        // The display name and description are resolved once here and returned unchanged by
        // toString and getDescription.
        displayName = (new StringResource(this.context, optionalLabelText)).toString();
        description = (new StringResource(this.context, descriptionText)).toString();
        updateLabel();
        setLayout(new BorderLayout());
        // Both lookupKeys entries are used as BorderLayout constraints: one places the combo row,
        // the other the details panel.
        add(createComboPanel(), lookupKeys[0]);
        add(detailsPanel, lookupKeys[1]);
        if (Event.active) {
            state++;
            selectorState = state;
        }
    }

    @Override
    public boolean containsResource(ResourceDescriptor resource) {
        return findEditor(resource) != null;
    }

    @Override
    public ResourceDescriptor getResource() {
        // The cast holds because only DescriptorEditor handlers are added to the combo.
        return ((DescriptorEditor) editorCombo.getSelectedItem()).getResource();
    }

    @Override
    public void setResource(ResourceDescriptor domain) {
        // Delegates to the first matching editor without changing the combo selection; when no
        // editor matches, the call does nothing.
        DescriptorEditor editor = findEditor(domain);
        if (editor != null) {
            editor.setResource(domain);
        }
    }

    @Override
    public boolean isCorrect() {
        // Requires the selected editor to also implement Verifiable, otherwise the cast fails.
        return ((Verifiable) editorCombo.getSelectedItem()).isCorrect();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * A linear scan in combo order: the first editor that claims the resource wins, and null means
     * none does.
     */
    private DescriptorEditor findEditor(ResourceDescriptor domain) {
        int state = selectorState;
        int i = 0;
        do {
            if (i >= editorCombo.getItemCount()) {
                break;
            }
            DescriptorEditor editor = (DescriptorEditor) editorCombo.getItemAt(i);
            if (editor.containsResource(domain)) {
                return editor;
            }
            i++;
        } while (state == 0);
        return null;
    }

    private void updateLabel() {
        label.setText((new StringResource(context, helpText)).toString());
    }

    private JPanel createComboPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addComboBox(label, editorCombo);
        // A 12-pixel gap below the combo row separates it from the details cards.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        return panel;
    }

    /**
     * Only a one-character input is altered, by XOR with 0x40.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    /**
     * XORs each char in place with keys cycling by index mod 5 through 36, 18, 28, 93, 64; index
     * 2, for example, uses 28. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
