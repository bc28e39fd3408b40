/*
 * Shows two drop-downs, one for the visual theme and one for the language, filled from the
 * appearance options of a ClassRegistry built on the panel's context. getSelection packs the
 * current choices into a ClientSettings, and setSelection selects the items that a ClientSettings
 * holds, so the pair round-trips a settings object.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.ClientSettings;

import com.elrorio.util.gui.tools.ThemeInfo;

import com.elrorio.inet.mft.management.client.ClassRegistry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.resources.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

final class ThemeSettingsPanel extends ContextPanel {

	private final JLabel lThemes = new JLabel();
	/**
	 * Each combo builds its own ClassRegistry during field initialization; its items are the
	 * ThemeInfo and Locale objects that getSelection casts back.
	 */
	private final JComboBox cThemes = new JComboBox<>(new ClassRegistry(context).getAppearanceOptions().getThemes());
	private final JLabel lLang = new JLabel();
	private final JComboBox cLang = new JComboBox<>(new ClassRegistry(context).getAppearanceOptions().getLocales());

	// Resource keys and layout constraints, stored masked and decoded on class load
	private static final String[] encodedStrings = {decode(prepare("")),
					decode(prepare("")),
					decode(prepare("")), decode(prepare("")), decode(prepare("")),
					decode(prepare(""))};

	public ThemeSettingsPanel(EventContext context) {
		super(context);
		initGUI();
		initLayout();
	}

	private void initGUI() {
		lLang.setText(new StringResource(context, encodedStrings[0]).toString());
		lThemes.setText(new StringResource(context, encodedStrings[1]).toString());
	}

	private void initLayout() {
		setLayout(new MigLayout("", encodedStrings[3], encodedStrings[5])); 

		add(lThemes);
		add(cThemes, encodedStrings[4]);
		add(lLang);
		add(cLang);
	}

	/**
	 * Neither combo is made editable, so the selected item is one of the listed objects or null,
	 * and the casts hold.
	 */
	public ClientSettings getSelection() {
		return new ClientSettings(
						(ThemeInfo) cThemes.getSelectedItem(),
						(Locale) cLang.getSelectedItem());
	}

	/**
	 * On a non-editable JComboBox, a value not in the list leaves the current selection unchanged.
	 */
	public void setSelection(ClientSettings settings) {
		cThemes.setSelectedItem(settings.getTheme());
		cLang.setSelectedItem(settings.getLocale());
	}

	public String toString() {
		return new StringResource(context, encodedStrings[2]).toString(); 
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x24;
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
					key = 127;
					break;
				case 1:
					key = 86;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 36;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
