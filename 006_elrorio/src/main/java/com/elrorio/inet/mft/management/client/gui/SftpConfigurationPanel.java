/*
 * Edits the SFTP server settings held in an SftpConfiguration. The constructor finds that
 * configuration among the given ones, or loads it through ConfigurationLoadTask, then creates the
 * widgets, sets their texts and lays them out. Last, it copies the configuration into the widgets
 * with loadFields, which must come after the widgets exist. getConfiguration goes the other way:
 * it builds a new configuration from the widgets, converting minutes to milliseconds and spinner
 * units to bytes, and updateConfiguration keeps that result as the one loadFields reads.
 * validateInput rejects an empty software version.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class SftpConfigurationPanel extends ContextPanel {

    /**
     * Width in columns and height in rows for the version field and both banner areas.
     */
    private static final int bannerColumns = 20, bannerRows = 3;

    /**
     * Bytes per buffer spinner unit: a spinner value of 128 means 128 * 1024 = 131072 bytes.
     */
    private final int bufferUnit = 1024;
    private SftpConfiguration configuration;

    private final JLabel softwareVersionLabel;
    private final JTextField softwareVersionField;
    private final JLabel startupBannerLabel;
    private final JTextArea startupBannerArea;
    private final JLabel authBannerLabel;
    private final JTextArea authBannerArea;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel algorithmsLabel;
    private final SftpAlgorithmsPanel algorithmsPanel;
    private final JCheckBox receiveBufferCheck;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferLabel;
    private final JCheckBox sendBufferCheck;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferLabel;

    /**
     * Fails with the exception from findConfiguration when no SFTP configuration can be found,
     * before any widget is created.
     */
    public SftpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        this.configuration = findConfiguration(configurations);
        softwareVersionLabel = new JLabel();
        softwareVersionField = new JTextField(bannerColumns);
        startupBannerLabel = new JLabel();
        startupBannerArea = new JTextArea(bannerRows, bannerColumns);
        authBannerLabel = new JLabel();
        authBannerArea = new JTextArea(bannerRows, bannerColumns);
        timeoutLabel = new JLabel();
        // The timeout is edited in whole minutes and converted by 60000 in getConfiguration and
        // loadFields.
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 5L);
        algorithmsLabel = new JLabel();
        algorithmsPanel = new SftpAlgorithmsPanel(this.context);
        receiveBufferCheck = new JCheckBox();
        // This spinner's value counts units of bufferUnit, not bytes; getConfiguration and
        // loadFields convert it.
        receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        receiveBufferLabel = new JLabel();
        new EnablingController(receiveBufferCheck, receiveBufferSpinner);
        sendBufferCheck = new JCheckBox();
        sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        sendBufferLabel = new JLabel();
        new EnablingController(sendBufferCheck, sendBufferSpinner);
        setLabelTexts();
        layoutComponents();
        loadFields();
    }

    public SftpConfiguration getConfiguration() {
        // A new object each time, so properties not set below keep SftpConfiguration's own
        // defaults rather than values from the loaded configuration.
        SftpConfiguration configuration = new SftpConfiguration();
        // Minutes to milliseconds, e.g. 5 becomes 300000.
        configuration.setConnectionTimeout(timeoutSpinner.getLongValue()*60000);
        configuration.setSoftwareVersion(softwareVersionField.getText());
        configuration.setStartupBanner(startupBannerArea.getText());
        configuration.setAuthBanner(authBannerArea.getText());
        configuration.setSupportedKexes(algorithmsPanel.getSelectedKexes());
        configuration.setSupportedCiphers(algorithmsPanel.getSelectedCiphers());
        configuration.setSupportedMacs(algorithmsPanel.getSelectedMacs());
        configuration.setSupportedCompressions(algorithmsPanel.getSelectedCompressions());
        // An unchecked box stores null; when checked, a spinner value of 64 is stored as 65536
        // bytes.
        configuration.setReceiveBufferSize(receiveBufferCheck.isSelected() ? new Integer(receiveBufferSpinner.getIntValue()*bufferUnit) : null);
        configuration.setSendBufferSize(sendBufferCheck.isSelected() ? new Integer(sendBufferSpinner.getIntValue()*bufferUnit) : null);
        return configuration;
    }

    public void updateConfiguration() {
        // Later loadFields calls then fill the widgets from these edited values instead of the
        // configuration found at construction.
        this.configuration = getConfiguration();
    }

    public void loadFields() {
        // Integer division truncates: 90000 ms shows as 1 minute, and any value under 60000 shows
        // as 0.
        timeoutSpinner.setLongValue(configuration.getConnectionTimeout()/60000);
        final String softwareVersion = configuration.getSoftwareVersion();
        // Null texts become empty strings so the text components never receive null.
        softwareVersionField.setText(softwareVersion != null ? softwareVersion : "");
        final String startupBanner = configuration.getStartupBanner();
        startupBannerArea.setText(startupBanner != null ? startupBanner : "");
        final String authBanner = configuration.getAuthBanner();
        authBannerArea.setText(authBanner != null ? authBanner : "");
        algorithmsPanel.setSelectedKexes(configuration.getSupportedKexes());
        algorithmsPanel.setSelectedCiphers(configuration.getSupportedCiphers());
        algorithmsPanel.setSelectedMacs(configuration.getSupportedMacs());
        algorithmsPanel.setSelectedCompressions(configuration.getSupportedCompressions());
        // A null size unchecks the box and sets the spinner to 64; 100000 bytes would show as 97,
        // because division truncates.
        receiveBufferCheck.setSelected(configuration.getReceiveBufferSize() != null);
        receiveBufferSpinner.setIntValue(configuration.getReceiveBufferSize() != null ? configuration.getReceiveBufferSize().intValue()/bufferUnit: 64);
        sendBufferCheck.setSelected(configuration.getSendBufferSize() != null);
        sendBufferSpinner.setIntValue(configuration.getSendBufferSize() != null ? configuration.getSendBufferSize().intValue()/bufferUnit : 64);
    }

    public boolean validateInput() {
        try {
            // Only the software version is required; strings[6] is passed with the field to
            // UIAssert.notEmpty.
            UIAssert.notEmpty(softwareVersionField, strings[6]);
        } catch (VerificationException e) {
            // Shows the message under the title strings[5], then moves focus to the component
            // named by the exception so the user can correct it.
            new Notification(context, strings[5], e.getMessage(), 0).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        // The display text comes from a string resource keyed by strings[10].
        return new StringResource(context, strings[10]).toString();
    }

    private SftpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // First searches the given array with a class criterion built from the class named by
        // strings[8].
        SftpConfiguration sftpConfiguration = (SftpConfiguration) new Finder(
            new ClassEqualityCriterion(configurationClass == null ? (configurationClass = loadClass(strings[8])) : configurationClass)).find(configurations);
        if (sftpConfiguration == null) {
            // Falls back to loading the configurations again and asking for the same class, which
            // the search above has already cached in configurationClass.
            sftpConfiguration = (SftpConfiguration) new ConfigurationLoadTask(context).load().findConfiguration(configurationClass == null ? (SftpConfigurationPanel.configurationClass = loadClass(strings[8])) : configurationClass);
        }
        if (sftpConfiguration == null) {
            // Neither source had a match, so this fails with message strings[9]; the constructor's
            // throws Throwable lets it propagate.
            throw new Exception(strings[9]);
        }
        return sftpConfiguration;
    }

    private void setLabelTexts() {
        // Each label or check box text is resolved through StringResource with a key from strings.
        softwareVersionLabel.setText(new StringResource(context, strings[12]).toString());
        startupBannerLabel.setText(new StringResource(context, strings[16]).toString());
        authBannerLabel.setText(new StringResource(context, strings[13]).toString());
        timeoutLabel.setText(new StringResource(context, strings[14]).toString());
        algorithmsLabel.setText(new StringResource(context, strings[14]).toString());
        receiveBufferCheck.setText(new StringResource(context, strings[11]).toString());
        receiveBufferLabel.setText(new StringResource(context, strings[15]).toString());
        sendBufferCheck.setText(new StringResource(context, strings[17]).toString());
        sendBufferLabel.setText(new StringResource(context, strings[18]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The settings panel scrolls inside the BorderLayout region named by strings[7].
        add(new JScrollPane(createSettingsPanel()), strings[7]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createSettingsPanel() {
        // MigLayout's second and third arguments are the column and row constraints, here
        // strings[3] and strings[2].
        JPanel mainPanel = new JPanel(new MigLayout("", strings[3], strings[2]));
        // Components go in label-then-control order. Each spinner shares a small panel with a
        // label beside it, and strings[4], strings[1] and strings[0] are the cell constraints for
        // the control side.
        mainPanel.add(timeoutLabel);
        mainPanel.add(UITools.createPanel(new JComponent[] {timeoutSpinner, algorithmsLabel}), strings[4]);
        mainPanel.add(sendBufferCheck);
        mainPanel.add(UITools.createPanel(new JComponent[] {sendBufferSpinner, sendBufferLabel}), strings[4]);
        mainPanel.add(receiveBufferCheck);
        mainPanel.add(UITools.createPanel(new JComponent[] {receiveBufferSpinner, receiveBufferLabel}), strings[4]);
        mainPanel.add(softwareVersionLabel);
        mainPanel.add(softwareVersionField, strings[1]);
        mainPanel.add(startupBannerLabel);
        mainPanel.add(new JScrollPane(startupBannerArea), strings[1]);
        mainPanel.add(authBannerLabel);
        mainPanel.add(new JScrollPane(authBannerArea), strings[1]);
        mainPanel.add(algorithmsPanel, strings[0]);
        return mainPanel;
    }
    
    static Class loadClass(String className) {
        try {
            // Turns ClassNotFoundException into NoClassDefFoundError with the cause kept, so the
            // lazy class lookups need no checked handling.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    // Prepares an encoded string constant for decoding
    private static char[] toXorChars(String s) {
        char[] keyChars = s.toCharArray();
        // A one-character string is XORed with 80 first; xorDecode's key '}' at index 0 then makes
        // the net change an XOR with 45.
        if (keyChars.length == 1) {
            keyChars[0] ^= 80;
        }
        return keyChars;
    }
    // XOR-decodes a string constant with a five-character key
    private static String xorDecode(char[] translated) {
        int size = translated.length;
        for (int i = 0; i < (size = size); i++) {
            // Rewrites the array in place with a key that cycles every five characters; the result
            // is then interned.
            translated[i] = (char) (translated[i] ^ (i % 5 == 0 ? '}' : i % 5 == 1 ? '1' : i % 5 == 2 ? '*' : i % 5 == 3 ? '`' : 'P'));
        }
        return new String(translated).intern();
    }
    
    /**
     * Cached on first lookup by findConfiguration and reused by its fallback search.
     */
    static Class configurationClass;
    /**
     * Decoded once at class load. Indexes 0 to 4 and 7 are layout constraints, 5 and 6 are
     * validation texts, 8 is the configuration class name, 9 is the not-found message, and 10 to
     * 18 are resource keys.
     */
    private static final String[] strings = {
    		xorDecode(toXorChars(
    				"")
    		), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		)), xorDecode(toXorChars(
    		""
    		))};
}
