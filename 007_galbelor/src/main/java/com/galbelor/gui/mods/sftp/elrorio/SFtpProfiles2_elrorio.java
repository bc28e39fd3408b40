/*
 * Edits named SSH connection profiles kept in one properties file. The editable combo box lists
 * profile names, taken from the values of keys that start with the profile prefix; choosing a name
 * makes load fill every field from that profile's keys. Save and Delete each reread the whole file
 * and change only the selected profile's keys and the last-profile key. They then write the file
 * back, refill the name list and notify the listener.
 */
package com.galbelor.gui.mods.sftp.elrorio;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.sftp.elrorio.SSH2Connect_elrorio;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.ftp.elrorio.ProfileChangeListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The SSH/SFTP profiles window: edits the profiles that SSH2Connect_elrorio reads, in
 * Paths.SSH_PROFILES_ELRORIO_FILEPATH (profile_NAME=NAME, NAME_host=..., passwords encoded with
 * PasswordEncDec). It opens itself; Save and Delete tell the listener to reload its profile list.
 */
public class SFtpProfiles2_elrorio extends JFrame
{
	private static final long serialVersionUID = 1L;
	private final ProfileChangeListener listener;
	/**
	 * Editable, so a new profile is made by typing a name that is not in the list and pressing
	 * Save.
	 */
	private final JComboBox profileBox = new JComboBox();
	/**
	 * The port and timeout fields start at 22 and 65, the same defaults load uses when a profile
	 * lacks those keys.
	 */
	private final JTextField host = new JTextField(20), port = new JTextField("22", 6), username = new JTextField(20),
			pvtKeyFile = new JTextField(20), fingerprint = new JTextField(20), timeout = new JTextField("65", 6),
			locDir = new JTextField(20), remDir = new JTextField(20);
	private final JPasswordField password = new JPasswordField(20), pvtKeyPassword = new JPasswordField(20);
	private final JCheckBox usePvtKey = new JCheckBox("Use private key");

