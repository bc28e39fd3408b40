/*
 * Builds the web server settings form. It has separate HTTP and HTTPS listeners, each with an
 * on/off box, an address and a port, plus the HTTPS certificate, an excluded-cipher list,
 * lost-password and HTTP-redirect options, and a default domain. The constructor takes the
 * certificate aliases and the excluded ciphers, creates every widget, then labels them and nests
 * them in MigLayout panels inside a scroll pane. getConfiguration and setConfiguration map between
 * the widgets and a WebConfiguration. isCorrect requires a default domain whenever the domain is
 * hidden.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.ListController;
import com.elrorio.util.gui.tools.UIAssert;

import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.management.client.gui.ManagerConfigurationSet;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebConfigurationPanel extends ContextPanel implements Verifiable {

	private final JCheckBox chbHttpEnabled;
	private final JComboBox cbHttpAddress;
	private final JLabel lHttpPort;
	private final PortSpinner sHttpPort;
	private final JCheckBox chbHttpsEnabled;
	private final JComboBox cbHttpsAddress;
	private final JLabel lHttpsPort;
	private final PortSpinner sHttpsPort;
	private final JLabel lCertificate;
	private final JComboBox cbHttpsCertificate;
	private final JLabel lCiphers;
	private final ListPanel pCiphers;
	private final JCheckBox chbLostPassword;
	private final JCheckBox chbRedirectHttp;
	private final JCheckBox chbDomainHidden;
	private final JLabel lDefaultDomain;
	private final JTextField tDefaultDomain;

	// Resource keys and layout constraints, stored masked and decoded on class load
	private static final String[] encodedStrings = {decode(prepare("")),
					decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
					decode(prepare("")), decode(prepare("")),
					decode(prepare("")), decode(prepare("")),
					decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
					decode(prepare("")), decode(prepare("")),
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
					decode(prepare(""))};

	/**
	 * Host addresses are read once, and both address combos start from that same list; keyAliases
	 * fills the certificate choice and excludedCiphers seeds the cipher list.
	 */
	public WebConfigurationPanel(EventContext context, String[] keyAliases, String[] excludedCiphers) {
		super(context);
		String[] hostAddresses = getHostAddresses();
		chbHttpEnabled = new JCheckBox();
		cbHttpAddress = new JComboBox<>(hostAddresses);
		cbHttpAddress.setEditable(true);
		lHttpPort = new JLabel();
		sHttpPort = new PortSpinner();
		chbHttpsEnabled = new JCheckBox();
		cbHttpsAddress = new JComboBox<>(hostAddresses);
		cbHttpsAddress.setEditable(true);
		lHttpsPort = new JLabel();
		sHttpsPort = new PortSpinner();
		lCertificate = new JLabel();
		cbHttpsCertificate = new JComboBox<>(keyAliases);
		// With no certificate alias, HTTPS has nothing to use, so its checkbox and the certificate
		// combo start disabled.
		if (keyAliases.length == 0) {
			chbHttpsEnabled.setEnabled(false);
			cbHttpsCertificate.setEnabled(false);
		}

		chbLostPassword = new JCheckBox();
		chbRedirectHttp = new JCheckBox();

		lCiphers = new JLabel();
		pCiphers = new ListPanel(context, excludedCiphers, false);
		// The ListController is created for its effect on the cipher list and is not kept in a
		// field.
		new ListController(pCiphers.getList(), context);

		chbDomainHidden = new JCheckBox();
		lDefaultDomain = new JLabel();
		tDefaultDomain = new JTextField();

		initGUI();
		initLayout();
	}

	/**
	 * With nothing selected in the certificate combo, as when keyAliases was empty, the alias
	 * becomes an empty string. The cipher list's unselected elements are stored as the excluded
	 * ciphers. The domain-hidden box is inverted, so ticking it stores the domain as not visible.
	 */
	public WebConfiguration getConfiguration() {
		return new WebConfiguration(
						chbHttpEnabled.isSelected(),
						((Object) cbHttpAddress.getSelectedItem()).toString(),
						sHttpPort.getIntValue(),
						chbHttpsEnabled.isSelected(),
						((Object) cbHttpsAddress.getSelectedItem()).toString(),
						sHttpsPort.getIntValue(),
						cbHttpsCertificate.getSelectedItem() != null ? cbHttpsCertificate.getSelectedItem().toString() : "",  
						pCiphers.getUnselectedElements(),
						chbLostPassword.isSelected(),
						chbRedirectHttp.isSelected(),
						!chbDomainHidden.isSelected(),
						tDefaultDomain.getText());
	}

	/**
	 * Each address combo and port spinner is enabled to match its listener's flag, and the
	 * listener checkbox is set after them.
	 */
	public void setConfiguration(WebConfiguration webConfiguration) {
		cbHttpAddress.setSelectedItem(webConfiguration.getHttpAddress());
		cbHttpAddress.setEnabled(webConfiguration.getHttpEnabled());
		sHttpPort.setIntValue(webConfiguration.getHttpPort());
		sHttpPort.setEnabled(webConfiguration.getHttpEnabled());
		chbHttpEnabled.setSelected(webConfiguration.getHttpEnabled());

		cbHttpsAddress.setSelectedItem(webConfiguration.getHttpsAddress());
		cbHttpsAddress.setEnabled(webConfiguration.getHttpsEnabled());
		sHttpsPort.setIntValue(webConfiguration.getHttpsPort());
		sHttpsPort.setEnabled(webConfiguration.getHttpsEnabled());
		chbHttpsEnabled.setSelected(webConfiguration.getHttpsEnabled());

		String keyAlias = webConfiguration.getKeyAlias();
		// A missing alias picks the first certificate when there is one; otherwise the stored
		// alias is selected as given.
		if (keyAlias == null && cbHttpsCertificate.getItemCount() > 0) {
			cbHttpsCertificate.setSelectedIndex(0);
		} else {
			cbHttpsCertificate.setSelectedItem(keyAlias);
		}
		cbHttpsCertificate.setEnabled(webConfiguration.getHttpsEnabled());

		pCiphers.setUnselectedElements(webConfiguration.getExcludedCiphers());
		chbLostPassword.setSelected(webConfiguration.getLostPasswordEnabled());
		chbRedirectHttp.setSelected(webConfiguration.getRedirectHttp());

		// The value is stored as "domain visible" but shown as "domain hidden", so it is inverted
		// here just as in getConfiguration.
		chbDomainHidden.setSelected(!webConfiguration.getDomainVisible());
		tDefaultDomain.setText(webConfiguration.getDefaultDomain());
	}

	/**
	 * The default domain is required only while the domain-hidden box is ticked; every other state
	 * passes. On failure, the message appears in a notification and the field asks for focus
	 * within its window.
	 */
	public boolean isCorrect() {
		try {
			if (chbDomainHidden.isSelected()) {
				UIAssert.notEmpty(tDefaultDomain, encodedStrings[24]);
			}
			return true;
		} catch (VerificationException e) {
			new Notification(context, encodedStrings[25], e.getMessage()).show();
			e.getComponent().requestFocusInWindow();
			return false;
		}
	}

	public String toString() {
		return new StringResource(context, encodedStrings[14]).toString(); 
	}

	private void initGUI() {
		chbHttpEnabled.setText(new StringResource(context, encodedStrings[19]).toString());
		lHttpPort.setText(new StringResource(context, encodedStrings[23]).toString());
		chbHttpsEnabled.setText(new StringResource(context, encodedStrings[22]).toString());
		lHttpsPort.setText(new StringResource(context, encodedStrings[23]).toString());
		lCertificate.setText(new StringResource(context, encodedStrings[17]).toString());
		lCiphers.setText(new StringResource(context, encodedStrings[18]).toString());
		chbLostPassword.setText(new StringResource(context, encodedStrings[16]).toString());
		chbRedirectHttp.setText(new StringResource(context, encodedStrings[15]).toString());
		chbDomainHidden.setText(new StringResource(context, encodedStrings[20]).toString());
		lDefaultDomain.setText(new StringResource(context, encodedStrings[21]).toString());
	}

	private void initLayout() {
		// Links each listener checkbox to the widgets of its group; the HTTPS group also includes
		// the certificate combo.
		new EnablingController(chbHttpEnabled, cbHttpAddress, sHttpPort);
		new EnablingController(chbHttpsEnabled, new JComponent[]{cbHttpsAddress, sHttpsPort, cbHttpsCertificate});

		sHttpPort.setColumns(3);
		sHttpsPort.setColumns(3);

		// The listener rows, the certificate and the redirect option go into an inner panel, which
		// pAll then holds above the ciphers and the remaining options.
		JPanel pAddresses = new JPanel(
						new MigLayout(encodedStrings[1], encodedStrings[6])); 
		pAddresses.add(chbHttpEnabled);
		pAddresses.add(cbHttpAddress, encodedStrings[11]); 
		pAddresses.add(lHttpPort);
		pAddresses.add(sHttpPort);
		pAddresses.add(chbHttpsEnabled);
		pAddresses.add(cbHttpsAddress, encodedStrings[11]);
		pAddresses.add(lHttpsPort);
		pAddresses.add(sHttpsPort);
		pAddresses.add(lCertificate, encodedStrings[0]); 
		pAddresses.add(cbHttpsCertificate, encodedStrings[8]); 
		pAddresses.add(chbRedirectHttp, encodedStrings[2]);

		JPanel pAll = new JPanel(
						new MigLayout(encodedStrings[9], encodedStrings[3])); 
		pAll.add(pAddresses, encodedStrings[11]);
		pAll.add(lCiphers);
		pAll.add(pCiphers, encodedStrings[10]);
		pAll.add(chbLostPassword);
		pAll.add(chbDomainHidden);
		pAll.add(lDefaultDomain, encodedStrings[7]);
		pAll.add(tDefaultDomain, encodedStrings[4]);
		// pAll sits in a borderless scroll pane that fills the panel, so the form can scroll when
		// the space is smaller than the form.
		setLayout(new BorderLayout(0, 0));
		JScrollPane scrollPane = new JScrollPane(pAll);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		add(scrollPane, encodedStrings[5]);
	}

	/**
	 * A TreeSet sorts the addresses and drops any that appear on more than one interface; one
	 * fixed entry is added first. Anything thrown gives a one-entry fallback list instead.
	 */
	public String[] getHostAddresses() {
		try {
			NetworkInterfaceInfo[] interfaces = ManagerConfigurationSet.getInstance(context).getNetworkInterfaces();
			Set<String> result = new TreeSet<String>();

			result.add(encodedStrings[13]); 

			for (NetworkInterfaceInfo i : interfaces) {
				String[] address = i.getAddresses();
				result.addAll(Arrays.asList(address));
			}

			return (String[]) result.toArray(new String[result.size()]);

		} catch (Throwable e) {
			return new String[]{encodedStrings[12]}; 
		}
	}

	/**
	 * Changes the character only when the input is exactly one character long; any other input
	 * passes through unchanged.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x71;
		}
		return chars;
	}

	/**
	 * Each character is XORed with one of five keys chosen by its position modulo 5; the result is
	 * interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 84;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 70;
					break;
				case 3:
					key = 66;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
