/*
 * Settings panel that edits one HttpConfiguration: logo image, language property sets, auto-logout
 * and cancel timeouts, display flags, redirection URL and connection timeout. The constructor
 * takes the HttpConfiguration found in the given array, or else a default loaded through
 * ConfigurationLoadTask. It then builds, labels and lays out the widgets and copies the
 * configuration into them with populateFields. buildConfiguration works the other way, turning
 * widget state into a fresh object and multiplying spinner values by 60000 or 1000.
 * refreshConfiguration keeps that result so a later populateFields shows it. Static bridge methods
 * give other classes in the package access to private members.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

class HttpConfigurationPanel extends ContextPanel {

    /**
     * Fallback used when the given array holds no HttpConfiguration; it is fixed for the panel's
     * lifetime.
     */
    private final HttpConfiguration defaultConfiguration;
    /**
     * Source that populateFields reads from; refreshConfiguration replaces it.
     */
    private HttpConfiguration configuration;
    /**
     * Raw bytes of the logo currently shown, copied into every built configuration.
     */
    private byte[] logoBytes;
    private final JLabel logoLabel;
    private final JLabel logoPreview;
    private final JButton loadLogoButton;
    private final JLabel languagesLabel;
    private final JComboBox languageCombo;
    private final JButton editLanguageButton;
    private final JButton addLanguageButton;
    /**
     * Shows the properties of the language selected in languageCombo.
     */
    private final PropertiesTableModel languageTableModel;
    private final JTable languagesTable;
    private final JCheckBox autoLogoutCheckBox;
    /**
     * Range 1 to 60 in steps of 1; the value is multiplied by 60000 when a configuration is built.
     */
    private final IntegerSpinner autoLogoutMinutesSpinner;
    private final JLabel autoLogoutMinutesLabel;
    /**
     * Range 10 to 60 in steps of 10; the value is multiplied by 1000 when a configuration is
     * built.
     */
    private final IntegerSpinner cancelTimeoutSpinner;
    private final JLabel cancelTimeoutLabel;
    private final JCheckBox showButtonsShortcutsCheckBox;
    private final JCheckBox showLoginInfoCheckBox;
    private final JCheckBox showAccountLinkCheckBox;
    private final JCheckBox showTransferTypeCheckBox;
    private final JLabel redirectionUrlLabel;
    private final JTextField redirectionUrlField;
    private final JLabel connectionTimeoutLabel;
    /**
     * Range 1 to 1000; the value is multiplied by 1000 when a configuration is built.
     */
    private final IntegerSpinner connectionTimeoutSpinner;

    /**
     * Class object loaded by name from resourceKeys[3] on first need, then shared by all
     * instances.
     */
    static Class httpConfigurationClass;

    /**
     * Strings addressed by fixed index: [3] goes to loadClass, [10] and [11] to MigLayout, and the
     * others to StringResource or to add() constraints. The index ties each entry to its use.
     */
    private static final String[] resourceKeys = {decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    /**
     * Any Throwable from loading the default configuration or the class passes to the caller.
     */
    public HttpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);

        // The default must be loaded before findConfiguration runs, because that method falls back
        // to it.
        defaultConfiguration = (HttpConfiguration) new ConfigurationLoadTask(this.context)
                .load()
                .findConfiguration(httpConfigurationClass == null ? (httpConfigurationClass = loadClass(resourceKeys[3])) : httpConfigurationClass);

        // Rejects a null default, so the fallback in findConfiguration never yields null.
        Assert.notNull(defaultConfiguration);

        this.configuration = findConfiguration(configurations);

        languagesLabel = new JLabel();
        languageCombo = new JComboBox();
        languageCombo.setRenderer(new TaggedPropertiesCellRenderer(this.context));
        languageCombo.addItemListener(new ItemSelectionListener(this));
        editLanguageButton = new JButton(new CountRequest(this.context, languageCombo));
        // Stays disabled until populateLanguages finds at least one language.
        editLanguageButton.setEnabled(false);
        addLanguageButton = new JButton(new RunAction(this.context, this));
        languageTableModel = new PropertiesTableModel(this.context);
        languagesTable = new JTable(languageTableModel);
        logoLabel = new JLabel();
        logoPreview = new JLabel();
        loadLogoButton = new JButton(createLoadLogoAction());
        autoLogoutCheckBox = new JCheckBox();
        autoLogoutMinutesSpinner = new IntegerSpinner(1L, 60L, 1L);
        autoLogoutMinutesLabel = new JLabel();
        cancelTimeoutSpinner = new IntegerSpinner(10L, 60L, 10L);
        cancelTimeoutLabel = new JLabel();
        showButtonsShortcutsCheckBox = new JCheckBox();
        showLoginInfoCheckBox = new JCheckBox();
        showAccountLinkCheckBox = new JCheckBox();
        showTransferTypeCheckBox = new JCheckBox();
        redirectionUrlLabel = new JLabel();
        redirectionUrlField = new JTextField();
        connectionTimeoutLabel = new JLabel();
        connectionTimeoutSpinner = new IntegerSpinner(1L, 1000L);

        configureTable();

        setLabelTexts();
        layoutComponents();

        // This comes last because it writes into every widget created above.
        populateFields();
    }

    /**
     * Builds a new object from the widgets alone. Languages come from the combo model in its
     * current order, which populateLanguages sorted by tag.
     */
    public HttpConfiguration buildConfiguration() {
        HttpConfiguration httpConfiguration = new HttpConfiguration();

        httpConfiguration.setLogo(new ByteArrayShell(logoBytes));

        TaggedProperties[] taggedProperties = new TaggedProperties[languageCombo.getModel().getSize()];
        for (int i = 0; i < taggedProperties.length; i++) {
            taggedProperties[i] = (TaggedProperties) languageCombo.getModel().getElementAt(i);
        }
        httpConfiguration.setLanguages(taggedProperties);

        // Without the tick no AutoLogoutTimeout is set, whatever the spinners hold. With it, 5 in
        // the minutes spinner and 20 in the cancel spinner give 300000 and 20000.
        if (autoLogoutCheckBox.isSelected()) {
            AutoLogoutTimeout autoLogoutTimeout = new AutoLogoutTimeout(
                    autoLogoutMinutesSpinner.getLongValue() * 60 * 1000, cancelTimeoutSpinner.getLongValue() * 1000);
            httpConfiguration.setAutoLogoutTimeout(autoLogoutTimeout);
        }

        httpConfiguration.setShowButtonsShortcuts(showButtonsShortcutsCheckBox.isSelected());
        httpConfiguration.setShowLoginInfo(showLoginInfoCheckBox.isSelected());
        httpConfiguration.setShowAccountLink(showAccountLinkCheckBox.isSelected());

        httpConfiguration.setRedirectionUrl(redirectionUrlField.getText());
        // A spinner value of 30 is stored as 30000.
        httpConfiguration.setConnectionTimeout(connectionTimeoutSpinner.getLongValue() * 1000);

        httpConfiguration.setShowTransferType(showTransferTypeCheckBox.isSelected());

        return httpConfiguration;
    }

    /**
     * Snapshots the current widget state so that a later populateFields shows it instead of the
     * values loaded at construction.
     */
    public void refreshConfiguration() {
        configuration = buildConfiguration();
    }

    /**
     * Copies configuration into the widgets by dividing stored values by 60000 or 1000. Integer
     * division truncates, so an auto-logout value of 90000 shows as 1.
     */
    public void populateFields() {
        setLogo(configuration.getLogoBytes());

        populateLanguages(configuration);

        AutoLogoutTimeout autoLogoutTimeout = configuration.getAutoLogoutTimeout();
        boolean state = autoLogoutTimeout != null;
        if (state) {
            autoLogoutCheckBox.setSelected(true);
            autoLogoutMinutesSpinner.setLongValue(autoLogoutTimeout.getValue() / (60 * 1000));
            cancelTimeoutSpinner.setLongValue(autoLogoutTimeout.getCancelTimeout() / 1000);
        } else {
            // With no timeout, the spinners keep whatever values they already had.
            autoLogoutCheckBox.setSelected(false);
        }

        showButtonsShortcutsCheckBox.setSelected(configuration.getShowButtonsShortcuts());
        showLoginInfoCheckBox.setSelected(configuration.getShowLoginInfo());
        showAccountLinkCheckBox.setSelected(configuration.getShowAccountLink());
        redirectionUrlField.setText(configuration.getRedirectionUrl());
        connectionTimeoutSpinner.setLongValue(configuration.getConnectionTimeout() / 1000);

        showTransferTypeCheckBox.setSelected(configuration.getShowTransferType());
    }

    /**
     * The display text is the string resource at resourceKeys[12].
     */
    public String toString() {
        return new StringResource(context, resourceKeys[12]).toString();
    }

    /**
     * Finder with a ClassEqualityCriterion looks for an element whose class equals the loaded
     * HttpConfiguration class. A null result falls back to defaultConfiguration, which must
     * already be set.
     */
    private HttpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        ClassEqualityCriterion criterion = new ClassEqualityCriterion(
                httpConfigurationClass == null ? (httpConfigurationClass = loadClass(resourceKeys[3])) : httpConfigurationClass);
        HttpConfiguration httpConfiguration = (HttpConfiguration) new Finder(criterion).find(configurations);
        return httpConfiguration != null ? httpConfiguration : defaultConfiguration;
    }

    private void configureTable() {
        languagesTable.putClientProperty(resourceKeys[13], Boolean.TRUE);
        languagesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        languagesTable.setIntercellSpacing(new Dimension(0, 0));
        languagesTable.getTableHeader().setReorderingAllowed(false);
        // The table model must supply columns 0 and 1; preferred widths 5 and 15 set their
        // relative share.
        languagesTable.getColumnModel().getColumn(0).setMinWidth(5);
        languagesTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        languagesTable.getColumnModel().getColumn(1).setMinWidth(5);
        languagesTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private LoadDataAction createLoadLogoAction() {
        // Builds the logo button's action from a holder bound to this panel, an image file chooser
        // and a notification made from resource keys [2] and [0].
        LoadedDataHolder loadedDataHolder = new LoadedDataHolder(this);
        Notification notification = new Notification(context, resourceKeys[2], resourceKeys[0], 0);
        return new LoadDataAction(context, resourceKeys[1], loadedDataHolder, createFileChooser(), notification);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser(new StringResource(context, resourceKeys[14]).toString());
    }

    private void setLabelTexts() {
        languagesLabel.setText(new StringResource(context, resourceKeys[23]).toString());
        logoLabel.setText(new StringResource(context, resourceKeys[21]).toString());
        autoLogoutCheckBox.setText(new StringResource(context, resourceKeys[17]).toString());
        autoLogoutMinutesLabel.setText(new StringResource(context, resourceKeys[25]).toString());
        cancelTimeoutLabel.setText(new StringResource(context, resourceKeys[19]).toString());
        showButtonsShortcutsCheckBox.setText(new StringResource(context, resourceKeys[20]).toString());
        showLoginInfoCheckBox.setText(new StringResource(context, resourceKeys[15]).toString());
        showAccountLinkCheckBox.setText(new StringResource(context, resourceKeys[22]).toString());
        showTransferTypeCheckBox.setText(new StringResource(context, resourceKeys[24]).toString());
        redirectionUrlLabel.setText(new StringResource(context, resourceKeys[18]).toString());
        connectionTimeoutLabel.setText(new StringResource(context, resourceKeys[16]).toString());
    }

    private void layoutComponents() {
        // The controller receives the auto-logout box and the two spinners that depend on it.
        new EnablingController(autoLogoutCheckBox, autoLogoutMinutesSpinner, cancelTimeoutSpinner);
        // MigLayout places components in add() order, and the constraint strings decide spans and
        // wraps, so reordering these calls moves widgets.
        setLayout(new MigLayout("", resourceKeys[11], resourceKeys[10]));
        add(connectionTimeoutLabel);
        add(connectionTimeoutSpinner, resourceKeys[7]);
        add(logoLabel);
        JScrollPane logoPreviewScrollPane = new JScrollPane(logoPreview);
        logoPreviewScrollPane.setPreferredSize(new Dimension(150, 70));
        add(logoPreviewScrollPane);
        add(loadLogoButton, resourceKeys[7]);
        add(redirectionUrlLabel);
        add(redirectionUrlField, resourceKeys[5]);
        add(languagesLabel);
        add(languageCombo, resourceKeys[8]);
        add(editLanguageButton, resourceKeys[8]);
        add(addLanguageButton, resourceKeys[7]);
        add(new JScrollPane(languagesTable), resourceKeys[4]);
        add(showButtonsShortcutsCheckBox, resourceKeys[6]);
        add(showLoginInfoCheckBox, resourceKeys[6]);
        add(showAccountLinkCheckBox, resourceKeys[6]);
        add(showTransferTypeCheckBox, resourceKeys[6]);
        add(autoLogoutCheckBox, resourceKeys[9]);
        add(autoLogoutMinutesSpinner);
        add(autoLogoutMinutesLabel);
        add(cancelTimeoutSpinner);
        add(cancelTimeoutLabel, resourceKeys[7]);
    }

    private void populateLanguages(HttpConfiguration httpConfiguration) {
        // Clones before sorting so the configuration's own array keeps its order.
        TaggedProperties[] languages = httpConfiguration.getLanguages().clone();
        Arrays.sort(languages, new TaggedProperties.TagComparator());
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so the
        // table then shows the language with the lowest tag.
        languageCombo.setModel(new DefaultComboBoxModel(languages));
        refreshLanguageSelection();
        // Editing is possible only when at least one language exists.
        editLanguageButton.setEnabled(languageCombo.getModel().getSize() > 0);
    }

    private void refreshLanguageSelection() {
        TaggedProperties selectedProperties = (TaggedProperties) languageCombo.getSelectedItem();
        // The selection is null when the combo is empty, and the table then keeps its previous
        // contents.
        if (selectedProperties != null) {
            languageTableModel.loadProperties(selectedProperties);
        }
    }

    /**
     * Stores the bytes as well as showing them, since buildConfiguration reads logoBytes rather
     * than the preview.
     */
    private void setLogo(byte[] logoBytes) {
        logoPreview.setIcon(new ImageIcon(logoBytes));
        // Clears any text on the preview label so only the image shows.
        logoPreview.setText("");
        this.logoBytes = logoBytes;
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that carries it as cause,
     * so callers need no checked-exception handling.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Static bridges that give other classes in this package access to private members.
     */
    static void setLogoOf(HttpConfigurationPanel panel, byte[] logoBytes)
    {
        panel.setLogo( logoBytes);
    }

    static void refreshLanguageSelectionOf(HttpConfigurationPanel panel)
    {
        panel.refreshLanguageSelection();
    }

    static HttpConfiguration defaultConfigurationOf(HttpConfigurationPanel panel)
    {
        return panel.defaultConfiguration;
    }

    static void populateLanguagesOf(HttpConfigurationPanel panel, HttpConfiguration httpConfiguration)
    {
        panel.populateLanguages( httpConfiguration);
    }

    // Decodes a string constant with a five-character XOR key.
    private static String decodeString(char[] chars) {
        // The key comes from the index modulo 5, each char is XORed in place, and the interned
        // string is returned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-char input gets an extra XOR with the same value the fifth key slot uses.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 71);
        }
        return chars;
    }
}
