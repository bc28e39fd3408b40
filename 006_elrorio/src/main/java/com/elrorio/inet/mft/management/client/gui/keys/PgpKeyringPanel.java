/*
 * Shows PGP public and secret key rings as detail panels under a single tree-navigation root, with
 * four action buttons beneath. Each ring goes through addPublicKeyRing or addSecretKeyRing, which
 * attach the panel to the tree and record it in the matching list; the constructor feeds these
 * from a ConfigurationValues. getEntries builds a new ConfigurationValues from the two lists, so
 * the lists, not the tree, decide what is returned. For that reason removeEntry drops a panel from
 * both the lists and the tree.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.ConfigurationValues;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.resources.StringResource;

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

/**
 * Displays PGP public and secret key rings in a navigation tree
 * with a row of key action buttons below it.
 */
public final class PgpKeyringPanel extends ContextPanel {

    /**
     * Instance initializer: it runs after the ContextPanel constructor and before this
     * constructor's body, so loadEntries can add children to it.
     */
    private final TreeNavigationPane navigationPane = new TreeNavigationPane(
            new KeyGroupItem(context, strings[3], ""));

    /**
     * Each list holds detail panels in the order they were added. A panel lands in only one list,
     * chosen by its type.
     */
    private final List publicKeyEntries = new ArrayList();
    private final List secretKeyEntries = new ArrayList();

    /**
     * Each Action receives this panel. The buttons follow field order, so their actions run in the
     * order ImportKeyAction, ExportKeyAction, GenerateKeyAction, CloseAction, whatever the field
     * names say.
     */
    private final Action addAction = new ImportKeyAction(context, this);
    private final Action removeAction = new ExportKeyAction(context, this);
    private final Action exportAction = new GenerateKeyAction(context, this);
    private final Action importAction = new CloseAction(context, this);

    private static final String[] strings = new String[]{
            decodeString(prepareChars("")), // 0
            decodeString(prepareChars("")), // 1
            decodeString(prepareChars("")), // 2
            decodeString(prepareChars("")), // 3
    };

    // << Properties >>
    public static int instanceCount;

    // Constructor -------------------------------------------------------

    public PgpKeyringPanel(final EventContext context, final ConfigurationValues configValues) {
        super(context);
        loadEntries(configValues);
        layoutComponents();
    }

    // Public ------------------------------------------------------------

    public boolean hasEntry(final String title) {
        // Scans public entries, then secret entries, comparing title with each panel's toString,
        // and returns true at the first match. A null title throws, because equals is called on
        // the panel's string.
        Iterator i = publicKeyEntries.iterator();
        while (i.hasNext()) {
            PublicKeyDetailsPanel d = (PublicKeyDetailsPanel) i.next();
            if(d.toString().equals(title)) {
                return true;
            }
        }
        i = secretKeyEntries.iterator();
        while (i.hasNext()) {
            SecretKeyDetailsPanel d = (SecretKeyDetailsPanel) i.next();
            if(d.toString().equals(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys each ring by the panel's getName, while hasEntry matches on toString.
     */
    public ConfigurationValues getEntries() {
        ConfigurationValues values = new ConfigurationValues();
        Iterator i = publicKeyEntries.iterator();
        while (i.hasNext()) {
            PublicKeyDetailsPanel pkd = (PublicKeyDetailsPanel) i.next();
            values.addPublicKeyRing(pkd.getName(), pkd.getKeyRing());
        }
        Iterator j = secretKeyEntries.iterator();
        while (j.hasNext()) {
            SecretKeyDetailsPanel skd = (SecretKeyDetailsPanel) j.next();
            values.addSecretKeyRing(skd.getName(), skd.getKeyRing());
        }
        return values;
    }

    /**
     * @return currently selected info panel
     */
    public JPanel getSelectedPanel() {
        // Casts the navigation pane's current selection. A null selection comes back as null.
        return (JPanel) navigationPane.getSelectedComponent();
    }

    /**
     * No duplicate-title check happens here; callers can call hasEntry first.
     */
    public void addPublicKeyRing(String title, PGPPublicKeyRing keyRing) {
        PublicKeyDetailsPanel keyPanel = new PublicKeyDetailsPanel(context, title, keyRing);
        navigationPane.addComponent(navigationPane.getRootComponent(), keyPanel);
        publicKeyEntries.add(keyPanel);
    }

    public void addSecretKeyRing(String title, PGPSecretKeyRing keyRing) {
        SecretKeyDetailsPanel keyPanel = new SecretKeyDetailsPanel(context, title, keyRing);
        navigationPane.addComponent(navigationPane.getRootComponent(), keyPanel);
        secretKeyEntries.add(keyPanel);
    }

    public void removeEntry(JPanel keyPanel) {
        // Calls remove on both lists because the panel sits in at most one; on the other list,
        // remove simply returns false.
        publicKeyEntries.remove(keyPanel);
        secretKeyEntries.remove(keyPanel);
        navigationPane.removeComponent(keyPanel);
    }
    // Overriden Public ---------------------------------------------------

    public String toString() {
        return new StringResource(context, strings[2]).toString();
    }

    // Private ------------------------------------------------------------

    private void loadEntries(ConfigurationValues configValues) {
        // Public rings load before secret rings, so they appear first in the tree and in
        // getEntries.
        for (Iterator i = configValues.publicKeyRings(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            addPublicKeyRing((String) entry.getKey(), (PGPPublicKeyRing) entry.getValue());
        }
        for (Iterator i = configValues.secretKeyRings(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            addSecretKeyRing((String) entry.getKey(), (PGPSecretKeyRing) entry.getValue());
        }
    }

    private void layoutComponents() {
        // Leaves a 12-pixel vertical gap between the tree and the button row.
        setLayout(new BorderLayout(0, 12));

        add(navigationPane, strings[0]);
        add(createButtonsPanel(), strings[1]);

        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonsPanel() {
        JButton[] buttons = new JButton[]{
                new JButton(addAction),
                new JButton(removeAction),
                new JButton(exportAction),
                new JButton(importAction),
        };
        // Button order here fixes the left-to-right order of the actions.
        return UITools.createButtonsPanel(buttons, 0);
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR with 0x1f, the key decodeString also
            // applies at index 4.
            chars[0] ^= (char) 0x1f;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5; for example, index 3
     * uses the '>' key. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i<len; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= (char) 'y';
                    break;
                case 1:
                    chars[i] ^= (char) 0x06;
                    break;
                case 2:
                    chars[i] ^= (char) 0x09;
                    break;
                case 3:
                    chars[i] ^= (char) '>';
                    break;
                case 4:
                    chars[i] ^= (char) 0x1f;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
