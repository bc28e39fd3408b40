/*
 * Shows a set of named PGP key rings as a tree of detail panels, with a row of four action buttons
 * below it, and converts between that tree and a KeyMaterialStore. The constructor reads every
 * public and secret ring from the given store through loadKeyRings. That method passes each entry
 * to addPublicKeyRing or addSecretKeyRing, which create a SecretKeyPanel or PublicKeyPanel, hang
 * it under the tree root and record it in the matching list. containsKeyRing searches those two
 * lists and getKeyRings copies them into a fresh store, so removeItem drops a panel from both
 * lists and from the tree to keep all three in step.
 */
package com.elrorio.inet.mft.management.client.gui.forms;

import com.elrorio.KeyMaterialStore;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public final class KeyRingManager extends ContextPanel {

	/**
	 * Tree whose root is a ServiceTreeItem; each panel added by this class becomes a direct child
	 * of that root.
	 */
	private final TreeNavigationPane keyTree;
	/**
	 * Holds SecretKeyPanel instances, each wrapping a PGPPublicKeyRing; addPublicKeyRing is the
	 * only method that adds to it, which is what the casts in containsKeyRing and getKeyRings rely
	 * on.
	 */
	private final List publicKeyItems;
	/**
	 * Holds PublicKeyPanel instances, each wrapping a PGPSecretKeyRing, added only by
	 * addSecretKeyRing.
	 */
	private final List secretKeyItems;

	/**
	 * Each of the four actions receives this manager when it is built, and createButtons binds
	 * each one to a button in field order.
	 */
	private final Action createAction;
	private final Action deleteAction;
	private final Action exportAction;
	private final Action refreshAction;

	public static boolean flag;

	private static final String[] labels;

	public KeyRingManager(EventContext context, KeyMaterialStore keyRings) {
		super(context);
		keyTree = new TreeNavigationPane(new ServiceTreeItem(this.context, labels[1], ""));
		publicKeyItems = new ArrayList();
		secretKeyItems = new ArrayList();
		createAction = new ImportKeyAction(this.context, this);
		deleteAction = new ExportKeyAction(this.context, this);
		exportAction = new GenerateKeyAction(this.context, this);
		refreshAction = new DeleteKeyAction(this.context, this);
		boolean savedFlag = flag;
		// Runs after the tree and both lists exist, because adding a ring writes to all three.
		loadKeyRings(keyRings);
		// Runs after the actions are created, because createButtons wraps each action in a button.
		layoutPanel();
		if (Event.flag) {
			flag = !savedFlag;
		}
	}

	/**
	 * Linear search by name: a panel's toString returns its key name, so this is true if any
	 * public-ring panel, or failing that any secret-ring panel, has exactly this name
	 * (case-sensitive equals). It is false when both lists are empty, and a null argument matches
	 * nothing because equals(null) is false.
	 */
	public boolean containsKeyRing(String keyRingName) {
		boolean savedFlag = flag;
		int i = 0;
		for (int n = publicKeyItems.size(); i < n; i++) {
			SecretKeyPanel panel = (SecretKeyPanel) publicKeyItems.get(i);
			if (panel.toString().equals(keyRingName)) {
				return true;
			}
			if (savedFlag) {
				break;
			}
		}
		int j = 0;
		for (int n = secretKeyItems.size(); j < n; j++) {
			PublicKeyPanel panel = (PublicKeyPanel) secretKeyItems.get(j);
			if (panel.toString().equals(keyRingName)) {
				return true;
			}
			if (savedFlag) {
				break;
			}
		}
		return false;
	}

	/**
	 * Builds a new store instead of returning the one given to the constructor, so it reflects
	 * every add and remove made since then; public rings go in first, then secret rings, each
	 * under its panel's key name.
	 */
	public KeyMaterialStore getKeyRings() {
		boolean savedFlag = flag;
		KeyMaterialStore keyRings = new KeyMaterialStore();
		int i = 0;
		for (int n = publicKeyItems.size(); i < n; i++) {
			SecretKeyPanel panel = (SecretKeyPanel) publicKeyItems.get(i);
			keyRings.addPublicKeyRing(panel.getKeyName(), panel.getPublicKeyRing());
			if (savedFlag) {
				break;
			}
		}
		int j = 0;
		for (int n = secretKeyItems.size(); j < n; j++) {
			PublicKeyPanel panel = (PublicKeyPanel) secretKeyItems.get(j);
			keyRings.addSecretKeyRing(panel.getKeyName(), panel.getSecretKeyRing());
			if (savedFlag) {
				break;
			}
		}
		return keyRings;
	}

	/**
	 * Casts the tree's current selection to JPanel; a null selection stays null through the cast.
	 */
	public JPanel getSelectedPanel() {
		return (JPanel) keyTree.getSelectedNode();
	}

	/**
	 * The alias becomes the panel's getText and toString value, and it is the name containsKeyRing
	 * matches; nothing here rejects an alias already in use, so a duplicate adds a second node.
	 */
	public void addPublicKeyRing(String alias, PGPPublicKeyRing publicKeyRing) {
		SecretKeyPanel panel = new SecretKeyPanel(context, alias, publicKeyRing);
		keyTree.addNode(keyTree.getRoot(), panel);
		publicKeyItems.add(panel);
	}

	/**
	 * Same steps as addPublicKeyRing, but for secret rings, using PublicKeyPanel and
	 * secretKeyItems.
	 */
	public void addSecretKeyRing(String alias, PGPSecretKeyRing secretKeyRing) {
		PublicKeyPanel panel = new PublicKeyPanel(context, alias, secretKeyRing);
		keyTree.addNode(keyTree.getRoot(), panel);
		secretKeyItems.add(panel);
	}

	/**
	 * Removes from both lists so the caller need not know the panel's kind; List.remove leaves a
	 * list unchanged when the item is not in it.
	 */
	public void removeItem(JPanel item) {
		publicKeyItems.remove(item);
		secretKeyItems.remove(item);
		keyTree.removeNode(item);
	}

	/**
	 * The text is resolved through StringResource on every call rather than cached.
	 */
	public String toString() {
		return new StringResource(context, labels[0]).toString();
	}

	/**
	 * Entry keys must be Strings and values the matching ring type, or the casts throw
	 * ClassCastException. Public rings are added to the tree before secret rings.
	 */
	private void loadKeyRings(KeyMaterialStore keyRings) {
		boolean savedFlag = flag;
		Iterator iterator = keyRings.publicKeyRingIterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			addPublicKeyRing((String) entry.getKey(), (PGPPublicKeyRing) entry.getValue());
			if (savedFlag) {
				break;
			}
		}
		iterator = keyRings.secretKeyRingIterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			addSecretKeyRing((String) entry.getKey(), (PGPSecretKeyRing) entry.getValue());
			if (savedFlag) {
				break;
			}
		}
	}

	private void layoutPanel() {
		// Horizontal gap 0 and vertical gap 12 between the layout regions.
		setLayout(new BorderLayout(0, 12));
		add(keyTree, labels[3]);
		add(createButtons(), labels[2]);
		setBorder(UITools.createRecommendedBorder());
	}

	/**
	 * Buttons follow the order createAction, deleteAction, exportAction, refreshAction; each
	 * JButton takes its text and behaviour from its Action.
	 */
	private JPanel createButtons() {
		return UITools.createButtonsPanel(new JButton[] {
			new JButton(createAction),
			new JButton(deleteAction),
			new JButton(exportAction),
			new JButton(refreshAction)
		}, 0);
	}

	static {
		// Built once when the class loads; every labels[n] use in this class indexes this
		// four-entry array.
		String[] strings = new String[4];
		strings[0] = xorDecode(xorChars(""));
		strings[1] = xorDecode(xorChars(""));
		strings[2] = xorDecode(xorChars(""));
		strings[3] = xorDecode(xorChars(""));
		labels = strings;
	}

	// Reverses the XOR masking applied to obfuscated string literals.
	private static char[] xorChars(String string) {
		// Only a one-character input is changed here; longer input goes on unchanged, in a fresh
		// array from toCharArray.
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 92;
		}
		return chars;
	}

	/**
	 * Applies one of five masks chosen by position modulo 5 and changes the array in place; for
	 * example, index 7 gives 7 % 5 = 2 and uses the case 2 mask. The result is interned, so equal
	 * outputs share one String instance.
	 */
	private static String xorDecode(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 54;
					break;
				case 1:
					chars[i] ^= 112;
					break;
				case 2:
					chars[i] ^= 95;
					break;
				case 3:
					chars[i] ^= 25;
					break;
				default:
					chars[i] ^= 92;
					break;
			}
		}
		return new String(chars).intern();
	}
}
