/*
 * Shows TaggedProperties items in a JList by their tag, substituting a localized default text when
 * the tag is empty; any other value is rendered as DefaultListCellRenderer renders it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TaggedPropertiesCellRenderer extends DefaultListCellRenderer {
	private static final String defaultTagKey;
	private final String defaultTag;

	public TaggedPropertiesCellRenderer(EventContext eventcontext) {
		// The default text is looked up once per renderer, not once per cell.
		defaultTag = (new StringResource(eventcontext, defaultTagKey)).toString();
	}

	public Component getListCellRendererComponent(JList jlist, Object obj, int i, boolean flag, boolean flag1) {
		// The superclass configures and returns this renderer, so the setIcon and setText calls
		// below change the returned component.
		Component component = super.getListCellRendererComponent(jlist, obj, i, flag, flag1);
		if (obj instanceof TaggedProperties) {
			String s = ((TaggedProperties) obj).getTag();
			// An empty tag would leave a blank row, so the default text is shown instead.
			if (s.equals("")) {
				s = defaultTag;
			}
			setIcon(null);
			setText(s);
		}
		return component;
	}

	private static char[] toChars(String s) {
		char ach[] = s.toCharArray();
		if (ach.length == 1)
			ach[0] = (char) (ach[0] ^ 0x6c);
		return ach;
	}

	// Restores a string encoded with a rolling XOR key
	private static String decode(char ach[]) {
		char ach1[] = ach;
		int i = ach1.length;
		for (int j = 0; j < i; j++) {
			char c = ach1[j];
			int k;
			switch (j % 5) {
			case 0:
				k = 71;
				break;

			case 1:
				k = 20;
				break;

			case 2:
				k = 56;
				break;

			case 3:
				k = 108;
				break;

			default:
				k = 108;
				break;
			}
			ach1[j] = (char) (c ^ k);
		}

		return (new String(ach1)).intern();
	}

	static {
		// Set at class load, before any renderer's constructor resolves it.
		defaultTagKey = decode(toChars(""));
	}
}
