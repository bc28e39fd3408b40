/*
 * Edits the HTTP settings: logo image, languages, auto-logout timeout, display toggles,
 * redirection URL and connection timeout. The constructor picks the HttpConfiguration from the
 * given array by class, falling back to a default loaded through ServiceDescriptorRequest. It then
 * creates the Swing components, sets their localized texts, lays them out with MigLayout and
 * copies the chosen configuration into them with populateFields. buildConfiguration works the
 * other way, building a new HttpConfiguration from the widget state, and updateConfiguration
 * stores that so a later populateFields shows it again. Times appear in minutes or seconds on
 * screen but are stored in milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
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

import net.miginfocom.swing.MigLayout;

class HttpConfigurationPanel extends ContextPanel {

    /**
     * Initialized after the superclass constructor has set this.context, which the request needs,
     * but before the constructor body; each panel therefore issues its own loadConfigurations
     * call.
     */
    private final HttpConfiguration defaultConfiguration = (HttpConfiguration) new ServiceDescriptorRequest(this.context).loadConfigurations().findConfiguration(configurationClass == null ? (configurationClass = loadClass(texts[25])) : configurationClass);
    /**
     * The configuration that populateFields reads from; set by findConfiguration and replaced by
     * updateConfiguration.
     */
    private HttpConfiguration configuration;

    /**
     * Raw image bytes as last passed to setLogo, kept so buildConfiguration stores exactly those
     * bytes.
     */
    private byte[] logoBytes;
    private final JLabel logoTitleLabel;
    private final JLabel logoImageLabel;
    private final JButton logoLoadButton;
    private final JLabel languagesLabel;
    private final JComboBox languageCombo;
    private final JButton editLanguageButton;
    private final JButton removeLanguageButton;
    private final PropertiesTableModel languageTableModel;
    private final JTable languageTable;
    private final JCheckBox autoLogoutCheckBox;
    private final IntegerSpinner autoLogoutMinutesSpinner;
    private final JLabel autoLogoutMinutesLabel;
    private final IntegerSpinner autoLogoutSecondsSpinner;
    private final JLabel autoLogoutSecondsLabel;
    private final JCheckBox showShortcutsCheckBox;
    private final JCheckBox showLoginInfoCheckBox;
    private final JCheckBox showAccountLinkCheckBox;
    private final JCheckBox showTransferTypeCheckBox;
    private final JLabel redirectionLabel;
    private final JTextField redirectionUrlField;
    private final JLabel connectionTimeoutLabel;
    private final IntegerSpinner connectionTimeoutSpinner;

    /**
     * Cache for the configuration class, shared by the field initializer and findConfiguration and
     * filled on first use.
     */
    static Class configurationClass;
    /**
     * Resource keys, MigLayout constraint strings and a class name; each index has one fixed role,
     * e.g. texts[25] is the class name given to loadClass and texts[24] the title key used by
     * toString.
     */
    private static final String[] texts = {decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public HttpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        // Fails at once if no default configuration was loaded, because findConfiguration falls
        // back to it.
        Assert.notNull(this.defaultConfiguration);

        // Chosen before any component exists; the fields only receive its values when
        // populateFields runs at the end.
        this.configuration = this.findConfiguration(configurations);

        this.languagesLabel = new JLabel();
        this.languageCombo = new JComboBox();
        this.languageCombo.setRenderer(new TaggedPropertiesCellRenderer(this.context));
        this.languageCombo.addItemListener(new LanguageSelectionListener(this));

        this.editLanguageButton = new JButton(new AddLanguageAction(this.context, this.languageCombo));
        // Starts disabled; populateLanguages enables it only when the combo holds at least one
        // language.
        this.editLanguageButton.setEnabled(false);
        this.removeLanguageButton = new JButton(new RefreshAction2(this.context, this));
        this.languageTableModel = new PropertiesTableModel(this.context);
        this.languageTable = new JTable(this.languageTableModel);
        this.logoTitleLabel = new JLabel();
        this.logoImageLabel = new JLabel();
        this.logoLoadButton = new JButton(this.createLogoLoadAction());
        this.autoLogoutCheckBox = new JCheckBox();
        this.autoLogoutMinutesSpinner = new IntegerSpinner(1L, 60L, 1L);
        this.autoLogoutMinutesLabel = new JLabel();
        this.autoLogoutSecondsSpinner = new IntegerSpinner(10L, 60L, 10L);
        this.autoLogoutSecondsLabel = new JLabel();
        this.showShortcutsCheckBox = new JCheckBox();
        this.showLoginInfoCheckBox = new JCheckBox();
        this.showAccountLinkCheckBox = new JCheckBox();
        this.showTransferTypeCheckBox = new JCheckBox();
        this.redirectionLabel = new JLabel();
        this.redirectionUrlField = new JTextField();

        this.connectionTimeoutLabel = new JLabel();
        this.connectionTimeoutSpinner = new IntegerSpinner(1L, 1000L);


        // populateFields must run last because it writes into every component created above;
        // configureTable relies on the table already having its model's columns.
        this.configureTable();
        this.setLabelTexts();
        this.layoutComponents();

        this.populateFields();
    }

    public HttpConfiguration buildConfiguration() {
        // A fresh object is filled rather than this.configuration being edited, so any setting
        // this panel does not cover keeps whatever a new HttpConfiguration holds.
        HttpConfiguration configuration = new HttpConfiguration();

        configuration.setLogo(new ByteArrayShell(this.logoBytes));

        // Languages are read from the combo model in display order, which populateLanguages sorted
        // by tag.
        TaggedProperties[] languages = new TaggedProperties[this.languageCombo.getModel().getSize()];

        for (int i = 0; i < languages.length; i++) {
            languages[i] = ((TaggedProperties) this.languageCombo.getModel().getElementAt(i));
        }

        configuration.setLanguages(languages);

        if (this.autoLogoutCheckBox.isSelected()) {
            // When the box is unchecked no timeout is set on the new object; when checked, 5
            // minutes and 30 seconds become 300000 ms and 30000 ms.
            configuration.setAutoLogoutTimeout(new AutoLogoutTimeout(this.autoLogoutMinutesSpinner.getLongValue() * 60000L, this.autoLogoutSecondsSpinner.getLongValue() * 1000L));
        }

        configuration.setShowButtonsShortcuts(this.showShortcutsCheckBox.isSelected());
        configuration.setShowLoginInfo(this.showLoginInfoCheckBox.isSelected());
        configuration.setShowAccountLink(this.showAccountLinkCheckBox.isSelected());
        configuration.setRedirectionUrl(this.redirectionUrlField.getText());
        // Seconds to milliseconds, e.g. 45 in the spinner is stored as 45000.
        configuration.setConnectionTimeout(this.connectionTimeoutSpinner.getLongValue() * 1000L);
        configuration.setShowTransferType(this.showTransferTypeCheckBox.isSelected());

        return configuration;
    }

    public void updateConfiguration() {
        this.configuration = this.buildConfiguration();
    }

    /**
     * Copies this.configuration into the widgets, converting milliseconds back to the units shown.
     */
    public void populateFields() {
        this.setLogo(this.configuration.getLogoBytes());
        this.populateLanguages(this.configuration);

        AutoLogoutTimeout autoLogoutTimeout = this.configuration.getAutoLogoutTimeout();

        // A null timeout means auto-logout is off; the spinners then keep whatever values they
        // already showed.
        if (autoLogoutTimeout != null) {
            this.autoLogoutCheckBox.setSelected(true);
            // Integer division drops remainders, e.g. a value of 90000 ms shows as 1 minute, so
            // building again would store 60000.
            this.autoLogoutMinutesSpinner.setLongValue(autoLogoutTimeout.getValue() / 60000L);
            this.autoLogoutSecondsSpinner.setLongValue(autoLogoutTimeout.getCancelTimeout() / 1000L);
        } else {
            this.autoLogoutCheckBox.setSelected(false);
        }

        this.showShortcutsCheckBox.setSelected(this.configuration.getShowButtonsShortcuts());
        this.showLoginInfoCheckBox.setSelected(this.configuration.getShowLoginInfo());
        this.showAccountLinkCheckBox.setSelected(this.configuration.getShowAccountLink());
        this.redirectionUrlField.setText(this.configuration.getRedirectionUrl());
        // Also truncates, e.g. 45500 ms shows as 45 seconds and is rebuilt as 45000 ms.
        this.connectionTimeoutSpinner.setLongValue(this.configuration.getConnectionTimeout() / 1000L);
        this.showTransferTypeCheckBox.setSelected(this.configuration.getShowTransferType());
    }

    /**
     * Returns the localized title under key texts[24], so any code that shows this panel through
     * toString displays that text.
     */
    public String toString() {
        return (new StringResource(this.context, texts[24])).toString();
    }

    private HttpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // The search class is the same cached class as the default configuration's.
        HttpConfiguration configuration = (HttpConfiguration) (new ObjectFinder(new ClassEqualityCriterion(
                configurationClass == null ? (configurationClass = loadClass(texts[25])) : configurationClass
        ))).find(configurations);

        // When find yields null, the default loaded during construction is used instead, so this
        // method never returns null after the constructor's assertion has passed.
        if (configuration == null) {
            configuration = this.defaultConfiguration;
        }

        return configuration;
    }

    private void configureTable() {
        this.languageTable.putClientProperty(texts[9], Boolean.TRUE);
        // 0 is ListSelectionModel.SINGLE_SELECTION, so at most one row can be selected.
        this.languageTable.getSelectionModel().setSelectionMode(0);
        this.languageTable.setIntercellSpacing(new Dimension(0, 0));
        this.languageTable.getTableHeader().setReorderingAllowed(false);
        // Columns 0 and 1 must exist in the PropertiesTableModel; preferred widths of 5 and 15 set
        // an initial 1:3 split between them.
        this.languageTable.getColumnModel().getColumn(0).setMinWidth(5);
        this.languageTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        this.languageTable.getColumnModel().getColumn(1).setMinWidth(5);
        this.languageTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private LoadDataAction createLogoLoadAction() {
        // The listener receives the loaded bytes for this panel; the notification and chooser are
        // built here so each panel gets its own.
        LogoLoadListener logoLoadListener = new LogoLoadListener(this);
        Notification notification = new Notification(this.context, texts[11], texts[10], 0);
        return new LoadDataAction(this.context, texts[12], logoLoadListener, this.createFileChooser(), notification);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser((new StringResource(this.context, texts[0])).toString());
    }

    private void setLabelTexts() {
        this.languagesLabel.setText((new StringResource(this.context, texts[20])).toString());
        this.logoTitleLabel.setText((new StringResource(this.context, texts[15])).toString());
        this.autoLogoutCheckBox.setText((new StringResource(this.context, texts[18])).toString());
        this.autoLogoutMinutesLabel.setText((new StringResource(this.context, texts[19])).toString());
        this.autoLogoutSecondsLabel.setText((new StringResource(this.context, texts[16])).toString());
        this.showShortcutsCheckBox.setText((new StringResource(this.context, texts[17])).toString());
        this.showLoginInfoCheckBox.setText((new StringResource(this.context, texts[23])).toString());
        this.showAccountLinkCheckBox.setText((new StringResource(this.context, texts[22])).toString());
        this.showTransferTypeCheckBox.setText((new StringResource(this.context, texts[21])).toString());
        this.redirectionLabel.setText((new StringResource(this.context, texts[14])).toString());
        this.connectionTimeoutLabel.setText((new StringResource(this.context, texts[13])).toString());
    }

    private void layoutComponents() {
        // Ties the enabled state of both auto-logout spinners to the checkbox; the controller is
        // created only for that effect and is not stored.
        new EnablingController(this.autoLogoutCheckBox, HttpConfigurationPanel.this.autoLogoutMinutesSpinner, HttpConfigurationPanel.this.autoLogoutSecondsSpinner);
        // Layout, column and row constraints come from an empty string, texts[7] and texts[3]; the
        // components are then added in display order, several of them with constraint strings from
        // texts.
        this.setLayout(new MigLayout(
                "", texts[7], texts[3]
        ));
        this.add(this.connectionTimeoutLabel);
        this.add(this.connectionTimeoutSpinner, texts[5]);
        this.add(this.logoTitleLabel);
        JScrollPane logoScrollPane = new JScrollPane(this.logoImageLabel);
        // A fixed preferred size of 150 by 70 stops a large logo from enlarging the panel; the
        // scroll pane lets the rest be viewed.
        logoScrollPane.setPreferredSize(new Dimension(150, 70));
        this.add(logoScrollPane);
        this.add(this.logoLoadButton, texts[5]);

        this.add(this.redirectionLabel);
        this.add(this.redirectionUrlField, texts[2]);

        this.add(this.languagesLabel);
        this.add(this.languageCombo, texts[4]);
        this.add(this.editLanguageButton, texts[4]);
        this.add(this.removeLanguageButton, texts[5]);
        this.add(new JScrollPane(this.languageTable), texts[8]);
        this.add(this.showShortcutsCheckBox, texts[1]);
        this.add(this.showLoginInfoCheckBox, texts[1]);
        this.add(this.showAccountLinkCheckBox, texts[1]);
        this.add(this.showTransferTypeCheckBox, texts[1]);
        this.add(this.autoLogoutCheckBox, texts[6]);
        this.add(this.autoLogoutMinutesSpinner);
        this.add(this.autoLogoutMinutesLabel);
        this.add(this.autoLogoutSecondsSpinner);
        this.add(this.autoLogoutSecondsLabel, texts[5]);
    }

    private void populateLanguages(HttpConfiguration configuration) {
        // The array is cloned before sorting, so the configuration's own array keeps its order; a
        // null languages array would throw NullPointerException here.
        TaggedProperties[] languages = configuration.getLanguages().clone();
        Arrays.sort(languages, new TaggedProperties.TagComparator());
        // A DefaultComboBoxModel built from a non-empty array selects its first item, which
        // refreshLanguageTable then shows in the table.
        DefaultComboBoxModel model = new DefaultComboBoxModel((TaggedProperties[]) languages);

        this.languageCombo.setModel(model);
        this.refreshLanguageTable();
        this.editLanguageButton.setEnabled(this.languageCombo.getModel().getSize() > 0);
    }

    private void refreshLanguageTable() {
        // With an empty combo the selection is null, and the table keeps the properties it showed
        // before.
        TaggedProperties taggedProperties = (TaggedProperties) this.languageCombo.getSelectedItem();

        if (taggedProperties != null) {
            this.languageTableModel.setProperties(taggedProperties);
        }
    }

    private void setLogo(byte[] bytes) {
        this.logoImageLabel.setIcon(new ImageIcon(bytes));
        // The text is cleared so the label shows only the image.
        this.logoImageLabel.setText("");

        // Stored after the icon is built, so buildConfiguration returns these same bytes.
        this.logoBytes = bytes;
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as its
     * cause, so field initializers can call it.
     */
    static Class loadClass(String cn) {
        try {
            return Class.forName(cn);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * A single-character input is XORed with 0xc first; other lengths are returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the embedded strings.
    private static String decodeString(char[] chars) {
        // The key depends on the index modulo 5, e.g. index 6 uses 16.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
