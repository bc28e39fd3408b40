/*
 * Represents one service as a tree node with an icon shared by all instances, a localized title
 * and an id of its own.
 */
package com.elrorio.inet.mft.management.client.gui.forms;

import com.elrorio.inet.mft.management.client.gui.AbstractTreeNode;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ServiceTreeItem extends AbstractTreeNode implements TreeItem, Identifiable {

	static Class classRef;

	/**
	 * Built once when the class loads: classRef caches the class found by loadClass, and the image
	 * is loaded as a resource relative to that class.
	 */
	private static final Icon icon = new ImageIcon((classRef == null ? (classRef = loadClass(charsToString(stringToChars("")))) : classRef).getResource(charsToString(stringToChars(""))), "");
	private static final String titleKey = charsToString(stringToChars(""));

	/**
	 * Runs after super(context, id) has set context. getId returns this fired id, not the id
	 * passed to the constructor.
	 */
	private final String id = new GetIdRequest(context).fire().getId().toString();

	public ServiceTreeItem(EventContext context, String id, String title) {
		super(context, id);
		putProperty(titleKey, new StringResource(this.context, title).toString());
		refresh();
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

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Rethrows as an unchecked error and keeps the cause, so the static icon initializer
			// can call this method.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] stringToChars(String str) {
		char[] value = str.toCharArray();
		if (value.length == 1) {
			value[0] = (char) (value[0] ^ 68);
		}
		return value;
	}

	// Decodes an obfuscated string constant with a repeating five-character key.
	private static String charsToString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= "#2\u0013\rD".charAt(i % 5);
		}
		return new String(chars).intern();
	}

} // end of class
