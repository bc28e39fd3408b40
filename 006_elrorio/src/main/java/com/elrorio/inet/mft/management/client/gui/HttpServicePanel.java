/*
 * Editor panel for HTTP service settings, with two check boxes for whether plain HTTP and HTTPS
 * are allowed. setDescriptor copies an HttpServiceDescriptor into the boxes, and getDescriptor
 * builds a new descriptor from their current state, so the boxes are the only store of the
 * settings. The boxes sit in a scrollable MigLayout panel with an empty button row below, placed
 * using strings from the labels table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class HttpServicePanel extends ContextPanel implements ServiceEditor {
    private final JCheckBox httpCheckBox = new JCheckBox();
    private final JCheckBox httpsCheckBox = new JCheckBox();
    /**
     * Indexes 0 and 1 are the check box texts, 2 the component constraint, 3 and 4 the MigLayout
     * row and column constraints, and 5 and 6 the BorderLayout positions.
     */
    private static final String[] labels = {xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars(""))};

    public HttpServicePanel(EventContext context) {
        super(context);
        initCheckBoxes();
        layoutComponents();
    }

    /**
     * Builds the components first, then loads the given descriptor into them.
     */
    public HttpServicePanel(EventContext context, HttpServiceDescriptor httpServiceDescriptor) {
        this(context);
        setDescriptor(httpServiceDescriptor);
    }

    /**
     * setDescriptor casts without checking, so passing any descriptor for which this returns false
     * throws ClassCastException.
     */
    public boolean supports(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof HttpServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return new HttpServiceDescriptor(this.httpCheckBox.isSelected(), this.httpsCheckBox.isSelected());
    }

    public void setDescriptor(ServiceDescriptor serviceDescriptor) {
        HttpServiceDescriptor httpServiceDescriptor = (HttpServiceDescriptor) serviceDescriptor;
        this.httpCheckBox.setSelected(httpServiceDescriptor.getHttpAllowed());
        this.httpsCheckBox.setSelected(httpServiceDescriptor.getHttpsAllowed());
    }

    /**
     * There is nothing to reset, so both check boxes keep their current state.
     */
    public void clear() {
    }

    /**
     * Every combination of the two boxes is accepted, including both cleared.
     */
    @Override
    public boolean isCorrect() {
        return true;
    }

    /**
     * Returns the same text as the HTTP check box, so the editor is listed under that text.
     */
    public String toString() {
        return labels[1];
    }

    private void initCheckBoxes() {
        this.httpCheckBox.setText(labels[1]);
        this.httpsCheckBox.setText(labels[0]);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createOptionsPanel()), labels[6]);
        add(createButtonPanel(), labels[5]);
    }

    private JPanel createOptionsPanel() {
        JPanel jPanel = new JPanel(new MigLayout("", labels[4], labels[3]));
        jPanel.add(this.httpCheckBox, labels[2]);
        jPanel.add(this.httpsCheckBox, labels[2]);
        return jPanel;
    }

    /**
     * An empty button array, so the bottom area holds no buttons.
     */
    private JPanel createButtonPanel() {
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * Only one-character input gets the extra XOR with the fifth key.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '_');
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result.
     */
    private static String xorToString(char[] chars) {
        char key;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 'E';
                    break;
                case 1:
                    key = 'n';
                    break;
                case 2:
                    key = ';';
                    break;
                case 3:
                    key = 'd';
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
