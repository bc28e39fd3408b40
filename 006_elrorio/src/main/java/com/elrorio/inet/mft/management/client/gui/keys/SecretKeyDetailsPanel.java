/*
 * A tree item and tab panel that shows details of a PGP secret key ring in a read-only two-column
 * table. The constructor rejects a null name or ring, builds the rows, takes an id from a
 * GetIdRequest, then configures the table and adds it as a tab titled with the name. The first
 * row's value is read from the public part of the ring's master key through getAlgorithm3, and the
 * other four rows all show strings[7]. The icon is shared by all instances and loaded once from a
 * resource located relative to a class found by name.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.AbstractTabPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SecretKeyDetailsPanel extends AbstractTabPanel implements TreeItem, Identifiable {
  
  /**
   * Twelve entries built during static initialization, before icon; decrypt and toKeyChars use no
   * static fields, so this order holds.
   */
  private final static String[] strings = { decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")) };
  
  /**
   * If the named class is missing, loadClass throws NoClassDefFoundError and class initialization
   * fails.
   */
  private static Icon icon = new ImageIcon(
          loadClass(decrypt(toKeyChars(""))).getResource(decrypt(toKeyChars(""))),
          ""
  );
  private final String name;
  private final PGPSecretKeyRing keyRing;
  private final JTable table;
  private final String itemId;

  public SecretKeyDetailsPanel(EventContext context, String name, PGPSecretKeyRing keyRing) {
    super(context);

    // Both checks must come before the table is built, because buildRows reads keyRing.
    Assert.notNull(name);
    this.name = name;

    Assert.notNull(keyRing);
    this.keyRing = keyRing;

    // The header lists strings[1] and then strings[0]; column 1 gets the tooltip renderer
    // afterwards.
    table = new JTable(buildRows(),
            new Object[]{
                    new StringResource(this.context, strings[1]).toString(),
                    new StringResource(this.context, strings[0]).toString()});

    // Requested once; getId returns this value for the panel's whole life.
    itemId = new GetIdRequest(this.context).fire().getId().toString();
    configureTable();
    addDetailTab();
  }

  public String getKeyName() {
    return name;
  }

  public PGPSecretKeyRing getKeyRing() {
    return keyRing;
  }

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  public String getId() {
    return itemId;
  }

  /**
   * Used as the tab title and, through getText, as the tree label.
   */
  public String toString() {
    return name;
  }

  /**
   * The disabled table is display-only, so the selection mode and the cell-selection flag only
   * matter if it is enabled again; the header columns cannot be moved.
   */
  private void configureTable() {
    table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getTableHeader().setReorderingAllowed(false);
    table.setCellSelectionEnabled(false);
    table.setEnabled(false);
  }

  private void addDetailTab() {
    JPanel panel = new JPanel(new BorderLayout());
    // strings[2] is the BorderLayout constraint for the scroll pane.
    panel.add(new JScrollPane(table), strings[2]);
    panel.setBorder(UITools.createRecommendedBorder());
    tabs.addTab(toString(), panel);
  }

  /**
   * The labels come from strings[6], [8], [11], [9] and [10], in row order. Row 0's value is read
   * from the ring, and rows 1 to 4 all show strings[7].
   */
  private Object[][] buildRows() {
    Object[][] rows = new Object[5][2];

    rows[0][0] = new StringResource(context, strings[6]).toString();
    rows[0][1] = getAlgorithm3();

    rows[1][0] = new StringResource(context, strings[8]).toString();
    rows[1][1] = strings[7];

    rows[2][0] = new StringResource(context, strings[11]).toString();
    rows[2][1] = strings[7];

    rows[3][0] = new StringResource(context, strings[9]).toString();
    rows[3][1] = strings[7];

    rows[4][0] = new StringResource(context, strings[10]).toString();
    rows[4][1] = strings[7];

    return rows;
  }

  /**
   * Reads only the public key of the secret ring's master key, so no passphrase is needed. The key
   * is converted with the provider named by strings[4], and its algorithm name is returned. Any
   * exception is logged at WARNING under logger strings[5], with message strings[3], and gives an
   * empty string.
   */
  private String getAlgorithm3() {
    String s;
    try {
      s = keyRing.getPublicKey().getKey(strings[4]).getAlgorithm();
    } catch (Exception ex) {
      Logger.getLogger(strings[5]).log(Level.WARNING, strings[3], ex);
      s = "";
    }
    return s;
  }

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError that keeps the cause.
   */
  private static Class loadClass(String s) {
    Class classRef;
    try {
      classRef = Class.forName(s);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
    return classRef;
  }

  // First step of decoding an obfuscated string literal.
  private static char[] toKeyChars(String s) {
    // A fresh array; only a single character is also XORed with 0x16, ahead of decrypt's index-0
    // value.
    char[] carr = s.toCharArray();
    if (carr.length == 1)
      carr[0] ^= 0x16;
    return carr;
  }

  /**
   * XORs each char with one of five values by i % 5, then interns the result; for example, index 8
   * gives 8 % 5 = 3 and uses 's'.
   */
  private static String decrypt(char[] carr) {
    char value;
    for (int i = 0, l = carr.length; i < l; i++) {
      switch (i % 5) {
        case 0:
          value = '\017';
          break;
        case 1:
          value = 'Y';
          break;
        case 2:
          value = 'T';
          break;
        case 3:
          value = 's';
          break;
        default:
          value = 0x16;
          break;
      }
      carr[i] = (char) (carr[i] ^ value);
    }
    return new String(carr).intern();
  }
}
