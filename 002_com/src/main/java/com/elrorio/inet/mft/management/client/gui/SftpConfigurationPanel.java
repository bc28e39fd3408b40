/*
 * Swing panel for editing SFTP settings: connection timeout, send and receive buffer sizes,
 * software version, startup and authentication banners, and the algorithm choices held by
 * SftpAlgorithmsPanel. The constructor finds an SftpConfiguration, first in the given array and
 * otherwise among configurations loaded through ServiceDescriptorRequest. It then builds the
 * widgets, sets their texts, lays them out and fills them with loadFields. buildConfiguration
 * reads the widgets into a new SftpConfiguration, and applyChanges replaces the held configuration
 * with it. Timeouts are shown in minutes but stored in milliseconds; buffers are shown in
 * kilobytes but stored in bytes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class SftpConfigurationPanel
extends ContextPanel {
    /**
     * This is the source for loadFields, and applyChanges replaces it rather than editing it.
     */
    private SftpConfiguration configuration;
    private static final int TEXT_COLUMNS = 20;
    private static final int TEXT_ROWS = 3;
    private final JLabel softwareVersionLabel;
    private final JTextField softwareVersionField;
    private final JLabel startupBannerLabel;
    private final JTextArea startupBannerArea;
    private final JLabel authBannerLabel;
    private final JTextArea authBannerArea;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final SftpAlgorithmsPanel algorithmsPanel;
    private final JCheckBox receiveBufferCheckBox;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferUnitLabel;
    private final JCheckBox sendBufferCheckBox;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferUnitLabel;
    private final int KILOBYTE = 1024;
    static Class sftpConfigurationClass;
    /**
     * Twenty texts are decoded once. Entries 0 and 1 serve validation and its notification.
     * Entries 2 to 10 are resource keys for labels, 11 is a class name and 12 an error message.
     * Entry 13 is the title key, and 14 to 19 are layout constraints.
     */
    private static final String[] strings = new String[]{SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars("")), SftpConfigurationPanel.decodeChars(SftpConfigurationPanel.toXorChars(""))};

    public SftpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        // This must run before loadFields, which reads the configuration. If no configuration is
        // found the exception leaves the constructor, so no panel is built.
        this.configuration = this.findConfiguration(configurations);
        this.softwareVersionLabel = new JLabel();
        this.softwareVersionField = new JTextField(20);
        this.startupBannerLabel = new JLabel();
        this.startupBannerArea = new JTextArea(3, 20);
        this.authBannerLabel = new JLabel();
        this.authBannerArea = new JTextArea(3, 20);
        this.timeoutLabel = new JLabel();
        // The timeout spinner counts whole minutes, as the conversions in buildConfiguration and
        // loadFields show.
        this.timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 5L);
        this.timeoutUnitLabel = new JLabel();
        this.algorithmsPanel = new SftpAlgorithmsPanel(this.context);
        this.receiveBufferCheckBox = new JCheckBox();
        // The buffer spinners count kilobytes; buildConfiguration multiplies by 1024, and
        // loadFields falls back to 64 when no size is stored.
        this.receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.receiveBufferUnitLabel = new JLabel();
        // The controller is created only for its effect on the pair and is not kept in a field;
        // the same applies to the send pair.
        new EnablingController(this.receiveBufferCheckBox, this.receiveBufferSpinner);
        this.sendBufferCheckBox = new JCheckBox();
        this.sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.sendBufferUnitLabel = new JLabel();
        new EnablingController(this.sendBufferCheckBox, this.sendBufferSpinner);
        // Texts and layout are set before values; loadFields then copies the found configuration
        // into the widgets.
        this.initLabels();
        this.initLayout();
        this.loadFields();
    }

    public SftpConfiguration buildConfiguration() {
        SftpConfiguration configuration = new SftpConfiguration();
        // Minutes to milliseconds: for example, 5 on the spinner is stored as 5 * 60000 = 300000.
        configuration.setConnectionTimeout(this.timeoutSpinner.getLongValue() * 60000L);
        configuration.setSoftwareVersion(this.softwareVersionField.getText());
        configuration.setStartupBanner(this.startupBannerArea.getText());
        configuration.setAuthBanner(this.authBannerArea.getText());
        configuration.setSupportedKexes(this.algorithmsPanel.getSelectedKexes());
        configuration.setSupportedCiphers(this.algorithmsPanel.getSelectedCiphers());
        configuration.setSupportedMacs(this.algorithmsPanel.getSelectedMacs());
        configuration.setSupportedCompressions(this.algorithmsPanel.getSelectedCompressions());
        // An unchecked box stores null, leaving the size unset; 128 KB is stored as 131072 bytes.
        configuration.setReceiveBufferSize(this.receiveBufferCheckBox.isSelected() ? new Integer(this.receiveBufferSpinner.getIntValue() * 1024) : null);
        configuration.setSendBufferSize(this.sendBufferCheckBox.isSelected() ? new Integer(this.sendBufferSpinner.getIntValue() * 1024) : null);
        return configuration;
    }

    public void applyChanges() {
        // Fields that buildConfiguration does not set take their values from a fresh
        // SftpConfiguration, not from the old one.
        this.configuration = this.buildConfiguration();
    }

    public void loadFields() {
        // Integer division rounds down: 90000 ms shows as 1 minute and is saved back as 60000.
        this.timeoutSpinner.setLongValue(this.configuration.getConnectionTimeout() / 60000L);
        String softwareVersion = this.configuration.getSoftwareVersion();
        // A null text shows as empty, and buildConfiguration then stores the empty string, so null
        // does not survive a round trip; the same holds for both banners.
        this.softwareVersionField.setText(softwareVersion != null ? softwareVersion : "");
        String startupBanner = this.configuration.getStartupBanner();
        this.startupBannerArea.setText(startupBanner != null ? startupBanner : "");
        String authBanner = this.configuration.getAuthBanner();
        this.authBannerArea.setText(authBanner != null ? authBanner : "");
        this.algorithmsPanel.setSelectedKexes(this.configuration.getSupportedKexes());
        this.algorithmsPanel.setSelectedCiphers(this.configuration.getSupportedCiphers());
        this.algorithmsPanel.setSelectedMacs(this.configuration.getSupportedMacs());
        this.algorithmsPanel.setSelectedCompressions(this.configuration.getSupportedCompressions());
        this.receiveBufferCheckBox.setSelected(this.configuration.getReceiveBufferSize() != null);
        // A null size unchecks the box and resets the spinner to 64. A stored 65536 bytes shows as
        // 64.
        this.receiveBufferSpinner.setIntValue(this.configuration.getReceiveBufferSize() != null ? this.configuration.getReceiveBufferSize().intValue() / 1024 : 64);
        this.sendBufferCheckBox.setSelected(this.configuration.getSendBufferSize() != null);
        this.sendBufferSpinner.setIntValue(this.configuration.getSendBufferSize() != null ? this.configuration.getSendBufferSize().intValue() / 1024 : 64);
    }

    public boolean validateInput() {
        try {
            // Only the software version is checked; every other field is accepted as entered.
            UIAssert.notEmpty(this.softwareVersionField, strings[0]);
            return true;
        }
        catch (VerificationException e) {
            // The exception supplies both the message and the component that failed, and that
            // component receives focus before false is returned.
            new Notification(this.context, strings[1], e.getMessage(), 0).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(this.context, strings[13]).toString();
    }

    private SftpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        Class targetClass = sftpConfigurationClass == null ? (sftpConfigurationClass = SftpConfigurationPanel.loadClass(strings[11])) : sftpConfigurationClass;
        // The given array is searched first, matching on the class named by entry 11.
        SftpConfiguration result = (SftpConfiguration)new ObjectFinder(new ClassEqualityCriterion(targetClass)).find(configurations);
        if (result == null) {
            targetClass = sftpConfigurationClass == null ? (sftpConfigurationClass = SftpConfigurationPanel.loadClass(strings[11])) : sftpConfigurationClass;
            // The fallback load happens only when the array holds no match.
            result = (SftpConfiguration)new ServiceDescriptorRequest(this.context).loadConfigurations().findConfiguration(targetClass);
        }
        if (result == null) {
            // A plain checked Exception is thrown when neither source has one, and the constructor
            // passes it on.
            throw new Exception(strings[12]);
        }
        return result;
    }

    private void initLabels() {
        this.softwareVersionLabel.setText(new StringResource(this.context, strings[3]).toString());
        this.startupBannerLabel.setText(new StringResource(this.context, strings[10]).toString());
        this.authBannerLabel.setText(new StringResource(this.context, strings[8]).toString());
        this.timeoutLabel.setText(new StringResource(this.context, strings[5]).toString());
        this.timeoutUnitLabel.setText(new StringResource(this.context, strings[2]).toString());
        this.receiveBufferCheckBox.setText(new StringResource(this.context, strings[7]).toString());
        this.receiveBufferUnitLabel.setText(new StringResource(this.context, strings[4]).toString());
        this.sendBufferCheckBox.setText(new StringResource(this.context, strings[9]).toString());
        this.sendBufferUnitLabel.setText(new StringResource(this.context, strings[6]).toString());
    }

    private void initLayout() {
        this.setLayout(new BorderLayout());
        // The whole field panel sits in a scroll pane placed with the constraint in entry 14.
        this.add(new JScrollPane(this.buildFieldPanel()), strings[14]);
        this.setBorder(UITools.createRecommendedBorder());
    }

    private JPanel buildFieldPanel() {
        // Components are added as label and field pairs in this order: timeout, send buffer,
        // receive buffer, version, the two banners, then the algorithms panel. Each field uses
        // constraint 16 or 17.
        JPanel panel = new JPanel(new MigLayout("", strings[18], strings[19]));
        panel.add(this.timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[]{this.timeoutSpinner, this.timeoutUnitLabel}), strings[16]);
        panel.add(this.sendBufferCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{this.sendBufferSpinner, this.sendBufferUnitLabel}), strings[16]);
        panel.add(this.receiveBufferCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{this.receiveBufferSpinner, this.receiveBufferUnitLabel}), strings[16]);
        panel.add(this.softwareVersionLabel);
        panel.add(this.softwareVersionField, strings[17]);
        panel.add(this.startupBannerLabel);
        panel.add(new JScrollPane(this.startupBannerArea), strings[17]);
        panel.add(this.authBannerLabel);
        panel.add(new JScrollPane(this.authBannerArea), strings[17]);
        panel.add(this.algorithmsPanel, strings[15]);
        return panel;
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an unchecked error with the cause kept.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input is altered here.
        if (chars.length == 1) {
            char[] target = chars;
            char c = target[0];
            target[0] = (char)(c ^ 104);
        }
        return chars;
    }

    // Reverses the per-position XOR applied to the stored string.
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        // For example, index 8 gives 8 % 5 = 3 and is XORed with 123.
        for (int index = 0; length > index; ++index) {
            int character;
            char[] target = chars;
            char c = chars[index];
            int position = index;
            switch (index % 5) {
                case 0: {
                    character = 31;
                    break;
                }
                case 1: {
                    character = 92;
                    break;
                }
                case 2: {
                    character = 41;
                    break;
                }
                case 3: {
                    character = 123;
                    break;
                }
                default: {
                    character = 104;
                }
            }
            target[position] = (char)(c ^ character);
        }
        return new String(chars).intern();
    }
}
