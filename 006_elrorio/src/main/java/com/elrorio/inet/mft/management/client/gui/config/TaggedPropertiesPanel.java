/*
 * Swing panel for choosing among a set of TaggedProperties, with an attached image. The
 * constructor builds the widgets and lays them out. It then shows sorted copies of the given
 * properties in a combo box, whose selection feeds a details table, and displays the image bytes
 * as an icon. The constructor's array is kept as originalProperties so ReloadAction can restore
 * it, while getProperties reads the combo model's current contents. Helper classes in the package
 * reach the private setters through the static accessors at the end.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;

import com.elrorio.util.gui.tools.LoadDataAction;

import com.elrorio.inet.mft.management.client.gui.CountRequest;
import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.inet.mft.management.client.gui.TaggedPropertiesCellRenderer;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class TaggedPropertiesPanel extends ContextPanel {

  /**
   * Kept exactly as passed in. setProperties sorts a separate array, so every reload starts from
   * this order.
   */
  private final TaggedProperties[] originalProperties;
  private final JLabel statusLabel;
  private final JComboBox propertiesCombo;
  private final JButton selectButton;
  private final JButton reloadButton;
  private final PropertiesTableModel detailModel;
  private final JTable table;
  /**
   * Holds the bytes last passed to setImage, which getImageData returns as they are.
   */
  private byte[] imageData;
  private final JLabel descriptionLabel;
  private final JLabel imageLabel;
  private final JButton loadImageButton;

  private static final int TABLE_HEIGHT = 250;

  /**
   * Resource keys and layout constraint strings, looked up by index in the methods below.
   */
  private static final String[] strings = new String[]{
    decodeString(prepareChars("")), // 0-
    decodeString(prepareChars("")), // 1-
    decodeString(prepareChars("")), // 2-
    decodeString(prepareChars("")), // 3-
    decodeString(prepareChars("")), // 4-
    decodeString(prepareChars("")), // 5-
    decodeString(prepareChars("")), // 6-
    decodeString(prepareChars("")), // 7-
    decodeString(prepareChars("")), // 8-
    decodeString(prepareChars("")), // 9-
    decodeString(prepareChars("")), // 10-
    decodeString(prepareChars("")), // 11-
    decodeString(prepareChars("")), // 12-
    decodeString(prepareChars("")), // 13-
  };

  // Constructor -------------------------------------------------------

  public TaggedPropertiesPanel(final EventContext context,
                               final TaggedProperties[] props,
                               final byte[] image) {
    super(context);

    this.originalProperties = props;

    this.statusLabel = new JLabel();

    this.propertiesCombo = new JComboBox();
    this.propertiesCombo.setRenderer(new TaggedPropertiesCellRenderer(this.context));
    // The listener is given this panel, through which it can reach refreshDetail.
    this.propertiesCombo.addItemListener(new PropertiesSelectionListener(this));

    this.selectButton = new JButton(new CountRequest(this.context, propertiesCombo));
    // Starts disabled; updateButtons enables it once the combo model holds at least one entry.
    this.selectButton.setEnabled(false);

    // Passes this before construction finishes. ReloadAction's constructor only stores the
    // reference.
    this.reloadButton = new JButton(new ReloadAction(this.context, this));

    this.detailModel = new PropertiesTableModel(this.context);
    this.table = new JTable(detailModel);
    this.descriptionLabel = new JLabel();
    this.imageLabel = new JLabel();
    this.loadImageButton = new JButton(createLoadAction());

    // All widgets exist by this point. Properties and image are loaded only after layout, and
    // setProperties ends by updating the select button.
    configureTable();
    setLabels();
    layoutPanel();

    setProperties(props);
    setImage(image);
  }

  /**
   * Returns the entries in current combo order, which is sorted order after setProperties. An
   * empty combo gives an empty array.
   */
  public TaggedProperties[] getProperties() {
    final List originalProps = new ArrayList();

    // The cast holds because a default JComboBox starts with a DefaultComboBoxModel, and
    // setProperties only installs that type.
    final DefaultComboBoxModel comboModel = (DefaultComboBoxModel) propertiesCombo.getModel();

    for (int i = 0; i < comboModel.getSize(); i++) {
      final TaggedProperties taggedProperties = (TaggedProperties) comboModel.getElementAt(i);
      originalProps.add(taggedProperties);
    }

    final TaggedProperties[] result = new TaggedProperties[originalProps.size()];
    return (TaggedProperties[]) originalProps.toArray(result);
  }

  public byte[] getImageData() {
    return imageData;
  }

  public String toString() {
    return new StringResource(context, strings[13]).toString();
  }

  private void configureTable() {
    table.putClientProperty(
      strings[11],
      Boolean.TRUE);
    table.getSelectionModel().setSelectionMode(
      ListSelectionModel.SINGLE_SELECTION);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);

    // Relies on the detail model having at least two columns. Both columns get minimum width 5;
    // the preferred widths are 5 for column 0 and 15 for column 1.
    table.getColumnModel().getColumn(0).setMinWidth(5);
    table.getColumnModel().getColumn(0).setPreferredWidth(5);
    table.getColumnModel().getColumn(1).setMinWidth(5);
    table.getColumnModel().getColumn(1).setPreferredWidth(15);

    // Read after the column widths are set, so the viewport width follows them while its height is
    // fixed at TABLE_HEIGHT, 250 pixels.
    final Dimension pSize = table.getPreferredSize();
    table.setPreferredScrollableViewportSize(
      new Dimension(pSize.width, TABLE_HEIGHT)
    );
  }

  private LoadDataAction createLoadAction() {
    // The target is bound to this panel, which lets loaded image bytes reach it through the
    // package's static setImage accessor.
    final ImageLoadTarget target = new ImageLoadTarget(this);

    final Notification notification = new Notification(
      context,
      strings[2],
      strings[1],
      0
    );

    return new LoadDataAction(
      context,
      strings[0],
      target,
      createFileChooser(),
      notification
    );

  }

  private JFileChooser createFileChooser() {
    return new ImageFileChooser(
      new StringResource(context, strings[3]).toString()
    );
  }

  private void setLabels() {
    statusLabel.setText(
      new StringResource(context, strings[5]).toString()
    );

    descriptionLabel.setText(
      new StringResource(context, strings[4]).toString()
    );
  }

  private void layoutPanel() {
    setLayout(new BorderLayout(0, 0));

    add(createInfoPanel(), strings[12]);
    add(createTablePanel(), strings[10]);
  }

  private JPanel createInfoPanel() {
    // Empty layout constraints; the column and row constraints come from strings[9] and
    // strings[7].
    final JPanel info = new JPanel(new MigLayout("", strings[9], strings[7]));

    info.add(descriptionLabel);

    final JScrollPane scrollable = new JScrollPane(imageLabel);
    scrollable.setPreferredSize(new Dimension(150, 70));
    info.add(scrollable);

    info.add(loadImageButton, strings[6]);

    info.add(statusLabel);
    info.add(propertiesCombo, strings[8]);
    info.add(selectButton, strings[8]);
    info.add(reloadButton, strings[6]);

    return info;
  }

  private JPanel createTablePanel() {
    final JPanel tp = new JPanel(new BorderLayout(0, 0));
    tp.add(new JScrollPane(table), strings[10]);
    tp.setBorder(UITools.createRecommendedBorder());
    return tp;
  }

  /**
   * A null array returns early and leaves the current model in place, but the finally block still
   * runs updateButtons. Otherwise each entry is rebuilt with the TaggedProperties copy
   * constructor, so the combo holds new objects, not the caller's.
   */
  private void setProperties(TaggedProperties[] props) {
    try {
      if (props == null) {
        return;
      }

      final TaggedProperties[] copy = new TaggedProperties[props.length];

      for (int i = 0; i < copy.length; i++) {
        copy[i] = new TaggedProperties(props[i]);
      }

      // Sorting the copy leaves the caller's array order intact, which ReloadAction depends on for
      // originalProperties.
      Arrays.sort(copy, new TaggedProperties.TagComparator());

      final DefaultComboBoxModel model = new DefaultComboBoxModel(copy);
      propertiesCombo.setModel(model);

      // Shows whatever the new model has selected. A DefaultComboBoxModel built from a non-empty
      // array selects its first element; from an empty array the selection is null, and that null
      // is passed on to loadProperties.
      refreshDetail();

    } finally {
      updateButtons();
    }
  }

  private void updateButtons() {
    final ComboBoxModel model = propertiesCombo.getModel();
    // For example, three entries enable the button and zero entries disable it.
    selectButton.setEnabled(model.getSize() > 0);
  }

  private void setImage(byte[] data) {
    // The icon is replaced before imageData is stored.
    imageLabel.setIcon(new ImageIcon(data));
    imageData = data;
  }

  private void refreshDetail() {
    final TaggedProperties tp = (TaggedProperties) propertiesCombo.getSelectedItem();
    detailModel.loadProperties(tp);
  }

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      // Only a one-character input gets this extra XOR with 0x1f, the key decodeString also uses
      // at index 4.
      chars[0] ^= (char) 0x1f;
    }
    return chars;
  }

  /**
   * XORs each character with one of five keys chosen by index modulo 5, so index 6 uses the 0x26
   * key. The result is interned.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i<len; i++) {
      switch(i % 5) {
        case 0:
          chars[i] ^= (char) 0x09;
          break;
        case 1:
          chars[i] ^= (char) 0x26;
          break;
        case 2:
          chars[i] ^= (char) 0x0a;
          break;
        case 3:
          chars[i] ^= (char) 0x12;
          break;
        case 4:
          chars[i] ^= (char) 0x1f;
          break;
      }
    }
    return new String(chars).intern();
  }

  // Accessors for the helper classes of this package

  static void setImage(TaggedPropertiesPanel pnl, byte[] image) {
    pnl.setImage(image);
  }

  static void refreshDetail(TaggedPropertiesPanel pnl) {
    pnl.refreshDetail();
  }

  static TaggedProperties[] getOriginalProperties(TaggedPropertiesPanel pnl) {
    // Hands out the stored array itself, not a copy.
    return pnl.originalProperties;
  }

  static void setProperties(TaggedPropertiesPanel pnl,
                            TaggedProperties[] props) {
    // Used by ReloadAction; the array is copied and sorted before display, so the argument is not
    // reordered.
    pnl.setProperties(props);
  }
}
