/*
 * Presents one named PGPSecretKeyRing as a details panel: a two-column, read-only table with five
 * label and value rows, placed in a tab titled with the key name. The constructor checks and
 * stores the name and ring, builds the rows, fetches an id through GetIdRequest, then configures
 * the table and adds the tab. The first row's value is the algorithm of the ring's public key,
 * found by getKeyAlgorithm. As a TreeItem and Identifiable, the panel reports the key name as its
 * text, a class-wide icon and that id; KeyRingManager keeps these panels in its secretKeyItems
 * list.
 */
package com.elrorio.inet.mft.management.client.gui.forms;

import com.elrorio.inet.mft.management.client.gui.AbstractDetailsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PublicKeyPanel
extends AbstractDetailsPanel
implements TreeItem, Identifiable {

	/**
	 * Shared by all instances and set once in the static initializer from a class resource.
	 */
	private static Icon icon;

	private final String keyName;
	private final PGPSecretKeyRing secretKeyRing;
	private final JTable table;
	private final String id;

	private static final String[] labels;

	public PublicKeyPanel(EventContext context, String keyName, PGPSecretKeyRing secretKeyRing) {
		super(context);
		Assert.notNull(keyName);
		this.keyName = keyName;
		Assert.notNull(secretKeyRing);
		this.secretKeyRing = secretKeyRing;
		// buildRows reads secretKeyRing, so the ring is assigned before the table is built.
		table = new JTable(buildRows(), new Object[] {new StringResource(this.context, labels[3]).toString(),
				new StringResource(this.context, labels[4]).toString()});
		// The id is fetched once per panel and kept for getId.
		id = new GetIdRequest(this.context).fire().getId().toString();
		// Both steps use the finished table, so they run after it is built.
		configureTable();
		addDetailTab();
	}

	public String getKeyName() {
		return keyName;
	}

	public PGPSecretKeyRing getSecretKeyRing() {
		return secretKeyRing;
	}

	public String getText() {
		return toString();
	}

	public Icon getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String toString() {
		return keyName;
	}

	private void configureTable() {
		// Column 1 holds the values and gets a tooltip renderer. Mode 0 is
		// ListSelectionModel.SINGLE_SELECTION, and disabling the table stops the user from editing
		// or selecting cells.
		table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
		table.getSelectionModel().setSelectionMode(0);
		table.getTableHeader().setReorderingAllowed(false);
		table.setCellSelectionEnabled(false);
		table.setEnabled(false);
	}

	private void addDetailTab() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), labels[5]);
		panel.setBorder(UITools.createRecommendedBorder());
		// Inherited tabbedPane gets one tab, titled with the key name.
		tabbedPane.addTab(toString(), panel);
	}

	private Object[][] buildRows() {
		// Row labels are localized through StringResource, while rows 1 to 4 all show the raw
		// labels[10] string as their value. Row 0 shows the key algorithm, or an empty string if
		// that lookup failed.
		Object[][] rows = new Object[5][2];
		rows[0][0] = new StringResource(context, labels[8]).toString();
		rows[0][1] = getKeyAlgorithm();
		rows[1][0] = new StringResource(context, labels[6]).toString();
		rows[1][1] = labels[10];
		rows[2][0] = new StringResource(context, labels[9]).toString();
		rows[2][1] = labels[10];
		rows[3][0] = new StringResource(context, labels[11]).toString();
		rows[3][1] = labels[10];
		rows[4][0] = new StringResource(context, labels[7]).toString();
		rows[4][1] = labels[10];
		return rows;
	}

	private String getKeyAlgorithm() {
		String keyAlgorithm = "";
		try {
			// Converts the ring's public key through getKey, with labels[2] as the provider
			// argument, and reads the algorithm name of the resulting key. Any exception is logged
			// as a warning and leaves the empty string, so construction still succeeds.
			keyAlgorithm = secretKeyRing.getPublicKey().getKey(labels[2]).getAlgorithm();
		} catch (Exception ex) {
			Logger.getLogger(labels[0]).log(Level.WARNING, labels[1], ex);
		}
		return keyAlgorithm;
	}

	static {
		// Twelve entries, and the instance code uses every index from 0 to 11.
		String[] strings = new String[12];
		strings[0] = decodeString(toXorChars(""));
		strings[1] = decodeString(toXorChars(""));
		strings[2] = decodeString(toXorChars(""));
		strings[3] = decodeString(toXorChars(""));
		strings[4] = decodeString(toXorChars(""));
		strings[5] = decodeString(toXorChars(""));
		strings[6] = decodeString(toXorChars(""));
		strings[7] = decodeString(toXorChars(""));
		strings[8] = decodeString(toXorChars(""));
		strings[9] = decodeString(toXorChars(""));
		strings[10] = decodeString(toXorChars(""));
		strings[11] = decodeString(toXorChars(""));
		labels = strings;
		// The icon resource is resolved relative to a class loaded by name; if that class is
		// missing, loadClass throws and initialization of this class fails.
		icon = new ImageIcon((loadClass(decodeString(toXorChars("")))).getResource(decodeString(toXorChars(""))), "");
	}

	private static Class loadClass(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
			// keeps the original cause, which a static initializer is allowed to throw.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Reverses the XOR masking applied to obfuscated string literals.
	private static char[] toXorChars(String string) {
		// Only a one-character input is changed here; longer input passes through unchanged.
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 13;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		// Each position i uses the mask of case i % 5, changing the array in place; for example,
		// index 6 uses case 1. Interning makes equal outputs one shared instance.
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 47;
					break;
				case 1:
					chars[i] ^= 32;
					break;
				case 2:
					chars[i] ^= 18;
					break;
				case 3:
					chars[i] ^= 54;
					break;
				default:
					chars[i] ^= 13;
					break;
			}
		}
		return new String(chars).intern();
	}
}
