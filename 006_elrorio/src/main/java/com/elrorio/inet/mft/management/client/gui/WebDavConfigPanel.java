/*
 * Edits a WebDavConfiguration: a logo image, a list of language property sets, three checkboxes
 * and a redirection URL. The constructor picks the matching entry from the array it is given, or
 * else a default loaded through ConfigurationLoadTask. It then builds and lays out the widgets and
 * copies that configuration into them with populateFields. buildConfiguration goes the other way,
 * assembling a new WebDavConfiguration from the widgets, and refresh stores that result as the
 * current configuration. Package-level static accessors let other classes reach the logo, language
 * and default-configuration members.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;


import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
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

class WebDavConfigPanel
        extends ContextPanel {

    /**
     * Loaded once per panel while instance fields are initialized, after the superclass
     * constructor. It is the loaded entry whose class is named by strings[18]; the constructor
     * then requires it to be non-null.
     */
    private final WebDavConfiguration defaultConfiguration = (WebDavConfiguration) new ConfigurationLoadTask(this.context)
            .load().findConfiguration(classForName(strings[18]));
    /**
     * The configuration shown in the widgets; refresh replaces it and populateFields reads it.
     */
    private WebDavConfiguration configuration;
    /**
     * Raw logo bytes, assigned only by setLogo; buildConfiguration wraps these rather than reading
     * the preview label.
     */
    private byte[] logo;
    private final JLabel logoLabel;
    private final JLabel logoPreview;
    private final JButton loadLogoButton;
    private final JLabel languageLabel;
    private final JComboBox languageCombo;
    private final JButton addLanguageButton;
    private final JButton policyButton;
    private final PropertiesTableModel languageModel;
    private final JTable languagesTable;
    private final JCheckBox appletCheckbox;
    private final JCheckBox loginInfoCheckbox;
    private final JCheckBox accountLinkCheckbox;
    private final JLabel redirectionLabel;
    private final JTextField redirectionField;

    /**
     * Resource keys, layout constraints and class names decoded at class load; index 18 names the
     * configuration class and index 19 is the title key.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public WebDavConfigPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        // Fails before any widget is built if no default configuration was found.
        Assert.notNull(defaultConfiguration);
        configuration = findConfiguration(configurations);
        languageLabel = new JLabel();
        languageCombo = new JComboBox();
        languageCombo.setRenderer(new TaggedPropertiesCellRenderer(this.context));
        languageCombo.addItemListener(new CheckboxStateListener(this));
        addLanguageButton = new JButton(new CountRequest(this.context, languageCombo));
        // Starts disabled; setLanguages enables it once the combo holds at least one entry.
        addLanguageButton.setEnabled(false);
        policyButton = new JButton(new PolicyBuilder(this.context, this));
        languageModel = new PropertiesTableModel(this.context);
        languagesTable = new JTable(languageModel);
        logoLabel = new JLabel();
        logoPreview = new JLabel();
        loadLogoButton = new JButton(createLoadLogoAction());
        appletCheckbox = new JCheckBox();
        loginInfoCheckbox = new JCheckBox();
        accountLinkCheckbox = new JCheckBox();
        redirectionLabel = new JLabel();
        redirectionField = new JTextField();
        // The widgets exist before configureLanguagesTable, setLabels and layoutComponents touch
        // them. populateFields runs last, so values land in components that are already laid out.
        configureLanguagesTable();
        setLabels();
        layoutComponents();
        populateFields();
    }

    /**
     * The local variable shadows the field, so this method leaves panel state alone; refresh
     * stores the result. Languages are read back from the combo model in display order, which
     * setLanguages sorted by tag, and the logo bytes are wrapped as they stand.
     */
    public WebDavConfiguration buildConfiguration() {
    	int i = ControlFlags.flag;
        WebDavConfiguration configuration = new WebDavConfiguration();
        configuration.setLogo(new ByteArrayShell(logo));
        TaggedProperties[] tagged = new TaggedProperties[languageCombo.getModel().getSize()];
        int n = 0;
        while (n < tagged.length) {
            tagged[n] = (TaggedProperties) languageCombo.getModel().getElementAt(n);
            n++;
            if (i != 0)
            	break;
        }
        configuration.setLanguages(tagged);
        configuration.setAppletAllowed(appletCheckbox.isSelected());
        configuration.setShowLoginInfo(loginInfoCheckbox.isSelected());
        configuration.setShowAccountLink(accountLinkCheckbox.isSelected());
        configuration.setRedirectionUrl(redirectionField.getText());
        return configuration;
    }

    public void refresh() {
        configuration = buildConfiguration();
    }

    /**
     * Copies the current configuration into every widget. setLanguages also replaces the combo
     * model and reloads the table for the selected language.
     */
    public void populateFields() {
        setLogo(configuration.getLogoBytes());
        setLanguages(configuration);
        appletCheckbox.setSelected(configuration.getAppletAllowed());
        redirectionField.setText(configuration.getRedirectionUrl());
        loginInfoCheckbox.setSelected(configuration.getShowLoginInfo());
        accountLinkCheckbox.setSelected(configuration.getShowAccountLink());
    }

    public String toString() {
        return new StringResource(context, strings[19]).toString();
    }

    /**
     * Finder matches configurations against the class named in strings[18]. When none matches, the
     * panel edits the default loaded at construction, so editing starts from those values.
     */
    private WebDavConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        Finder finder = new Finder(new ClassEqualityCriterion(classForName(strings[18])));
        WebDavConfiguration found = (WebDavConfiguration) finder.find(configurations);
        if (found == null) {
            found = defaultConfiguration;
        }
        return found;
    }

    /**
     * Sets the client property keyed by strings[11] to TRUE. The width calls need at least two
     * columns. Column 1 prefers 15 and column 0 prefers 5, and both may shrink to 5.
     */
    private void configureLanguagesTable() {
        languagesTable.putClientProperty(strings[11], Boolean.TRUE);
        languagesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        languagesTable.setIntercellSpacing(new Dimension(0, 0));
        languagesTable.getTableHeader().setReorderingAllowed(false);
        languagesTable.getColumnModel().getColumn(0).setMinWidth(5);
        languagesTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        languagesTable.getColumnModel().getColumn(1).setMinWidth(5);
        languagesTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    /**
     * LoadDataAction pairs an image file chooser with a Notification and hands what it loads to a
     * LicenseRequestHandler built for this panel.
     */
    private LoadDataAction createLoadLogoAction() {
        LicenseRequestHandler receiver = new LicenseRequestHandler(this);
        Notification notification = new Notification(context, strings[0], strings[2], 0);
        return new LoadDataAction(context, strings[1], receiver, createFileChooser(), notification);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser(new StringResource(context, strings[3]).toString());
    }

    /**
     * Every visible label comes from a StringResource key, so the text follows the context's
     * resources.
     */
    private void setLabels() {
        languageLabel.setText(new StringResource(context, strings[17]).toString());
        logoLabel.setText(new StringResource(context, strings[12]).toString());
        appletCheckbox.setText(new StringResource(context, strings[13]).toString());
        loginInfoCheckbox.setText(new StringResource(context, strings[16]).toString());
        accountLinkCheckbox.setText(new StringResource(context, strings[14]).toString());
        redirectionLabel.setText(new StringResource(context, strings[15]).toString());
    }

    /**
     * MigLayout places components in the order they are added, using the column and row
     * constraints in strings[10] and strings[7], so moving an add call moves that widget on
     * screen. Several widgets share a constraint string, for example all three checkboxes use
     * strings[4].
     */
    private void layoutComponents() {
        setLayout(new MigLayout("", strings[10], strings[7]));
        add(logoLabel);
        JScrollPane scrollPane = new JScrollPane(logoPreview);
        scrollPane.setPreferredSize(new Dimension(150, 70));
        add(scrollPane);
        add(loadLogoButton, strings[5]);
        add(redirectionLabel);
        add(redirectionField, strings[9]);
        add(languageLabel);
        add(languageCombo, strings[6]);
        add(addLanguageButton, strings[6]);
        add(policyButton, strings[5]);
        add(new JScrollPane(languagesTable), strings[8]);
        add(appletCheckbox, strings[4]);
        add(loginInfoCheckbox, strings[4]);
        add(accountLinkCheckbox, strings[4]);
    }

    /**
     * Sorts a clone, so the configuration's own array keeps its order. A DefaultComboBoxModel
     * built from a non-empty array selects its first element, so refreshLanguageTable then loads
     * that language. With an empty array nothing is selected and the button is disabled. Any
     * Throwable is rethrown unchanged through rethrow.
     */
    private void setLanguages(WebDavConfiguration configuration) {
        try {
            TaggedProperties[] languages = configuration.getLanguages().clone();
            Arrays.sort(languages, new TaggedProperties.TagComparator());
            DefaultComboBoxModel model = new DefaultComboBoxModel(languages);
            languageCombo.setModel(model);
            refreshLanguageTable();
            addLanguageButton.setEnabled(languageCombo.getModel().getSize() > 0);
        } catch (Throwable e) {
        	throw rethrow(e);
        }
    }

    /**
     * With no selection, the table keeps whatever rows it showed before.
     */
    private void refreshLanguageTable() {
        TaggedProperties selection = (TaggedProperties) languageCombo.getSelectedItem();
        if (selection != null)
            languageModel.loadProperties(selection);
    }

    /**
     * Clears any label text so only the image shows, and keeps the bytes for buildConfiguration.
     */
    private void setLogo(byte[] logo) {
        logoPreview.setIcon(new ImageIcon(logo));
        logoPreview.setText("");
        this.logo = logo;
    }

    /**
     * T is inferred as an unchecked type at the call site and the cast is erased, so the original
     * throwable leaves unwrapped and needs no throws clause. Callers write throw rethrow(e) so the
     * compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T { throw (T) e; }
    /**
     * Turns a missing class into a NoClassDefFoundError with the original exception as its cause,
     * so field initializers need no checked-exception handling.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x) {
            throw (Error) new NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * Static accessors for package classes that hold a panel reference and need its private
     * members.
     */
    static void setLogo(WebDavConfigPanel panel, byte[] logo) {
        panel.setLogo(logo);
    }

    static void refreshLanguageTable(WebDavConfigPanel panel) {
        panel.refreshLanguageTable();
    }

    static WebDavConfiguration getDefaultConfiguration(WebDavConfigPanel panel) {
        return panel.defaultConfiguration;
    }

    static void setLanguages(WebDavConfigPanel panel, WebDavConfiguration configuration) {
        panel.setLanguages(configuration);
    }

    /**
     * One-char strings get 33 here and 30 in xorDecode, a net XOR of 63. toCharArray returns a
     * copy, so the in-place decode never touches the literal.
     */
    private static char[] toXorChars(String s) {
        char[] decode = s.toCharArray();
        // Strings shorter than two chars get their first char xored
        if ((decode.length == 1))
            decode[0] ^= 33;

        return decode;
    }

    /**
     * Keys cycle 30, 116, 95, 65, 33 by position modulo 5, so index 5 uses 30 again. The decoded
     * strings are interned.
     */
    private static String xorDecode(char[] s) {
        char[] decode = s;
        for (int n = decode.length, i = 0; n > i; i++) {
            switch (i % 5) {
                case 0:
                    decode[i] ^= 30;
                    break;
                case 1:
                    decode[i] ^= 116;
                    break;
                case 2:
                    decode[i] ^= 95;
                    break;
                case 3:
                    decode[i] ^= 65;
                    break;
                default:
                    decode[i] ^= 33;
                    break;
            }
        }
        return new String(decode).intern();
    }
}