	public SFtpProfiles2_elrorio(ProfileChangeListener listener)
	{
		this.listener = listener;
		setTitle("SSH/SFTP Profiles (ElroRio Library)");
		JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
		form.setBorder(new EmptyBorder(8, 8, 8, 8));
		profileBox.setEditable(true);
		addRow(form, "Profile", profileBox);
		addRow(form, "Host", host);
		addRow(form, "Port", port);
		addRow(form, "Username", username);
		addRow(form, "Password", password);
		addRow(form, "", usePvtKey);
		addRow(form, "Private key file", pvtKeyFile);
		addRow(form, "Private key password", pvtKeyPassword);
		addRow(form, "Host fingerprint", fingerprint);
		addRow(form, "Timeout (s)", timeout);
		addRow(form, "Local directory", locDir);
		addRow(form, "Remote directory", remDir);
		JPanel buttons = new JPanel();
		JButton save = new JButton("Save");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		JButton delete = new JButton("Delete");
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delete();
			}
		});
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(save);
		buttons.add(delete);
		buttons.add(close);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The selection listener is added only after the first fill, so building the list here
		// reaches load only through the explicit call below, which shows the preselected profile.
		loadNames();
		profileBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		load();
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private static void addRow(JPanel form, String label, java.awt.Component c)
	{
		form.add(new JLabel(label));
		form.add(c);
	}

	private void loadNames()
	{
		Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_ELRORIO_FILEPATH, null);
		ArrayList<String> names = new ArrayList<String>();
		Enumeration<?> e = props.propertyNames();
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			// Names come from the values, not the keys, so the list shows what save wrote under
			// profileKey plus the name; each profile appears once because its key is unique.
			if (key.startsWith(SSH2Connect_elrorio.profileKey)) names.add(props.getProperty(key));
		}
		Collections.sort(names);
		profileBox.removeAllItems();
		for (String name : names) profileBox.addItem(name);
		String last = props.getProperty(SSH2Connect_elrorio.lastProfileKey, "");
		// Reselects the profile saved most recently, so the window opens on it.
		if (last.length() > 0) profileBox.setSelectedItem(last);
	}

	private String selected()
	{
		Object item = profileBox.getSelectedItem();
		// An empty list has no selection, which gives ""; trimming keeps typed spaces out of the
		// property keys.
		return item == null ? "" : item.toString().trim();
	}

	/**
	 * Each key is the profile name followed by a field suffix; missing keys give empty fields,
	 * port 22, timeout 65 and an unticked private-key box, so a name with no stored keys shows a
	 * blank form with those defaults.
	 */
	private void load()
	{
		String p = selected();
		Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_ELRORIO_FILEPATH, null);
		host.setText(props.getProperty(p + SSH2Connect_elrorio.hostKey, ""));
		port.setText(props.getProperty(p + SSH2Connect_elrorio.portKey, "22"));
		username.setText(props.getProperty(p + SSH2Connect_elrorio.usernameKey, ""));
		password.setText(PasswordEncDec.decodePassword(props.getProperty(p + SSH2Connect_elrorio.passwordKey, "")));
		// Only the exact text "true" ticks the box, matching the Boolean.toString value that save
		// writes.
		usePvtKey.setSelected(props.getProperty(p + SSH2Connect_elrorio.usePvtKeyKey, "false").equals("true"));
		pvtKeyFile.setText(props.getProperty(p + SSH2Connect_elrorio.pvtFileKey, ""));
		pvtKeyPassword.setText(PasswordEncDec.decodePassword(props.getProperty(p + SSH2Connect_elrorio.pvtFilePasswordKey, "")));
		fingerprint.setText(props.getProperty(p + SSH2Connect_elrorio.hostFingerprintKey, ""));
		timeout.setText(props.getProperty(p + SSH2Connect_elrorio.timeoutKey, "65"));
		locDir.setText(props.getProperty(p + SSH2Connect_elrorio.locDirKey, ""));
		remDir.setText(props.getProperty(p + SSH2Connect_elrorio.remDirKey, ""));
	}

	private void save()
	{
		String p = selected();
		// A blank name writes nothing, leaving the file and the list unchanged.
		if (p.length() == 0) return;
		// The file is read afresh and only this profile's keys are set, so other profiles survive
		// the write. Keys this form does not edit, such as encoding or buffer sizes, survive it
		// too.
		Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_ELRORIO_FILEPATH, null);
		props.setProperty(SSH2Connect_elrorio.profileKey + p, p);
		props.setProperty(p + SSH2Connect_elrorio.hostKey, host.getText().trim());
		props.setProperty(p + SSH2Connect_elrorio.portKey, port.getText().trim());
		props.setProperty(p + SSH2Connect_elrorio.usernameKey, username.getText().trim());
		props.setProperty(p + SSH2Connect_elrorio.passwordKey, encode(new String(password.getPassword())));
		props.setProperty(p + SSH2Connect_elrorio.usePvtKeyKey, Boolean.toString(usePvtKey.isSelected()));
		props.setProperty(p + SSH2Connect_elrorio.pvtFileKey, pvtKeyFile.getText().trim());
		props.setProperty(p + SSH2Connect_elrorio.pvtFilePasswordKey, encode(new String(pvtKeyPassword.getPassword())));
		props.setProperty(p + SSH2Connect_elrorio.hostFingerprintKey, fingerprint.getText().trim());
		props.setProperty(p + SSH2Connect_elrorio.timeoutKey, timeout.getText().trim());
		props.setProperty(p + SSH2Connect_elrorio.locDirKey, locDir.getText().trim());
		props.setProperty(p + SSH2Connect_elrorio.remDirKey, remDir.getText().trim());
		// Recording the saved name makes loadNames, and the next opening of this window, select
		// it.
		props.setProperty(SSH2Connect_elrorio.lastProfileKey, p);
		UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_ELRORIO_FILEPATH, "Host_Data");
		// Refilling the names first adds a newly typed profile to the list before the listener
		// reloads its own copy.
		loadNames();
		listener.refreshProfilesList();
	}

	private static String encode(String password)
	{
		// An empty password is stored as an empty value rather than encrypted.
		return password.length() == 0 ? "" : PasswordEncDec.encryptPassword(password);
	}

	private void delete()
	{
		String p = selected();
		Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_ELRORIO_FILEPATH, null);
		props.remove(SSH2Connect_elrorio.profileKey + p);
		// Besides the form's own fields, the list covers keys this form never writes (second
		// authentication, encoding, buffer sizes, firewall), so those are removed with the profile
		// as well.
		for (String key : new String[] { SSH2Connect_elrorio.hostKey, SSH2Connect_elrorio.portKey,
				SSH2Connect_elrorio.usernameKey, SSH2Connect_elrorio.passwordKey, SSH2Connect_elrorio.usePvtKeyKey,
				SSH2Connect_elrorio.pvtFileKey, SSH2Connect_elrorio.pvtFilePasswordKey,
				SSH2Connect_elrorio.hostFingerprintKey, SSH2Connect_elrorio.timeoutKey, SSH2Connect_elrorio.locDirKey,
				SSH2Connect_elrorio.remDirKey, SSH2Connect_elrorio.secondAuthenticationKey, SSH2Connect_elrorio.encodingKey,
				SSH2Connect_elrorio.sendBufferSizeKey, SSH2Connect_elrorio.recieveBufferSizeKey, SSH2Connect_elrorio.firewallKey })
			props.remove(p + key);
		UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_ELRORIO_FILEPATH, "Host_Data");
		loadNames();
		listener.refreshProfilesList();
	}
}
