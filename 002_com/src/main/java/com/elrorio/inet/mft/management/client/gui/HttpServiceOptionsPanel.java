package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

final class HttpServiceOptionsPanel extends ContextPanel implements ServiceEditor {

    private final JCheckBox httpCheckBox = new JCheckBox();
    private final JCheckBox httpsCheckBox = new JCheckBox();

    private static final String[] labels;

    public HttpServiceOptionsPanel(EventContext context) {
        super(context);
        initializeCheckBoxes();
        layoutComponents();
    }

    public HttpServiceOptionsPanel(EventContext context, HttpServiceDescriptor descriptor) {
        this(context);
        applyDescriptor(descriptor);
    }

    public boolean supports(ServiceDescriptor descriptor) {
        return descriptor instanceof HttpServiceDescriptor;
    }

    public ServiceDescriptor createDescriptor() {
        return new HttpServiceDescriptor(httpCheckBox.isSelected(), httpsCheckBox.isSelected());
    }

    public void applyDescriptor(ServiceDescriptor descriptor) {
        HttpServiceDescriptor httpDescriptor = (HttpServiceDescriptor) descriptor;
        httpCheckBox.setSelected(httpDescriptor.getHttpAllowed());
        httpsCheckBox.setSelected(httpDescriptor.getHttpsAllowed());
    }

    public void reset() {
        // Nothing to reset for HTTP service options
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return labels[2];
    }

    private void initializeCheckBoxes() {
        httpCheckBox.setText(labels[2]);
        httpsCheckBox.setText(labels[3]);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createOptionsPanel()), labels[1]);
        add(createButtonPanel(), labels[0]);
    }

    private JPanel createOptionsPanel() {
        JPanel panel = new JPanel(new MigLayout("", labels[6], labels[5]));
        panel.add(httpCheckBox, labels[4]);
        panel.add(httpsCheckBox, labels[4]);
        return panel;
    }

    private JPanel createButtonPanel() {
        return UITools.createButtonsPanel(new JButton[] {}, SwingConstants.LEFT);
    }

    // XOR-decodes an obfuscated string constant
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 42);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        String xorKey = "<I\u000E6*";

        for (int i = 0, n = chars.length; i < n; ++i) {
            char c = chars[i];
            int k = xorKey.charAt(i % xorKey.length());
            chars[i] = (char) (c ^ k);
        }

        return new String(chars).intern();
    }

    static {
        labels = new String[] {
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };
    }
}
