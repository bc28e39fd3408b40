/*
 * Shows one key pair as a tree item whose details panel holds a single tab with a read-only
 * two-column table describing the record's first certificate. The constructor checks the name and
 * record, builds the table rows from that certificate, gets an id through a GetIdRequest, then
 * styles the table and adds it as a tab titled with the current name. The label keys, date
 * pattern, column headers, icon path and layout constraint are static strings made by passing a
 * literal through toXorChars and then decodeString when the class initializes. The shared icon is
 * loaded once at that time.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.AbstractDetailsPanel;
import com.elrorio.inet.mft.management.client.gui.ClientSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairRecord;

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
import javax.swing.ListSelectionModel;

public class KeyPairDetailsNode extends AbstractDetailsPanel implements TreeItem, Identifiable {

    private static final String algorithmLabelKey;
    private static final String typeLabelKey;
    private static final String versionLabelKey;
    private static final String serialNumberLabelKey;
    private static final String issuerLabelKey;
    private static final String subjectLabelKey;
    private static final String validFromLabelKey;
    private static final String validToLabelKey;
    private static final String signatureLabelKey;
    private static final String datePattern;
    private static final String nameColumnHeader;
    private static final String valueColumnHeader;
    private static final String iconPath;
    /**
     * Shared by every instance and assigned once in the static block from the class path resource
     * at iconPath.
     */
    private static Icon icon;

    private String name;
    private final KeyPairRecord record;
    private final JTable table;
    private final String id;
    /**
     * Holds the class whose class loader supplies the icon resource; the static block loads and
     * stores it when it is still null.
     */
    static Class loaderClass;
    /**
     * Static initializers run in text order, so this is set before the static block below runs; it
     * is the BorderLayout constraint used when addDetailsTab adds the scroll pane.
     */
    private static final String layoutConstraint = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));

    public KeyPairDetailsNode( EventContext context, String name, KeyPairRecord record ) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(record);
        this.record = record;
        // createDetailRows reads record and context, so both must be assigned before the table is
        // built here; the two header strings are resource keys resolved in this context.
        this.table = new JTable(createDetailRows(), new Object[]{
                new StringResource(this.context, nameColumnHeader).toString(),
                new StringResource(this.context, valueColumnHeader).toString() });
        // Fires a request through the event context and keeps the string form of the returned id,
        // which getId hands out unchanged.
        this.id = new GetIdRequest(this.context).fire().getId().toString();
        // Both configureTable and addDetailsTab work on the finished table, so they have to run
        // after it is created.
        configureTable();
        addDetailsTab();
    }

    public String getName() {
        return name;
    }

    /**
     * Only the stored name changes; the tab title was taken from toString() in the constructor and
     * is not updated by this call.
     */
    public void setName( String name ) {
        Assert.notNull(name);
        this.name = name;
    }

    public KeyPairRecord getRecord() {
        return record;
    }

    /**
     * Writes through to the record, but the table rows were built once in the constructor, so the
     * values shown in the table do not change.
     */
    public void setCertificates( Certificate[] certificates ) {
        record.setCertificates(certificates);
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
        return name;
    }

    private void configureTable() {
        // Column 1 holds the values, such as issuer names and the hex signature, and gets the
        // tooltip renderer so long text can be read in full.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Together with the settings above, disabling the table keeps the user from editing or
        // selecting its cells.
        table.setEnabled(false);
    }

    private void addDetailsTab() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);

        // The scroll pane is added under layoutConstraint, the constraint string set in the static
        // initializers.
        panel.add(scrollPane, layoutConstraint);
        panel.setBorder(UITools.createRecommendedBorder());
        // The tab title is the name at construction time, because toString() returns the name
        // field.
        tabs.addTab(toString(), panel);
    }

    private Object[][] createDetailRows() {
        // Indexing [0] throws ArrayIndexOutOfBoundsException if the record holds no certificates,
        // so a non-empty chain is a precondition; only this first entry is described.
        Certificate certificate = record.getCertificates()[0];
        // Nine label/value rows. Rows 0 and 1 are filled for any certificate type. Rows 2 to 8 are
        // filled only for X.509 certificates and otherwise stay null.
        Object[][] objects = new Object[9][2];
        objects[0][0] = new StringResource(context, algorithmLabelKey).toString();
        objects[0][1] = certificate.getPublicKey().getAlgorithm();
        objects[1][0] = new StringResource(context, typeLabelKey).toString();
        objects[1][1] = certificate.getType();
        if (certificate instanceof X509Certificate) {
            X509Certificate x509Certificate = (X509Certificate) certificate;
            objects[2][0] = new StringResource(context, versionLabelKey).toString();
            // X509Certificate.getVersion is 1-based, so a v3 certificate shows as 3.
            objects[2][1] = Integer.toString(x509Certificate.getVersion());
            objects[3][0] = new StringResource(context, serialNumberLabelKey).toString();
            objects[3][1] = x509Certificate.getSerialNumber().toString();
            objects[4][0] = new StringResource(context, issuerLabelKey).toString();
            // getName() without arguments gives the distinguished name in RFC 2253 form; the
            // subject row below uses the same form.
            objects[4][1] = x509Certificate.getIssuerX500Principal().getName();
            objects[5][0] = new StringResource(context, subjectLabelKey).toString();
            objects[5][1] = x509Certificate.getSubjectX500Principal().getName();
            // Client settings are loaded here for their locale, and one date format is shared by
            // the two validity rows.
            DateFormat dateFormat = new SimpleDateFormat(datePattern, new ClientSettings(context).load().getRegionalSettings().getLocale());
            objects[6][0] = new StringResource(context, validFromLabelKey).toString();
            objects[6][1] = dateFormat.format(x509Certificate.getNotBefore());
            objects[7][0] = new StringResource(context, validToLabelKey).toString();
            objects[7][1] = dateFormat.format(x509Certificate.getNotAfter());
            objects[8][0] = new StringResource(context, signatureLabelKey).toString();
            // The raw signature bytes are turned into text with HexFormat.formatData for the value
            // column.
            objects[8][1] = HexFormat.formatData(x509Certificate.getSignature());
        }
        return objects;
    }

    // Resolves a class by name, reporting a missing class as NoClassDefFoundError.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // initCause keeps the ClassNotFoundException as the cause. The cast is needed because
            // initCause returns Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars( String input ) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed here, by XOR with 0x4e; decodeString then XORs
            // that character again with its position-0 value 0x39. Longer inputs pass through
            // unchanged.
            chars[ 0 ] ^= 0x4e;
        }
        return chars;
    }

    // Second step: XORs the characters in place with a repeating five-value key.
    private static String decodeString( char[] chars ) {
        int rows = chars.length;
        // The key value is picked by position modulo 5 and the array is changed in place. For
        // example, index 7 gives 7 % 5 = 2, so 0x5b, and index 9 gives 4, so 0x4e.
        for (int column = 0; rows > column; ++column) {
            switch (column % 5) {
                case 0:
                    chars[ column ] ^= 0x39;
                    break;
                case 1:
                    chars[ column ] ^= 0x6e;
                    break;
                case 2:
                    chars[ column ] ^= 0x5b;
                    break;
                case 3:
                    chars[ column ] ^= 0x4b;
                    break;
                case 4:
                    chars[ column ] ^= 0x4e;
                    break;
            }
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    static {
        algorithmLabelKey = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        typeLabelKey = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        versionLabelKey = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        serialNumberLabelKey = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        issuerLabelKey = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        subjectLabelKey = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        validFromLabelKey = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        validToLabelKey = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        signatureLabelKey = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        datePattern = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        nameColumnHeader = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        valueColumnHeader = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        iconPath = KeyPairDetailsNode.decodeString(KeyPairDetailsNode.toXorChars(""));
        // If loaderClass is still null, it loads and stores the class named by the decoded
        // literal, then resolves iconPath through that class's loader; the second ImageIcon
        // argument is the icon description.
        icon = new ImageIcon((loaderClass == null ? (KeyPairDetailsNode.loaderClass = KeyPairDetailsNode.loadClass(KeyPairDetailsNode.decodeString(
                KeyPairDetailsNode.toXorChars("")))) : loaderClass).getClassLoader().getResource(iconPath), "");
    }
}
