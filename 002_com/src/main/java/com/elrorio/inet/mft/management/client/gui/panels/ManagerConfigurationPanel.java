/*
 * Builds the form for the manager connection: host, port, password typed twice, a timeout in
 * minutes and a debug flag. The constructor sets the label texts from string resources and places
 * label and field pairs in a MigLayout grid. getConfiguration and setConfiguration convert between
 * the widgets and a ManagerConfiguration, changing the timeout between minutes and milliseconds.
 * isCorrect checks the form and, at the first failed check, shows a notification and focuses the
 * failing field.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.gui.tools.UIAssert;

import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.management.client.gui.ManagerConfigurationSet;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

class ManagerConfigurationPanel extends ContextPanel implements Verifiable {

	private final JLabel lHost = new MarkedLabel();
	/**
	 * getHostAddresses runs here as a field initializer, which Java executes after the superclass
	 * constructor returns.
	 */
	private final JComboBox cHost = new JComboBox<>(getHostAddresses());
	private final JLabel lPort = new JLabel();
	private final PortSpinner sPort = new PortSpinner(1, 65535);
	private final JLabel lPassword = new MarkedLabel();
	private final JPasswordField tPassword = new JPasswordField();
	private final JLabel lPasswordR = new MarkedLabel();
	private final JPasswordField tPasswordR = new JPasswordField();
	private final JLabel lTimeout = new JLabel();
	/**
	 * The timeout is in whole minutes; getConfiguration turns it into milliseconds.
	 */
	private final IntegerSpinner sTimeout = new IntegerSpinner(1L, 60L, 1L, 2L);
	private final JCheckBox cbUseSSL = new JCheckBox();
	private final JCheckBox cDebug = new JCheckBox();

	// Resource keys and layout constraints, stored masked and decoded on class load
	private static final String[] encodedStrings = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
					decode(prepare("")), decode(prepare("")), decode(prepare("")),
					decode(prepare("")),
					decode(prepare("")),
					decode(prepare("")),
					decode(prepare("")),
					decode(prepare("")),
					decode(prepare("")),
					decode(prepare("")),
					decode(prepare("")),
					decode(prepare("")), decode(prepare("")),
					decode(prepare("")), decode(prepare(""))};

	public ManagerConfigurationPanel(EventContext context) {
		super(context);
		// Editable so that a host missing from the listed addresses can be typed in.
		cHost.setEditable(true);
		initGUI();
		initLayout();
	}

	private void initGUI() {
		lHost.setText(new StringResource(context, encodedStrings[10]).toString());
		lPort.setText(new StringResource(context, encodedStrings[9]).toString());
		lPassword.setText(new StringResource(context, encodedStrings[14]).toString());
		lPasswordR.setText(new StringResource(context, encodedStrings[8]).toString());
		lTimeout.setText(new StringResource(context, encodedStrings[12]).toString());
		cbUseSSL.setText(new StringResource(context, encodedStrings[11]).toString());
		cDebug.setText(new StringResource(context, encodedStrings[13]).toString());
	}

	private void initLayout() {
		setLayout(new MigLayout("", encodedStrings[1], encodedStrings[4])); 

		add(lHost);
		add(cHost, encodedStrings[0]);
		add(lPort);
		add(sPort, encodedStrings[2]);
		add(lPassword);
		add(tPassword, encodedStrings[0]);
		add(lPasswordR);
		add(tPasswordR, encodedStrings[0]);
		add(lTimeout);
		add(sTimeout, encodedStrings[2]);
		add(cDebug, encodedStrings[3]); 
	}

	/**
	 * The repeat password field is only read by isCorrect. The timeout is widened to long before
	 * multiplying, so 2 minutes gives 2 * 60 * 1000 = 120000 ms.
	 */
	public ManagerConfiguration getConfiguration() {
		return new ManagerConfiguration(
						((Object) cHost.getSelectedItem()).toString(),
						sPort.getIntValue(),
						new String(tPassword.getPassword()),
						((long) sTimeout.getIntValue()) * 60L * 1000L,
						cDebug.isSelected());
	}

	/**
	 * A null configuration leaves the form as it is. Both password fields get the same value, so a
	 * loaded configuration passes the match check in isCorrect.
	 */
	public void setConfiguration(ManagerConfiguration managerConfiguration) {
		if (managerConfiguration == null) {
			return;
		}
		cHost.setSelectedItem(managerConfiguration.getHost());
		sPort.setIntValue(managerConfiguration.getPort());
		tPassword.setText(managerConfiguration.getPassword());
		tPasswordR.setText(managerConfiguration.getPassword());
		// Integer division turns milliseconds back into minutes: 120000 / 1000 / 60 = 2, and 90000
		// ms gives 1 because the remainder is dropped.
		sTimeout.setIntValue((int) (managerConfiguration.getConnectionTimeout() / 1000 / 60));
		cDebug.setSelected(managerConfiguration.getDebug());
	}

	/**
	 * The checks run in order and stop at the first VerificationException: non-blank host,
	 * non-empty password, then both password fields equal.
	 */
	public boolean isCorrect() {
		try {
			UIAssert.isTrue(((Object) cHost.getSelectedItem()).toString().trim().length() > 0, cHost, encodedStrings[6]);
			UIAssert.notEmpty(tPassword, encodedStrings[7]);
			UIAssert.isTrue(Arrays.equals(tPassword.getPassword(), tPasswordR.getPassword()), tPassword, encodedStrings[7]);
		} catch (VerificationException e) {
			new Notification(context, encodedStrings[5], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
		return true;
	}

	public String toString() {
		return new StringResource(context, encodedStrings[17]).toString(); 
	}

	/**
	 * A TreeSet sorts the addresses and drops any that appear on more than one interface; one
	 * fixed entry is added first. Anything thrown, an Error included, gives a one-entry fallback
	 * list instead.
	 */
	public String[] getHostAddresses() {
		try {
			NetworkInterfaceInfo[] interfaces = ManagerConfigurationSet.getInstance(context).getNetworkInterfaces();
			Set<String> result = new TreeSet<String>();

			result.add(encodedStrings[15]); 

			for (NetworkInterfaceInfo i : interfaces) {
				String[] address = i.getAddresses();
				result.addAll(Arrays.asList(address));
			}

			return (String[]) result.toArray(new String[result.size()]);

		} catch (Throwable e) {
			return new String[]{encodedStrings[16]}; 
		}
	}

	/**
	 * Changes the character only when the input is exactly one character long; any other input
	 * passes through unchanged.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x25;
		}
		return chars;
	}

	/**
	 * Each character is XORed with one of five keys chosen by its position modulo 5, so the keys
	 * repeat along the string; the result is interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 37;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
