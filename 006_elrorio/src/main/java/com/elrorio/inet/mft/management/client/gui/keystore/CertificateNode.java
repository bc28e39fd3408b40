/*
 * Shows one keystore entry both as a tree item and as a tab. The alias supplies its text, a shared
 * icon supplies its image, and a read-only two-column table lists details of the entry's first
 * certificate. The constructor builds the rows and creates the table, obtains an id through
 * GetIdRequest, then configures the table and adds it as a tab titled with the alias. All labels
 * and headers are resolved through StringResource against the event context when the table is
 * built.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.BaseTabPanel;
import com.elrorio.inet.mft.management.client.gui.SelectionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class CertificateNode extends BaseTabPanel implements TreeItem, Identifiable {

    private static final String name = decrypt(encrypt(""));
    private static final String subjectLabel = decrypt(encrypt(""));
    private static final String typeLabel = decrypt(encrypt(""));
    private static final String iconPath = decrypt(encrypt(""));
    private static final String versionLabel = decrypt(encrypt(""));
    private static final String algorithmLabel = decrypt(encrypt(""));
    private static final String notAfterLabel = decrypt(encrypt(""));
    private static final String issuerLabel = decrypt(encrypt(""));
    private static final String notBeforeLabel = decrypt(encrypt(""));
    private static final String secondColumnHeader = decrypt(encrypt(""));
    private static final String dateFormatPattern = decrypt(encrypt(""));
    private static final String firstColumnHeader = decrypt(encrypt(""));
    private static final String serialLabel = decrypt(encrypt(""));
    private static final String signatureLabel = decrypt(encrypt(""));
    /**
     * Static fields initialize in textual order, so iconPath must stay declared above this line,
     * which reads it from the class loader's resources.
     */
    private static Icon icon = new ImageIcon(CertificateNode.class.getClassLoader().getResource(iconPath), "");

    /**
     * alias can change through setAlias, and toString and getText follow it, while the tab title
     * is read only once, in addTab.
     */
    private String alias;
    private final KeyPairRecord keyPairRecord;
    private final JTable table;
    private final String id;

    public CertificateNode(EventContext context, String alias, KeyPairRecord keyPairRecord) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(keyPairRecord);
        this.keyPairRecord = keyPairRecord;
        this.table = new JTable(buildRows(), new Object[]{
                new StringResource(this.context, firstColumnHeader).toString(),
                new StringResource(this.context, secondColumnHeader).toString()
        });
        this.id = new GetIdRequest(this.context).fire().getId().toString();
        // Both calls need the table, so they run after it is created; addTab also reads toString,
        // which relies on alias being set first.
        configureTable();
        addTab();
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        Assert.notNull(alias);
        this.alias = alias;
    }

    public KeyPairRecord getKeyPairRecord() {
        return this.keyPairRecord;
    }

    /**
     * Only the record changes; the table rows were built once in the constructor and are not
     * rebuilt here.
     */
    public void setCertificates(Certificate[] certificates) {
        this.keyPairRecord.setCertificates(certificates);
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
        return this.alias;
    }

    private void configureTable() {
        this.table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION. The table is also disabled below, so its
        // rows are display-only.
        this.table.getSelectionModel().setSelectionMode(0);
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.setCellSelectionEnabled(false);
        this.table.setEnabled(false);
    }

    private void addTab() {
        JPanel tab = new JPanel(new BorderLayout());
        tab.add(new JScrollPane(this.table), name);
        tab.setBorder(UITools.createRecommendedBorder());
        tabs.addTab(toString(), tab);
    }

    // Builds attribute/value rows for the first certificate; X.509 details fill rows 2 to 8.
    private Object[][] buildRows() {
        // Only the first certificate is shown; an empty certificate array makes the constructor
        // fail here with ArrayIndexOutOfBoundsException.
        Certificate cert = this.keyPairRecord.getCertificates()[0];
        // Nine rows are always allocated. For a certificate that isn't an X509Certificate only
        // rows 0 and 1 get values, and the null cells in rows 2 to 8 show as empty.
        Object[][] result = new Object[9][2];
        result[0][0] = new StringResource(this.context, algorithmLabel).toString();
        result[0][1] = cert.getPublicKey().getAlgorithm();
        result[1][0] = new StringResource(this.context, typeLabel).toString();
        result[1][1] = cert.getType();
        if (cert instanceof X509Certificate) {
            X509Certificate x509Cert = (X509Certificate) cert;
            result[2][0] = new StringResource(this.context, versionLabel).toString();
            // getVersion gives the X.509 version number, for example 3 for a v3 certificate, which
            // is shown as text.
            result[2][1] = Integer.toString(x509Cert.getVersion());
            result[3][0] = new StringResource(this.context, serialLabel).toString();
            result[3][1] = x509Cert.getSerialNumber().toString();
            result[4][0] = new StringResource(this.context, issuerLabel).toString();
            result[4][1] = x509Cert.getIssuerX500Principal().getName();
            result[5][0] = new StringResource(this.context, subjectLabel).toString();
            result[5][1] = x509Cert.getSubjectX500Principal().getName();
            // The pattern is applied with the locale of the current selection, obtained by
            // dispatching a SelectionEvent on the context; one formatter serves both validity
            // dates.
            DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, new SelectionEvent(this.context).dispatch().getSelection().getLocale());
            result[6][0] = new StringResource(this.context, notBeforeLabel).toString();
            result[6][1] = dateFormat.format(x509Cert.getNotBefore());
            result[7][0] = new StringResource(this.context, notAfterLabel).toString();
            result[7][1] = dateFormat.format(x509Cert.getNotAfter());
            result[8][0] = new StringResource(this.context, signatureLabel).toString();
            result[8][1] = HexFormat.formatData(x509Cert.getSignature());
        }
        return result;
    }

    private static char[] encrypt(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is flipped against a fixed value before decrypt; inputs of any
            // other length are returned unchanged.
            chars[0] = (char) (chars[0] ^ 111);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decrypt(final char[] chars) {
        final int n = chars.length;
        char[] charArray = chars;
        for (int i = 0; i < n; ++i) {
            // i % 5 cycles through the five cases, so position 7 uses case 2 and positions 4, 9,
            // ... take the default.
            charArray[i] = (char) (charArray[i] ^ getInputStringEncrypt(i % 5));
        }
        return new String(charArray).intern();
    }

    private static int getInputStringEncrypt(final int n) {
        switch (n) {
            case 0: {
                return 24;
            }
            case 1: {
                return 7;
            }
            case 2: {
                return 60;
            }
            case 3: {
                return 67;
            }
            default: {
                return 111;
            }
        }
    }
}
