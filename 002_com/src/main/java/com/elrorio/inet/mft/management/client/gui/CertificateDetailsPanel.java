/*
 * Shows one keystore certificate as a tree item with a details tab. The constructor fills a
 * read-only two-column label/value table from the certificate record, puts it in a scroll pane
 * inside a tab titled by the alias, and fetches a per-instance id. Labels, headers and the date
 * pattern are keys turned into text through StringResource when the rows are built. Values come
 * straight from the certificate and its public key. The alias is also the tree text, the tab title
 * and the toString result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateRecord;

import java.awt.BorderLayout;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class CertificateDetailsPanel extends AbstractDetailsPanel implements ContextAware, TreeItem, Identifiable {

    /**
     * Each label constant is a resource key passed through StringResource in buildDetailRows, not
     * shown as is.
     */
    private static final String labelAlgorithm = decode(decodeChars(""));
    private static final String labelType = decode(decodeChars(""));
    private static final String labelVersion = decode(decodeChars(""));
    private static final String labelSerial = decode(decodeChars(""));
    private static final String labelIssuer = decode(decodeChars(""));
    private static final String labelSubject = decode(decodeChars(""));
    private static final String labelNotBefore = decode(decodeChars(""));
    private static final String labelNotAfter = decode(decodeChars(""));
    private static final String labelSignature = decode(decodeChars(""));

    /**
     * SimpleDateFormat pattern shared by both validity dates and combined with the client's
     * locale.
     */
    private static final String datePattern = decode(decodeChars(""));

    private static final String layoutConstraint = decode(decodeChars(""));

    private static final String nameHeader = decode(decodeChars(""));
    private static final String valueHeader = decode(decodeChars(""));

    /**
     * Shared by every instance and loaded once during class initialization. If the named class is
     * absent, loadClass throws NoClassDefFoundError and the class fails to initialize.
     */
    private static Icon icon = new ImageIcon(loadClass(decode(decodeChars(""))).getResource(decode(decodeChars(""))), "");

    private final String alias;
    private final CertificateRecord certificateRecord;
    private final JTable table;
    private final String instanceId;

    public CertificateDetailsPanel(EventContext context, String alias, CertificateRecord certificateRecord) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(certificateRecord);
        this.certificateRecord = certificateRecord;
        // The table must be built after certificateRecord is assigned, because buildDetailRows
        // reads it. The two-element header array gives the two columns that configureTable relies
        // on when it addresses column index 1.
        table = new JTable(
            buildDetailRows(),
            new Object[] { new StringResource(this.context, nameHeader).toString(), new StringResource(this.context, valueHeader).toString() }
        );
        // Fired once per panel, so getId returns the same id for the whole life of this instance.
        instanceId = new GetIdRequest(this.context).fire().getId().toString();
        // configureTable needs the table built above, and addDetailsTab runs after it so the tab
        // holds the configured table.
        configureTable();
        addDetailsTab();
    }

    public String getAlias() {
        return alias;
    }

    public PublicKey getPublicKey() {
        return certificateRecord.getPublicKey();
    }

    public CertificateRecord getCertificateRecord() {
        return certificateRecord;
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return instanceId;
    }

    public String toString() {
        return alias;
    }

    private void configureTable() {
        // Column 1 is the value column, and only it gets the tooltip renderer.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Disabling the whole table, on top of the selection settings above, keeps the rows from
        // being edited or selected by the user.
        table.setEnabled(false);
    }

    private void addDetailsTab() {
        JPanel panel = new JPanel(new BorderLayout());
        // layoutConstraint is the BorderLayout position given to the scroll pane.
        panel.add(new JScrollPane(table), layoutConstraint);
        panel.setBorder(UITools.createRecommendedBorder());
        // The tab title is the alias, reached through toString.
        tabs.addTab(toString(), panel);
    }

    private Object[][] buildDetailRows() {
        // Always nine rows. Rows 2 to 8 keep null in both cells when the certificate is not X.509,
        // so such a certificate shows algorithm and type followed by seven blank rows.
        Object[][] rows = new Object[9][2];
        Certificate certificate = certificateRecord.getCertificate();
        rows[0][0] = new StringResource(context, labelAlgorithm).toString();
        // The algorithm comes from the record's public key rather than the certificate, so rows 0
        // and 1 are filled for any certificate type.
        rows[0][1] = certificateRecord.getPublicKey().getAlgorithm();
        rows[1][0] = new StringResource(context, labelType).toString();
        rows[1][1] = certificate.getType();

        if (certificate instanceof X509Certificate) {
            X509Certificate x509Certificate = (X509Certificate)certificate;
            rows[2][0] = new StringResource(context, labelVersion).toString();
            // getVersion yields the X.509 version number, for example 3 for a v3 certificate,
            // shown as the text "3".
            rows[2][1] = Integer.toString(x509Certificate.getVersion());
            rows[3][0] = new StringResource(context, labelSerial).toString();
            rows[3][1] = x509Certificate.getSerialNumber().toString();
            rows[4][0] = new StringResource(context, labelIssuer).toString();
            rows[4][1] = x509Certificate.getIssuerX500Principal().getName();
            rows[5][0] = new StringResource(context, labelSubject).toString();
            rows[5][1] = x509Certificate.getSubjectX500Principal().getName();
            // One formatter serves both validity dates. Its locale comes from the client settings,
            // so month names and field order follow that locale.
            DateFormat format = new SimpleDateFormat(datePattern, new ClientSettings(context).getResponse().getSettings().getLocale());
            rows[6][0] = new StringResource(context, labelNotBefore).toString();
            rows[6][1] = format.format(x509Certificate.getNotBefore());
            rows[7][0] = new StringResource(context, labelNotAfter).toString();
            rows[7][1] = format.format(x509Certificate.getNotAfter());
            rows[8][0] = new StringResource(context, labelSignature).toString();
            // The raw signature bytes are shown as hex text produced by HexFormat.formatData.
            rows[8][1] = HexFormat.formatData(x509Certificate.getSignature());
        }

        return rows;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError and keeps it as the cause, so static
     * initializers can call this without handling a checked exception.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decoding of the masked string constants of this class.
    private static char[] decodeChars(String s) {
        // Only a one-character input is changed here, by one XOR before decode. Longer inputs pass
        // through unchanged, and decode then XORs that single character again with its index-0
        // key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys picked by its position modulo 5. For
        // example, index 7 gives 7 % 5 = 2 and uses the case 2 key. Applying the same key twice
        // restores a character.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

}
