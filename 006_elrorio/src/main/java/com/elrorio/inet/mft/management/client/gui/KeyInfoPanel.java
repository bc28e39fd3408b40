/*
 * Builds a read-only information block: an icon beside two header lines, then two captioned tables
 * backed by LicenseTableModel and NetworkInterfaceTableModel. Everything is placed in a MigLayout
 * grid. The label keys, the gap setting and the icon's resource location are built from constants
 * when the class loads. The icon's URL is found relative to a class that is loaded by name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.HeaderLabel;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.resources.StringResource;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

final class KeyInfoPanel extends ContextPanel {

     /**
      * Resolves the image resource relative to a class loaded by name; if that class is missing,
      * loadClass throws NoClassDefFoundError and the static initialiser fails.
      */
     private static final Icon icon =
             new ImageIcon(loadClass(decode(toChars(""))).getResource(decode(toChars(""))), "");

     /**
      * Indexes 0 to 4 are text resource keys; index 5 is passed to MigLayout as the gap for both
      * columns and rows, not looked up as a resource.
      */
     private static final String[] labelKeys = {
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars(""))
     };

     /**
      * Preferred size shared by both table scroll panes: 200 pixels wide by 84 high.
      */
     private static final Dimension tableSize = new Dimension(200, 84);

     private final JLabel titleLabel;
     private final JLabel valueLabel;
     private final JLabel extraLabel;
     private final JLabel noteLabel;
     private final JLabel footerLabel;

     public KeyInfoPanel(EventContext context) {
          super(context);

          this.titleLabel = new HeaderLabel(6);
          this.valueLabel = new JLabel();
          this.extraLabel = new JLabel();
          this.noteLabel = new JLabel();
          this.footerLabel = new JLabel();

          initTexts();
          layoutComponents();
     }

     private void initTexts() {
          // The keys are not assigned in order: the value label uses index 2, the extra label 4,
          // the note 1 and the footer 3.
          titleLabel.setText(new StringResource(context, labelKeys[0]).toString());
          valueLabel.setText(new StringResource(context, labelKeys[2]).toString());
          extraLabel.setText(new StringResource(context, labelKeys[4]).toString());
          noteLabel.setText(new StringResource(context, labelKeys[1]).toString());
          footerLabel.setText(new StringResource(context, labelKeys[3]).toString());
     }

     private void layoutComponents() {
          // The same gap string applies to both the column constraints and the row constraints.
          setLayout(new MigLayout(new LC(), new AC().gap(labelKeys[5]), new AC().gap(labelKeys[5])));

          // The icon spans column 0 across rows 0 and 1, so the title and value labels sit beside
          // it in column 1.
          add(new JLabel(icon), new CC().cell(0, 0, 1, 2));
          add(titleLabel, new CC().cell(1, 0));
          add(valueLabel, new CC().cell(1, 1));

          // Rows 2 to 5 each span three columns; the two tables also grow horizontally to fill the
          // width.
          add(noteLabel, new CC().cell(0, 2, 3, 1));
          add(createKeyTable(), new CC().cell(0, 3, 3, 1).growX());

          add(footerLabel, new CC().cell(0, 4, 3, 1));
          add(createCertificateTable(), new CC().cell(0, 5, 3, 1).growX());
     }

     /**
      * Single selection, no spacing between cells, and fixed column order and widths; column 1
      * shows tooltips. setEnabled(false) blocks all user interaction with the table.
      */
     private JComponent createKeyTable() {
          JTable table = new JTable(new LicenseTableModel(context));

          table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          table.setIntercellSpacing(new Dimension(0, 0));
          table.getTableHeader().setReorderingAllowed(false);
          table.getTableHeader().setResizingAllowed(false);
          table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
          table.setEnabled(false);

          JScrollPane scrollPane = new JScrollPane(table);
          scrollPane.setPreferredSize(tableSize);

          return scrollPane;
     }

     private JComponent createCertificateTable() {
          JTable table = new JTable(new NetworkInterfaceTableModel(context));

          table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          table.setIntercellSpacing(new Dimension(0, 0));
          table.getTableHeader().setReorderingAllowed(false);
          table.getTableHeader().setResizingAllowed(false);
          table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
          // Columns 1 and 2 both get tooltip renderers, so the model must have at least three
          // columns or getColumn throws.
          table.getColumnModel().getColumn(2).setCellRenderer(new TooltipTableCellRenderer());
          table.setEnabled(false);

          JScrollPane scrollPane = new JScrollPane(table);
          scrollPane.setPreferredSize(tableSize);

          return scrollPane;
     }

     /**
      * Converts a ClassNotFoundException into an unchecked NoClassDefFoundError with the cause
      * kept, so it can be called from a static field initialiser.
      */
     static Class<?> loadClass(String name) {
          try {
               return Class.forName(name);
          } catch (ClassNotFoundException e) {
               throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
          }
     }

     /**
      * Converts a masked constant to characters, unmasking a single-character value.
      */
     private static char[] toChars(String value) {
          char[] chars = value.toCharArray();
          if (chars.length == 1) {
               // Only a one-character value gets this extra XOR before decode.
               chars[0] ^= 0x24;
          }
          return chars;
     }

     /**
      * Reverses the rotating XOR mask applied to string constants.
      */
     private static String decode(char[] chars) {
          for (int index = 0; index < chars.length; index++) {
               int key;
               switch (index % 5) {
                    case 0:
                         key = 60;
                         break;
                    case 1:
                         key = 43;
                         break;
                    case 2:
                         key = 13;
                         break;
                    case 3:
                         key = 28;
                         break;
                    default:
                         key = 36;
                         break;
               }
               // The key is chosen by the position modulo 5 and repeats every five characters; the
               // array is changed in place.
               chars[index] = (char) (chars[index] ^ key);
          }
          return new String(chars).intern();
     }

}
