/*
 * A Swing panel that lists key pairs from a KeyPairMap as CertificateNode entries in a tree, with
 * a row of buttons for actions on them. The entries list mirrors the nodes added under the tree
 * root: addEntry and removeEntry update both, hasAlias and getKeyPairs read only the list, and
 * getSelectedEntry reads only the tree. Each action is given this panel; ImportCertificateAction,
 * for example, reads the selection from it. getKeyPairs builds a new map on every call, so later
 * additions or removals do not appear in a map already returned.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.ToolButton;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class KeyPairPanel extends JPanel {

    private static final String toStringKey = decodeString(xorChars(""));
    private final EventContext context;
    private final EventContext commonContext;
    private final TreeNavigationPane tree;
    /**
     * CertificateNode objects in insertion order, kept in step with the tree by addEntry and
     * removeEntry.
     */
    private final List entries;
    /**
     * Set by the constructor as follows: addAction is an ImportKeyPairAction, editAction an
     * ImportCertificateAction, removeAction an ExportKeyPairAction, exportAction a
     * GenerateKeyPairAction and viewAction a RemoveKeyPairAction.
     */
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;
    private final Action exportAction;
    private final Action viewAction;
    /**
     * A ToolButton built from both contexts and this panel, not from an Action.
     */
    private final JButton importButton;
    private static final String labels[];

    /**
     * The actions and the tool button are created before layoutComponents, because
     * createButtonPanel wraps these fields in buttons; built later, those fields would still be
     * null there.
     */
    public KeyPairPanel(EventContext context, KeyPairMap keyPairs) {
        Assert.notNull(context);
        this.context = context;
        // Used only by the ToolButton.
        commonContext = new CommonEventContext(this.context);
        tree = new TreeNavigationPane(new KeyRingNode(context));
        entries = new ArrayList();
        addAction = new ImportKeyPairAction(this.context, this);
        editAction = new ImportCertificateAction(this.context, this);
        removeAction = new ExportKeyPairAction(this.context, this);
        exportAction = new GenerateKeyPairAction(this.context, this);
        viewAction = new RemoveKeyPairAction(this.context, this);
        importButton = new ToolButton(this.context, commonContext, this);
        loadKeyPairs(keyPairs);
        layoutComponents();
    }

    /**
     * Visits the entries in insertion order and stores each record under the node's current alias.
     */
    public KeyPairMap getKeyPairs() {
        KeyPairMap keyPairs = new KeyPairMap();
        int i = 0;

        for (int l = entries.size(); i < l; i++) {
            CertificateNode node = (CertificateNode) entries.get(i);
            keyPairs.set(node.getAlias(), node.getKeyPairRecord());
        }

        return keyPairs;
    }

    /**
     * A linear, case-sensitive match against the alias of each listed node. Duplicate checks
     * before addEntry are up to the caller.
     */
    public boolean hasAlias(String alias) {
        int i = 0;

        for (int l = entries.size(); i < l; i++) {
            CertificateNode node = (CertificateNode) entries.get(i);
            if (node.getAlias().equals(alias)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when nothing is selected or when the selected component is not a
     * CertificateNode.
     */
    public CertificateNode getSelectedEntry() {
        JComponent component = (JComponent) tree.getSelectedComponent();
        JComponent jcomponent1;
        if (component instanceof CertificateNode) {
            jcomponent1 = component;
        } else {
            jcomponent1 = null;
        }
        return (CertificateNode) jcomponent1;
    }

    /**
     * Always attaches the node directly under the tree root.
     */
    public void addEntry(CertificateNode node) {
        tree.addComponent(tree.getRootComponent(), node);
        entries.add(node);
    }

    public void removeEntry(CertificateNode node) {
        entries.remove(node);
        tree.removeComponent(node);
    }

    /**
     * Returns a localized text for toStringKey instead of the default object description.
     */
    public String toString() {
        return (new StringResource(context, toStringKey)).toString();
    }

    /**
     * Aliases are added in the order getAliases returns them, and that order sets the initial
     * order of both the list and the tree.
     */
    private void loadKeyPairs(KeyPairMap keyPairs) {
        String aliases[] = keyPairs.getAliases();
        int i = 0;

        for (int l = aliases.length; i < l; i++) {
            String alias = aliases[i];
            KeyPairRecord record = keyPairs.get(alias);
            addEntry(new CertificateNode(context, alias, record));
        }

    }

    private void layoutComponents() {
        // A 12-pixel vertical gap separates the tree from the button row; labels[0] and labels[1]
        // are the layout constraints used for the two.
        setLayout(new BorderLayout(0, 12));
        add(tree, labels[0]);
        add(createButtonPanel(), labels[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * The local names do not match the actions the buttons carry: viewButton holds removeAction
     * and removeButton holds viewAction. All six buttons get the same margin and width, then are
     * added in two groups: first GenerateKeyPairAction, ImportCertificateAction and the tool
     * button, then ImportKeyPairAction, ExportKeyPairAction and RemoveKeyPairAction.
     */
    private JPanel createButtonPanel() {
        JButton addButton = new JButton(addAction);
        JButton editButton = new JButton(editAction);
        JButton viewButton = new JButton(removeAction);
        JButton detailsButton = new JButton(exportAction);
        JButton removeButton = new JButton(viewAction);
        JButton buttons[] = {
                addButton, editButton, viewButton, detailsButton, importButton, removeButton
        };
        UITools.setRecommendedMargin(buttons);
        UITools.makeSameWidth(buttons);
        StandardPanel buttonPanel = new StandardPanel();
        buttonPanel.addButtons(new JButton[]{detailsButton, editButton, importButton});
        buttonPanel.addButtons(new JButton[]{addButton, viewButton, removeButton});
        // The left-aligned FlowLayout wrapper with no gaps keeps the button block at its preferred
        // size, instead of letting the border layout stretch it across the panel.
        JPanel panel = new JPanel(new FlowLayout(0, 0, 0));
        panel.add(buttonPanel);
        return panel;
    }

    /**
     * Only a one-character input is changed, by a fixed XOR, before decodeString applies its own
     * key.
     */
    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        char ac[] = chars;
        // The key cycles by position: index 4 uses 70, and index 9 uses 70 again, because 9 % 5 =
        // 4.
        for (int idx = 0; ac.length > idx; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 70;
                    break;
            }
            ac[idx] = (char) (ac[idx] ^ key);
        }

        return new String(ac).intern();
    }

    public static int breakFlag = 0;

    static {
        // This block runs during class initialization, before any instance exists, so
        // layoutComponents can read labels even though the block sits at the end of the class.
        String as[] = new String[2];
        as[0] = decodeString(xorChars(""));
        as[1] = decodeString(xorChars(""));
        labels = as;
    }
}
