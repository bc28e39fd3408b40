/*
 * An editor panel for WebDAV service descriptors, made of two check boxes for HTTP and HTTPS
 * access. setDescriptor copies a descriptor's two flags into the boxes, and getDescriptor builds a
 * new descriptor from the boxes' current state. The panel keeps no reference to any descriptor
 * passed in. The boxes sit in a scrolled options panel next to an empty button row, and every
 * visible text and layout constraint comes from the labels array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class WebDavServicePanel extends ContextPanel implements ServiceEditor {

    /**
     * Initialised before any constructor body runs, so initTexts can set their texts.
     */
    private final JCheckBox httpCheckBox = new JCheckBox();
    private final JCheckBox httpsCheckBox = new JCheckBox();
    /**
     * Eight decoded strings read by position. 0 is the constraint for each check box, 1 and 2 are
     * the MigLayout column and row constraints, 3 is the panel title, 4 and 5 are the check box
     * texts, and 6 and 7 are the BorderLayout positions of the button row and the scroll pane.
     */
    private static final String[] labels = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public WebDavServicePanel(EventContext context) {
        super(context);
        // Texts are set before layout, but both only need the check box fields, so their order is
        // not critical.
        initTexts();
        layoutComponents();
    }

    public WebDavServicePanel(EventContext context, WebDavServiceDescriptor descriptor) {
        // Delegates first so texts and layout exist before the boxes are set.
        this(context);
        setDescriptor(descriptor);
    }

    public boolean supports(ServiceDescriptor descriptor) {
        // Subclasses of WebDavServiceDescriptor also pass. Callers should check this before
        // setDescriptor, which casts without a test and throws ClassCastException for any other
        // type.
        return (descriptor instanceof WebDavServiceDescriptor);
    }

    public ServiceDescriptor getDescriptor() {
        // Returns a new descriptor on each call; repeated calls with unchanged boxes give equal
        // flags but separate objects.
        return new WebDavServiceDescriptor(
                httpCheckBox.isSelected(), httpsCheckBox.isSelected()
        );
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        WebDavServiceDescriptor webDavSD = (WebDavServiceDescriptor) descriptor;
        httpCheckBox.setSelected(webDavSD.getHttpAllowed());
        httpsCheckBox.setSelected(webDavSD.getHttpsAllowed());
    }

    /**
     * Nothing to reset; the boxes keep whatever state they hold.
     */
    public void clear() {
    }

    public boolean isCorrect() {
        // Any combination of the two boxes, including neither, counts as valid.
        return true;
    }

    public String toString() {
        return labels[3];
    }

    private void initTexts() {
        httpCheckBox.setText(labels[4]);
        httpsCheckBox.setText(labels[5]);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createOptionsPanel()), labels[7]);
        add(createButtonsPanel(), labels[6]);
    }

    private JPanel createOptionsPanel() {
        JPanel container = new JPanel(
                new MigLayout("", labels[1], labels[2])
        );
        // Both boxes use the same cell constraint, labels[0].
        container.add(httpCheckBox, labels[0]);
        container.add(httpsCheckBox, labels[0]);
        return container;
    }

    private JPanel createButtonsPanel() {
        // No buttons, so the row adds spacing only. The 2 is passed through to UITools.
        return UITools.createButtonsPanel(new JButton[0],
                2);
    }

    private static char[] toXorChars(String s) {
        // Only a one-character input gets this extra fixed mask before xorDecode.
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x25;
        return c;
    }

    // Decodes a string constant XOR-ed with a repeating five-value key.
    private static String xorDecode(char[] c) {
        // The key slot is i % 5, so the pattern repeats every five characters, and the decoded
        // result is interned.
        int len = c.length;
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 37;
                    break;
            }
            c[i] ^= key;
        }
        return new String(c).intern();
    }
}
