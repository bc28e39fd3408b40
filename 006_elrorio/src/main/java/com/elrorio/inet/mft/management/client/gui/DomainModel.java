/*
 * Builds a form of a name field and a wrapping description area, laid out in two MigLayout rows,
 * with label texts taken from string resources. The boolean constructor decides whether the name
 * is editable, while the descriptor constructor fills both fields and always locks the name.
 * getDomainDescriptor makes a new descriptor from the current text and does no checking itself.
 * isCorrect is the check that the name is not empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The domain form: the domain's name (editable only for a new domain) and its description.
 * Shown by the new-domain wizard (DomainServiceEditor) and the domain node (DomainTab).
 */
final class DomainModel extends ContextPanel {

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel descriptionLabel = new JLabel();
    private final JTextArea descriptionArea = new JTextArea(5, 20);

    /** resource keys: title, name label, description label, error title, name missing (hidden, left blank) */
    private static final String[] keys = {"", "", "", "", ""};

    public DomainModel(EventContext context, boolean editable) {
        super(context, new BorderLayout());
        nameField.setEditable(editable);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        nameLabel.setText(new StringResource(this.context, keys[1]).toString());
        descriptionLabel.setText(new StringResource(this.context, keys[2]).toString());
        // The second column grows and fills, and so does the second row, so the description area
        // takes any extra width and height.
        JPanel fields = new JPanel(new MigLayout("", "[][grow,fill]", "[][grow,fill]"));
        fields.add(nameLabel);
        fields.add(nameField, "wrap");
        // The top constraint aligns the label with the first line of the description area rather
        // than its middle.
        fields.add(descriptionLabel, "top");
        fields.add(new JScrollPane(descriptionArea));
        add(fields, BorderLayout.CENTER);
    }

    public DomainModel(EventContext context, DomainDescriptor descriptor) {
        this(context, false);
        nameField.setText(descriptor.getName());
        descriptionArea.setText(descriptor.getDescription());
    }

    public String getDomainName() {
        return nameField.getText();
    }

    public void setDomainName(String name) {
        nameField.setText(name);
    }

    /**
     * getDomainHost and setDomainHost read and write the description text; there is no separate
     * host field.
     */
    public String getDomainHost() {
        return getDescription();
    }

    public void setDomainHost(String description) {
        setDescription(description);
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public void setDescription(String description) {
        descriptionArea.setText(description);
    }

    public DomainDescriptor getDomainDescriptor() {
        // Only the name is trimmed; for example, "  sales " becomes "sales", while whitespace in
        // the description is kept.
        return new DomainDescriptor(getDomainName().trim(), getDescription());
    }

    public boolean isCorrect() {
        try {
            // On an empty name, shows a notification with the verification message, moves focus to
            // the component that failed and returns false.
            UIAssert.notEmpty(nameField, keys[4]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, keys[3], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Returns the title resource text, so anything that displays the panel by toString shows that
     * title.
     */
    public String toString() {
        return new StringResource(context, keys[0]).toString();
    }
}
