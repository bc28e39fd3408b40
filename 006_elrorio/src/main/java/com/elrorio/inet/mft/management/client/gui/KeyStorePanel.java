/*
 * Swing panel that shows a key store's certificates and public keys as entries in a
 * TreeNavigationPane, with four action buttons below it. The constructor wraps the aliases of the
 * given CertificateMap and PublicKeyMap in CertificateDetailsPanel and PublicKeyTab entries, and
 * keeps two lists in step with the tree. The actions call back into the panel to read the
 * selection, add or remove entries and check aliases. toCertificateMap and toPublicKeyMap rebuild
 * new maps from the current entries. The actions are created before loadEntries and
 * layoutComponents run, so they receive the panel while it is still being built.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class KeyStorePanel extends JPanel {

    private final EventContext context;
    /**
     * Key types exposed through getTypes; the caller's array is stored as passed.
     */
    private final String[] types;
    private final TreeNavigationPane tree;
    /**
     * Certificate entries that mirror part of the tree's children; the add and remove methods
     * update the list and the tree together.
     */
    private final List certificateEntries;
    /**
     * Public key entries, kept in step with the tree the same way as the certificate list.
     */
    private final List publicKeyEntries;
    private final Action createAction;
    private final Action exportAction;
    private final Action importAction;
    private final Action removeAction;
    public static int loopFlag;
    /**
     * BorderLayout constraint keys for the tree and for the button panel, set in the static block.
     */
    private static final String[] labels;
    private static final String title;

    public KeyStorePanel(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, String[] types) {
        Assert.notNull(context);
        this.context = context;

        Assert.notNull(types);
        this.types = types;

        tree = new TreeNavigationPane(new IdentifiableTreeItem(this.context));
        certificateEntries = new ArrayList();
        publicKeyEntries = new ArrayList();
        createAction = new ImportCertificateAction(this.context, this);
        exportAction = new ExportKeyAction(this.context, this);
        importAction = new KeyPairExportAction(this.context, this);
        removeAction = new DeleteConfirmAction(this.context, this);
        loadEntries(certificateMap, publicKeyMap);
        layoutComponents();
    }

    public String[] getTypes() {
        return types;
    }

    /**
     * Compares s with entries' toString, certificates first and then public keys, returning true
     * on the first match; a null s matches nothing because String.equals(null) is false.
     */
    public boolean containsAlias(String s) {
        int i = KeyStorePanel.loopFlag;
        int j = 0;
        for (int k = certificateEntries.size(); j < k; j++) {
            if (((CertificateDetailsPanel) certificateEntries.get(j)).toString().equals(s))
                return true;
            if (i != 0)
                break;
        }

        j = 0;
        for (int l = publicKeyEntries.size(); j < l; j++) {
            if (((PublicKeyTab) publicKeyEntries.get(j)).toString().equals(s))
                return true;
            if (i != 0) {
                break;
            }
        }

        return false;
    }

    /**
     * Builds a new map from the entries' labels and records, so additions and removals in the
     * panel show up in the result.
     */
    public CertificateMap toCertificateMap() {
        int i = KeyStorePanel.loopFlag;
        CertificateMap certificatemap = new CertificateMap();
        int j = 0;
        for (int k = certificateEntries.size(); j < k; j++) {
            CertificateDetailsPanel certificatedetailspanel = (CertificateDetailsPanel) certificateEntries.get(j);
            certificatemap.set(certificatedetailspanel.getLabel(), certificatedetailspanel.getRecord());
            if (i != 0)
                break;
        }

        return certificatemap;
    }

    /**
     * Public key counterpart of toCertificateMap, built from labels and key records.
     */
    public PublicKeyMap toPublicKeyMap() {
        int i = KeyStorePanel.loopFlag;
        PublicKeyMap publickeymap = new PublicKeyMap();
        int j = 0;
        for (int k = publicKeyEntries.size(); j < k; j++) {
            PublicKeyTab publickeytab = (PublicKeyTab) publicKeyEntries.get(j);
            publickeymap.set(publickeytab.getLabel(), publickeytab.getKeyRecord());
            if (i != 0)
                break;
        }

        return publickeymap;
    }

    /**
     * Returns null when nothing is selected or when the selected component is not a NameProvider;
     * instanceof is false for null.
     */
    public NameProvider getSelectedEntry() {
        JComponent jcomponent = (JComponent) tree.getSelectedComponent();
        return (jcomponent instanceof NameProvider) ? (NameProvider) jcomponent : null;
    }

    /**
     * New entries go directly under the root, and the list append keeps toCertificateMap in step
     * with the tree.
     */
    public void addCertificateEntry(CertificateDetailsPanel certificatedetailspanel) {
        tree.addComponent(tree.getRootComponent(), certificatedetailspanel);
        certificateEntries.add(certificatedetailspanel);
    }

    /**
     * Public keys are also attached under the root and recorded in their own list.
     */
    public void addPublicKeyEntry(PublicKeyTab publickeytab) {
        tree.addComponent(tree.getRootComponent(), publickeytab);
        publicKeyEntries.add(publickeytab);
    }

    /**
     * Removes from both lists, so callers need not know the entry's kind; removing from the list
     * that lacks it changes nothing. The provider must be a JComponent for the cast.
     */
    public void removeEntry(NameProvider nameprovider) {
        certificateEntries.remove(nameprovider);
        publicKeyEntries.remove(nameprovider);
        tree.removeComponent((JComponent) nameprovider);
    }

    public String toString() {
        // The title key is resolved against the context on each call.
        return new StringResource(context, title).toString();
    }

    /**
     * Adds certificates first and then public keys, in the order the maps return their aliases.
     * Each entry goes through the add methods, so the tree and the lists stay aligned.
     */
    private void loadEntries(CertificateMap certificateMap, PublicKeyMap publicKeyMap) {
        int i = KeyStorePanel.loopFlag;
        String[] as = certificateMap.getAliases();
        int j = 0;
        do {
            if (j >= as.length)
                break;
            String s = as[j];
            CertificateRecord certificaterecord = certificateMap.get(s);
            addCertificateEntry(new CertificateDetailsPanel(context, s, certificaterecord));
            if (i != 0)
                break;
            j++;

        } while (true);
        as = publicKeyMap.getAliases();
        j = 0;
        do {
            if (j >= as.length)
                break;
            String s1 = as[j];
            PublicKeyRecord publickeyrecord = publicKeyMap.get(s1);
            addPublicKeyEntry(new PublicKeyTab(context, s1, publickeyrecord));
            if (i != 0)
                break;
            j++;

        } while (true);
    }

    private void layoutComponents() {
        // The second argument is a 12-pixel vertical gap between the tree and the buttons; labels
        // supply the constraints for where each one is placed.
        setLayout(new BorderLayout(0, 12));
        add(tree, labels[1]);
        add(createButtonPanel(), labels[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        // Each button is built from an Action, so it takes that action's text and follows its
        // enabled state.
        JButton abutton[] = new JButton[4];
        abutton[0] = new JButton(createAction);
        abutton[1] = new JButton(exportAction);
        abutton[2] = new JButton(importAction);
        abutton[3] = new JButton(removeAction);
        return UITools.createButtonsPanel(abutton, 0);
    }

    /**
     * XORs the character only for one-character input; other input is returned unchanged.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'q';
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-value rolling key.
    private static String xorDecode(char[] c) {
        // Characters are XORed in place with a key that repeats every five indices, and the
        // interned string is returned.
        int i = 0;
        for (int n = c.length; n > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 113;
                    break;
            }
            c[i] ^= key;
        }

        return new String(c).intern();
    }

    static {
        // Sets the title key and the two layout constraint keys used by layoutComponents.
        String[] labelArray = new String[2];
        title = xorDecode(xorToChars(""));
        labelArray[0] = xorDecode(xorToChars(""));
        labelArray[1] = xorDecode(xorToChars(""));
        labels = labelArray;
    }
}
