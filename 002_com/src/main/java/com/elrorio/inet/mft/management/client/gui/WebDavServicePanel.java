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
    private final JCheckBox httpCheckBox = new JCheckBox();
    private final JCheckBox httpsCheckBox = new JCheckBox();

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 37);
        }
        return chars;
    }

    private static String fromChars(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            chars[index] = (char) (chars[index] ^
                    (char) (index % 5 == 0 ? '1' :
                            index % 5 == 1 ? 'z' :
                                    index % 5 == 2 ? '\u0008' :
                                            index % 5 == 3 ? '\r' : '%'));
        }
        return new String(chars).intern();
    }

    public WebDavServicePanel(EventContext eventContext) {
        super(eventContext);
        this.initComponents();
        this.layoutComponents();
    }

    public WebDavServicePanel(EventContext eventContext, WebDavServiceDescriptor descriptor) {
        this(eventContext);
        this.applyDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof WebDavServiceDescriptor;
    }

    public ServiceDescriptor createDescriptor() {
        WebDavServiceDescriptor webDavServiceDescriptor = new WebDavServiceDescriptor(this.httpCheckBox.isSelected(), this.httpsCheckBox.isSelected());
        return webDavServiceDescriptor;
    }

    public void applyDescriptor(ServiceDescriptor serviceDescriptor) {
        WebDavServiceDescriptor webDavDescriptor = (WebDavServiceDescriptor) serviceDescriptor;
        this.httpCheckBox.setSelected(webDavDescriptor.getHttpAllowed());
        this.httpsCheckBox.setSelected(webDavDescriptor.getHttpsAllowed());
    }

    public void reset() {
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return texts[7];
    }

    private void initComponents() {
        this.httpCheckBox.setText(texts[1]);
        this.httpsCheckBox.setText(texts[0]);
    }

    private void layoutComponents() {
        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(this.createOptionsPanel()), texts[2]);
        this.add(this.createButtonBar(), texts[3]);
    }

    private JPanel createOptionsPanel() {
        JPanel jPanel = new JPanel(new MigLayout("", texts[5], texts[4]));
        jPanel.add(this.httpCheckBox, texts[6]);
        jPanel.add(this.httpsCheckBox, texts[6]);
        return jPanel;
    }

    private JPanel createButtonBar() {
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    private static final String[] texts = new String[8];

    static {
        WebDavServicePanel.texts[0] = fromChars(toChars(""));
        WebDavServicePanel.texts[1] = fromChars(toChars(""));
        WebDavServicePanel.texts[2] = fromChars(toChars(""));
        WebDavServicePanel.texts[3] = fromChars(toChars(""));
        WebDavServicePanel.texts[4] = fromChars(toChars(""));
        WebDavServicePanel.texts[5] = fromChars(toChars(""));
        WebDavServicePanel.texts[6] = fromChars(toChars(""));
        WebDavServicePanel.texts[7] = fromChars(toChars(""));
    }
}
