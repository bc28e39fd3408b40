/*
 * Shows certificate and public-key entries as nodes under one tree root, with a row of four action
 * buttons beneath. The table mirrors the tree's nodes in two lists, one per kind, so they can be
 * turned back into a CertificateMap and a PublicKeyMap. addCertificate, addPublicKey and
 * removeEntry change the tree and the lists together. The constructor loads both maps before
 * laying out the panel, and each action receives this table so it can read the selected entry.
 * Every loop here reads the public static flag and stops after its first element when the flag is
 * nonzero.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ResourceTable extends JPanel {

    private final EventContext eventContext;
    private final String[] aliases;
    private final TreeNavigationPane tree;
    /**
     * Raw lists in which certificateNodes holds only CertificateDetailsPanel instances and
     * publicKeyNodes holds only PublicKeyNode instances; the casts in the loops depend on this.
     */
    private final List certificateNodes;
    private final List publicKeyNodes;
    private final Action addAction;
    private final Action exportAction;
    private final Action removeAction;
    private final Action importAction;
    private static final String titleKey = decode(toChars(""));
    private static final String[] labels = {decode(toChars("")), decode(toChars(""))};

    /**
     * Read by the loops in this class and by ExportAction to limit iteration or retries when
     * nonzero.
     */
    public static int flag;

    public ResourceTable(EventContext ctx, CertificateMap certs, PublicKeyMap keys, String[] initialAliases) {
        Assert.notNull(ctx);
        eventContext = ctx;

        Assert.notNull(initialAliases);
        // The array is kept as given, and getAliases returns that same reference.
        aliases = initialAliases;

        tree = new TreeNavigationPane(new IdentifiedTreeItem(eventContext));
        certificateNodes = new ArrayList();
        publicKeyNodes   = new ArrayList();

        // The buttons appear in the order ImportKeyAction, ExportAction, ExportKeyPairAction,
        // ConfirmDeleteAction2, which follows createButtonsPanel rather than the field names.
        addAction = new ImportKeyAction(eventContext, this);
        exportAction = new ExportAction(eventContext, this);
        removeAction = new ExportKeyPairAction(eventContext, this);
        importAction = new ConfirmDeleteAction2(eventContext, this);

        // load needs the tree and both lists created above, so it must run after them and before
        // layout.
        load(certs, keys);

        layoutComponents();
    }

    public String[] getAliases() {
        return aliases;
    }

    /**
     * The display string of certificate nodes is checked first, then public-key nodes. When flag
     * is nonzero, only the first node of each list is compared.
     */
    public boolean containsEntry(String aliasDisplayValue) {
        int PlayVersion = ResourceTable.flag;
        for (int i = 0, size = certificateNodes.size(); i < size; i++)
        {
            CertificateDetailsPanel panel = (CertificateDetailsPanel) certificateNodes.get(i);
            if (panel.toString().equals(aliasDisplayValue))
                return true;
            else if(PlayVersion != 0)
                break;
        }

        for (int i = 0, size = publicKeyNodes.size(); i < size; i++)
        {
            PublicKeyNode node = (PublicKeyNode) publicKeyNodes.get(i);
            if (node.toString().equals(aliasDisplayValue))
                return true;
            else if(PlayVersion != 0)
                break;
        }

        return false;
    }

    /**
     * Builds a new map on each call from the current certificate nodes, keyed by each node's
     * alias.
     */
    public CertificateMap toCertificateMap() {
        int PlayVersion = ResourceTable.flag;
        CertificateMap certs = new CertificateMap();
        for (int i = 0, size = certificateNodes.size(); i < size; i++)
        {
            CertificateDetailsPanel cert = (CertificateDetailsPanel) certificateNodes.get(i);
            certs.set(cert.getAlias(), cert.getCertificateRecord());
            if(PlayVersion != 0)
                break;
        }
        return certs;
    }

    public PublicKeyMap toPublicKeyMap() {
        int PlayVersion = ResourceTable.flag;
        PublicKeyMap keys = new PublicKeyMap();
        for (int i = 0, size = publicKeyNodes.size(); i < size; i++)
        {
            PublicKeyNode node = (PublicKeyNode) publicKeyNodes.get(i);
            keys.set(node.getAlias(), node.getPublicKeyRecord());

            if(PlayVersion != 0)
                break;
        }
        return keys;
    }

    /**
     * Returns null when nothing is selected or when the selected node is not a ResourceItem.
     */
    public ResourceItem getSelectedEntry() {
        JComponent selectedNode = tree.getSelectedNode();
        return selectedNode instanceof ResourceItem ? (ResourceItem) selectedNode : null;
    }

    public void addCertificate(CertificateDetailsPanel cert) {
        tree.addNode(tree.getRoot(), cert);
        certificateNodes.add(cert);
    }

    public void addPublicKey(PublicKeyNode node) {
        tree.addNode(tree.getRoot(), node);
        publicKeyNodes.add(node);
    }

    /**
     * The item is removed from both lists because List.remove leaves a list unchanged when the
     * item is absent. The cast requires the item to be a JComponent in the tree.
     */
    public void removeEntry(ResourceItem item) {
        certificateNodes.remove(item);
        publicKeyNodes.remove(item);
        tree.removeNode((JComponent) item);
    }

    public String toString() {
        return new StringResource(eventContext, titleKey).toString();
    }

    /**
     * Certificates are added before public keys, so they come first under the root. With a nonzero
     * flag, only the first alias of each map is loaded.
     */
    private void load(CertificateMap certs, PublicKeyMap keys) {
        int PlayVersion = ResourceTable.flag;
        String[] certAliases = certs.getAliases();
        for (int i = 0; i < certAliases.length; i++)
        {
            String certAlias = certAliases[i];
            CertificateRecord record = certs.get(certAlias);
            addCertificate(new CertificateDetailsPanel(eventContext, certAlias, record));
            if(PlayVersion != 0)
                break;
        }

        String[] keyAliases = keys.getAliases();
        for (int i = 0; i < keyAliases.length; i++)
        {
            String keyAlias = keyAliases[i];
            PublicKeyRecord record = keys.get(keyAlias);
            addPublicKey(new PublicKeyNode(eventContext, keyAlias, record));
            if(PlayVersion != 0)
                break;
        }
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 12));
        // The two label strings are used as BorderLayout constraints for the tree and the buttons
        // panel.
        add(tree, labels[0]);
        add(createButtonsPanel(), labels[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonsPanel() {
        return UITools.createButtonsPanel(new JButton[]{
                new JButton(addAction),
                new JButton(exportAction),
                new JButton(removeAction),
                new JButton(importAction)
        }, 0);
    }
    /**
     * Only a one-character string is XORed, with 4; other lengths are returned as they are.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 4;
        return chars;
    }

    /**
     * Each character is XORed in place with a key cycling by position mod 5 (17, 68, 13, 36, 4);
     * the result is interned.
     */
    private static String decode(char[] ca) {
        for (int i = 0, caLength = ca.length; i < caLength; i++)
            ca[i] ^= (i%5 == 0 ? 17 : i%5 == 1 ? 68 : i%5 == 2 ? 13 : i%5 == 3 ? 36 : 4);
        return new String(ca).intern();
    }
}
