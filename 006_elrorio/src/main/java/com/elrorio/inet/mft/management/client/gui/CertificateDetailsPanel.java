/*
 * Shows one keystore certificate record as a read-only two-column name/value table inside a tab,
 * and exposes the record, its alias and an icon so it can appear as a named, identifiable tree
 * item. The constructor checks its arguments, builds the rows from the certificate, creates the
 * table with localized headers, fetches an id through a request event, then configures the table
 * and adds it to the inherited tabs. Label keys and other constants come from a static XOR routine
 * run once at class load, and row labels are resolved through string resources on the shared event
 * context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.resources.StringResource;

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

class CertificateDetailsPanel
    extends BaseTabPanel
    implements NameProvider, TreeItem, Identifiable
{
    /**
     * The resource keys and the date pattern below are filled in by the static block, not at their
     * declarations.
     */
    private static final String nameHeaderKey;
    private static final String valueHeaderKey;
    private static final String algorithmLabelKey;
    private static final String typeLabelKey;
    private static final String versionLabelKey;
    private static final String serialLabelKey;
    private static final String issuerLabelKey;
    private static final String subjectLabelKey;
    private static final String datePattern;
    private static final String notBeforeLabelKey;
    private static final String notAfterLabelKey;
    private static final String signatureLabelKey;
    /**
     * Class whose getResource locates the icon image; it is loaded by name on first use and cached
     * for later reads.
     */
    static Class resourceBaseClass;
    /**
     * Built while the class initializes and before the static block runs, since static
     * initializers execute in textual order; the class name, resource path and description all
     * pass through decrypt.
     */
    private static Icon icon = new ImageIcon((resourceBaseClass == null
        ? (resourceBaseClass = loadClass(decrypt(toKeyChars(""))))
        : resourceBaseClass).getResource(decrypt(toKeyChars(""))), "");
    /**
     * Layout constraint used to place the scroll pane in the BorderLayout panel.
     */
    private static final String centerConstraint;

    static {
        // Each key goes through toKeyChars then decrypt once at class initialization, so later
        // lookups reuse the interned strings.
        nameHeaderKey = decrypt(toKeyChars(""));
        valueHeaderKey = decrypt(toKeyChars(""));
        algorithmLabelKey = decrypt(toKeyChars(""));
        typeLabelKey = decrypt(toKeyChars(""));
        versionLabelKey = decrypt(toKeyChars(""));
        serialLabelKey = decrypt(toKeyChars(""));
        issuerLabelKey = decrypt(toKeyChars(""));
        subjectLabelKey = decrypt(toKeyChars(""));
        notBeforeLabelKey = decrypt(toKeyChars(""));
        datePattern = decrypt(toKeyChars(""));
        notAfterLabelKey = decrypt(toKeyChars(""));
        signatureLabelKey = decrypt(toKeyChars(""));
        centerConstraint = decrypt(toKeyChars(""));
    }

    private final String alias;
    private final CertificateRecord record;
    private final JTable table;
    private final String id;

    public CertificateDetailsPanel(EventContext context, String alias, CertificateRecord record) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(record);
        this.record = record;

        // Rows must be built after record is set because buildCertificateRows reads it; both
        // header texts are looked up in the context's resources.
        table = new JTable(buildCertificateRows(), new Object[]{new StringResource(this.context, nameHeaderKey).toString(),
            new StringResource(this.context, valueHeaderKey).toString()});
        // The id comes from firing a request on the context and stays fixed for the panel's
        // lifetime; getId returns it.
        id = new GetIdRequest(this.context).fire().getId().toString();

        // Both steps need the table, so they follow its creation; addPanelToTabs also uses
        // toString, which needs alias.
        configureTable();
        addPanelToTabs();
    }

    public String getLabel() {
        return alias;
    }

    public PublicKey getPublicKey() {
        return record.getPublicKey();
    }

    public CertificateRecord getRecord() {
        return record;
    }

    /**
     * Tree text and tab title both come from toString, which returns the alias.
     */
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
        return alias;
    }

    /**
     * Column 1, the value column, is the only one given a TooltipTableCellRenderer. The table is
     * disabled and header reordering is off, so it is for display only.
     */
    private void configureTable() {
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setEnabled(false);
    }

    private void addPanelToTabs() {
        @SuppressWarnings({"LocalVariableOfConcreteClass"})
        JPanel panel = new JPanel(new BorderLayout());
        // The scroll pane fills the center area so the table grows with the panel; the tab is
        // titled with the alias.
        panel.add(new JScrollPane(table), centerConstraint);
        panel.setBorder(UITools.createRecommendedBorder());
        tabs.addTab(toString(), panel);
    }

    /** @noinspection MagicNumber*/
    private Object[][] buildCertificateRows() {
        // Nine rows are reserved: algorithm and type for any certificate, plus seven X.509 fields.
        // For a non-X.509 certificate rows 2 to 8 keep null in both cells, so the table shows two
        // filled rows followed by seven empty ones.
        Object[][] rows = new Object[9][2];
        Certificate certificate = record.getCertificate();
        rows[0][0] = new StringResource(context, algorithmLabelKey).toString();
        // The algorithm comes from the record's public key, not from the certificate object.
        rows[0][1] = record.getPublicKey().getAlgorithm();
        rows[1][0] = new StringResource(context, typeLabelKey).toString();
        rows[1][1] = certificate.getType();
        if(certificate instanceof X509Certificate) {
            X509Certificate x509 = (X509Certificate)certificate;

            rows[2][0] = new StringResource(context, versionLabelKey).toString();
            // getVersion gives the X.509 version number, e.g. 3 for a v3 certificate, shown as the
            // text "3".
            rows[2][1] = Integer.toString(x509.getVersion());
            rows[3][0] = new StringResource(context, serialLabelKey).toString();
            // The serial number is a BigInteger printed in decimal.
            rows[3][1] = x509.getSerialNumber().toString();
            rows[4][0] = new StringResource(context, issuerLabelKey).toString();
            // Issuer and subject use the default X500Principal string form (RFC 2253).
            rows[4][1] = x509.getIssuerX500Principal().getName();
            rows[5][0] = new StringResource(context, subjectLabelKey).toString();
            rows[5][1] = x509.getSubjectX500Principal().getName();

            // The date locale is taken from the selection returned by dispatching a
            // SelectionEvent, so both validity dates are formatted with datePattern in that
            // locale.
            SelectionEvent selectionEvent = new SelectionEvent(context);
            DateFormat format = new SimpleDateFormat(datePattern,
                selectionEvent.dispatch().getSelection().getLocale());
            rows[6][0] = new StringResource(context, notBeforeLabelKey).toString();
            rows[6][1] = format.format(x509.getNotBefore());
            rows[7][0] = new StringResource(context, notAfterLabelKey).toString();
            rows[7][1] = format.format(x509.getNotAfter());
            rows[8][0] = new StringResource(context, signatureLabelKey).toString();
            // The raw signature bytes are handed to HexFormat.formatData for display.
            rows[8][1] = HexFormat.formatData(x509.getSignature());
        }
        return rows;
    }

    /**
     * Resolves a class by name; a missing class surfaces as NoClassDefFoundError with the original
     * ClassNotFoundException as its cause, so callers need no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Copies the string into a fresh char array; only a one-character input gets an extra XOR with
     * 0x4a before decrypt's pass, while empty or longer input passes through unchanged.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x4a);
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5 (25, 103, 33, 49, 74), e.g.
     * index 7 gives 7 % 5 = 2 and key 33, so the cycle restarts every five chars. The result is
     * interned, so equal keys share one String instance.
     */
    private static String decrypt(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            switch(i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ 25);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 103);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 33);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 49);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 74);
            }
        }

        return (new String(chars)).intern();
    }
}
