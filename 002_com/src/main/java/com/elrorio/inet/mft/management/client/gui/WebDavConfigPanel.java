/*
 * Swing panel for editing a WebDAV configuration: a logo image, a redirection URL, three
 * checkboxes, and language property sets chosen in a combo box and shown in a table. The
 * constructor loads the server's default configuration, then takes the matching entry from the
 * given array or falls back to that default. It then builds and lays out the widgets and copies
 * the chosen configuration into them through loadConfiguration. buildConfiguration reads the
 * widgets back into a new object, and updateConfiguration stores it as the current one, so load
 * and update move data in opposite directions. Static accessors let other classes in the package
 * reach the default and several private helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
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

class WebDavConfigPanel extends ContextPanel {
	private final WebDavConfiguration defaultConfiguration;
	private WebDavConfiguration configuration;

	private byte[] logoBytes;
	private final JLabel logoTitleLabel;
	private final JLabel logoLabel;
	private final JButton loadLogoButton;

	private final JLabel languagesLabel;
	private final JComboBox languageCombo;
	private final JButton editLanguageButton;
	private final JButton actionButton;
	private final PropertiesTableModel languageModel;
	private final JTable languageTable;

	private final JCheckBox appletAllowedBox;
	private final JCheckBox showLoginInfoBox;
	private final JCheckBox showAccountLinkBox;
	private final JLabel redirectionLabel;
	private final JTextField redirectionField;

	public WebDavConfigPanel(EventContext eventContext, Configuration[] configurations)
			throws Throwable {
		super(eventContext);
		// The default comes from a ServiceDescriptorRequest; if none is found the Assert fails, so
		// the fallback in findConfiguration can never be null.
		defaultConfiguration = (WebDavConfiguration) new ServiceDescriptorRequest(
				context).loadConfigurations().findConfiguration(
				webDavConfigurationClass == null
						? (webDavConfigurationClass = classForName(strings[6]))
						: webDavConfigurationClass);
		Assert.notNull(defaultConfiguration);

		// Must follow the default's assignment, because findConfiguration falls back to
		// defaultConfiguration.
		configuration = findConfiguration(configurations);

		languagesLabel = new JLabel();
		languageCombo = new JComboBox();
		languageCombo.setRenderer(new TaggedPropertiesCellRenderer(context));
		languageCombo.addItemListener(new LanguageSelectionListener2(this));
		editLanguageButton = new JButton(
				new AddLanguageAction(context, languageCombo));
		// Stays disabled until populateLanguages finds at least one language.
		editLanguageButton.setEnabled(false);
		actionButton = new JButton(new WebDavPanelAction(context, this));
		languageModel = new PropertiesTableModel(context);
		languageTable = new JTable(languageModel);

		logoTitleLabel = new JLabel();
		logoLabel = new JLabel();
		loadLogoButton = new JButton(createLoadLogoAction());

		appletAllowedBox = new JCheckBox();
		showLoginInfoBox = new JCheckBox();
		showAccountLinkBox = new JCheckBox();
		redirectionLabel = new JLabel();
		redirectionField = new JTextField();

		// The order is required: the table and labels are set up before layout, and
		// loadConfiguration comes last because it fills widgets that must already exist.
		configureTable();
		setLabelTexts();
		layoutComponents();
		loadConfiguration();
	}

	public WebDavConfiguration buildConfiguration() {
		// mode is read once per build. When it is nonzero, the loop stores only the first language
		// and leaves the other slots null; for example, three languages give [first, null, null].
		int mode = GuiFlags.mode;
		WebDavConfiguration config = new WebDavConfiguration();
		// logoBytes holds exactly the bytes last passed to setLogo, so the logo is saved as
		// loaded, not re-encoded from the icon.
		config.setLogo(new ByteArrayShell(logoBytes));
		TaggedProperties[] langs = new TaggedProperties[languageCombo.getModel()
				.getSize()];

		for (int i = 0; i < langs.length; i++) {
			langs[i] = (TaggedProperties) languageCombo.getModel()
					.getElementAt(i);
			if (mode != 0) {
				break;
			}
		}

		config.setLanguages(langs);
		config.setAppletAllowed(appletAllowedBox.isSelected());
		config.setShowLoginInfo(showLoginInfoBox.isSelected());
		config.setShowAccountLink(showAccountLinkBox.isSelected());
		// The text is stored as typed, with no trimming or validation in this method.
		config.setRedirectionUrl(redirectionField.getText());

		return config;
	}

	/**
	 * Only the current configuration is replaced; defaultConfiguration is never changed by this
	 * panel.
	 */
	public void updateConfiguration() {
		configuration = buildConfiguration();
	}

	/**
	 * Overwrites every widget from configuration, so any edits not yet saved with
	 * updateConfiguration are lost.
	 */
	public void loadConfiguration() {
		setLogo(configuration.getLogoBytes());
		populateLanguages(configuration);
		appletAllowedBox.setSelected(configuration.getAppletAllowed());
		redirectionField.setText(configuration.getRedirectionUrl());
		showLoginInfoBox.setSelected(configuration.getShowLoginInfo());
		showAccountLinkBox.setSelected(configuration.getShowAccountLink());
	}

	public String toString() {
		return new StringResource(context, strings[7]).toString();
	}

	private WebDavConfiguration findConfiguration(
			Configuration[] configurations) throws Throwable {
		ObjectFinder finder = new ObjectFinder(new ClassEqualityCriterion(
				webDavConfigurationClass == null
						? (webDavConfigurationClass = classForName(strings[6]))
						: webDavConfigurationClass));
		WebDavConfiguration configuration = (WebDavConfiguration) finder
				.find(configurations);
		// When no entry in the array matches the resolved class, the default loaded in the
		// constructor is used.
		return configuration != null ? configuration : defaultConfiguration;
	}

	private void configureTable() {
		languageTable.putClientProperty(strings[19], Boolean.TRUE);
		languageTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		languageTable.setIntercellSpacing(new Dimension(0, 0));
		languageTable.getTableHeader().setReorderingAllowed(false);
		// Widths can be set right after construction because new JTable(model) creates the columns
		// from languageModel; indices 0 and 1 require at least two columns.
		languageTable.getColumnModel().getColumn(0).setMinWidth(5);
		languageTable.getColumnModel().getColumn(0).setPreferredWidth(5);
		languageTable.getColumnModel().getColumn(1).setMinWidth(5);
		languageTable.getColumnModel().getColumn(1).setPreferredWidth(15);
	}

	private LoadDataAction createLoadLogoAction() {
		// The handler gets this panel, and the action combines it with the file chooser and a
		// notification built from two decoded keys.
		LogoLoadHandler handler = new LogoLoadHandler(this);
		Notification target = new Notification(context, strings[15],
				strings[17], 0);

		return new LoadDataAction(context, strings[16], handler, createFileChooser(),
				target);
	}

	private JFileChooser createFileChooser() {
		// The chooser's title is resolved through the context's string resources.
		return new ImageFileChooser(new StringResource(context, strings[18])
				.toString());
	}

	private void setLabelTexts() {
		languagesLabel.setText(new StringResource(context, strings[4])
				.toString());
		logoTitleLabel.setText(new StringResource(context, strings[2])
				.toString());
		appletAllowedBox.setText(new StringResource(context, strings[1])
				.toString());
		showLoginInfoBox.setText(new StringResource(context, strings[0])
				.toString());
		showAccountLinkBox.setText(new StringResource(context, strings[3])
				.toString());
		redirectionLabel.setText(new StringResource(context, strings[5])
				.toString());
	}

	private void layoutComponents() {
		// Layout and component constraints come from the decoded table; each add below relies on
		// that order to place components in the grid.
		setLayout(new MigLayout("", strings[9], strings[12]));
		add(logoTitleLabel);
		JScrollPane scrollPane = new JScrollPane(logoLabel);
		// A fixed 150 by 70 preferred size keeps large logos from stretching the layout; the
		// scroll pane shows any overflow.
		scrollPane.setPreferredSize(new Dimension(150, 70));
		add(scrollPane);
		add(loadLogoButton, strings[14]);
		add(redirectionLabel);
		add(redirectionField, strings[8]);
		add(languagesLabel);
		add(languageCombo, strings[11]);
		add(editLanguageButton, strings[11]);
		add(actionButton, strings[14]);
		add(new JScrollPane(languageTable), strings[13]);
		add(appletAllowedBox, strings[10]);
		add(showLoginInfoBox, strings[10]);
		add(showAccountLinkBox, strings[10]);
	}

	/**
	 * Sorts a clone, so the configuration's own language array keeps its order. Because
	 * DefaultComboBoxModel selects the first element of a non-empty array, the table then shows
	 * the first tag by TagComparator order. Any throwable, checked or not, leaves through rethrow
	 * unchanged.
	 */
	private void populateLanguages(WebDavConfiguration configuration) {
		try {
			TaggedProperties[] langs = (TaggedProperties[]) configuration
					.getLanguages().clone();
			Arrays.sort(langs, new TaggedProperties.TagComparator());
			languageCombo.setModel(new DefaultComboBoxModel(langs));
			refreshLanguageTable();
			editLanguageButton.setEnabled(languageCombo.getModel().getSize() > 0);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * With an empty list the selection is null and the table keeps showing its previous
	 * properties.
	 */
	private void refreshLanguageTable() {
		TaggedProperties properties = (TaggedProperties) languageCombo
				.getSelectedItem();

		if (properties != null) {
			languageModel.setProperties(properties);
		}
	}

	private void setLogo(byte[] logoBytes) {
		// The icon is built directly from the raw bytes; the label text is cleared so that only
		// the image shows.
		ImageIcon image = new ImageIcon(logoBytes);
		logoLabel.setIcon(image);
		logoLabel.setText("");
		this.logoBytes = logoBytes;
	}

	private static final String[] strings = new String[]{
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
	};

	/**
	 * Only a one-char input is XORed with 12 before decoding.
	 */
	private static char[] prepare(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 12;
		}
		return chars;
	}

	// Reverses the XOR encoding of the string constants
	private static String decode(char[] code) {
		for (int l = code.length, i = 0; l > i; i++) {
			int cut = i % 5;
			int k = code[i];

			switch (cut) {
			case 0:
				k ^= 101;
				break;
			case 1:
				k ^= 101;
				break;
			case 2:
				k ^= 22;
				break;
			case 3:
				k ^= 20;
				break;
			default:
				k ^= 12;
				break;
			}

			code[i] = (char) k;
		}

		return new String(code).intern();
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError, with the ClassNotFoundException as its
	 * cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException unused) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(unused);
		}
	}

	/**
	 * Static bridges let other classes in the package read the default and call the private
	 * helpers on a given panel.
	 */
	static WebDavConfiguration getDefaultConfiguration(final WebDavConfigPanel inst) {
		return inst.defaultConfiguration;
	}

	static void setLogo(final WebDavConfigPanel inst, final byte[] logo) {
		inst.setLogo(logo);
	}

	static void refreshLanguageTable(final WebDavConfigPanel inst) {
		inst.refreshLanguageTable();
	}

	static void populateLanguages(final WebDavConfigPanel inst, final WebDavConfiguration config) {
		inst.populateLanguages(config);
	}

	// Throws any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the compiler lets checked throwables pass. The
		// RuntimeException return type lets callers write throw rethrow(t) to end a branch.
		throw (T) thrown;
	}

	/**
	 * Shared by all instances; the first lookup, in the constructor or in findConfiguration,
	 * resolves it, and later lookups reuse it.
	 */
	static Class webDavConfigurationClass;
}
