/*
 * Lets the user pick among a set of TaggedProperties, shows the chosen one in a table, and loads
 * an image. The combo box holds sorted TaggedProperties built from the array given to the
 * constructor. ReloadAction and the other package classes reach the private setters through static
 * helpers, and ReloadAction uses them to restore the initial array. getProperties and getImageData
 * read back the current combo contents and image bytes. The constructor creates the components,
 * configures and lays them out, and only then fills the combo and the image, because both steps
 * need the components in place.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.TaggedPropertiesCellRenderer;
import com.elrorio.inet.mft.management.client.gui.AddLanguageAction;
import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

final class PropertiesListPanel extends ContextPanel {

    /**
     * Preferred table viewport height in pixels; the width follows the table's preferred width.
     */
    private static final int viewportHeight = 250;

    /**
     * Kept exactly as passed in; reload reads it through getInitialProperties, so reload always
     * goes back to these entries and not to the current combo contents.
     */
    private final TaggedProperties[] properties;
    private final JLabel titleLabel;
    private final JComboBox                 propertiesCombo;
    private final JButton                   selectButton;
    private final JButton                   reloadButton;
    private final PropertiesTableModel      tableModel;
    private final JTable                    table;

    /**
     * Not final because setImage replaces it; getImageData returns the current value.
     */
    private byte[]      imageData;
    private final JLabel       descriptionLabel;
    private final JLabel       imageLabel;
    private final JButton                   loadButton;

    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    public PropertiesListPanel(EventContext context, TaggedProperties[] properties, byte[] imageData) {
        super(context);
        this.properties = properties;

        this.titleLabel = new JLabel();
        this.propertiesCombo = new JComboBox();
        propertiesCombo.setRenderer(new TaggedPropertiesCellRenderer(this.context));
        propertiesCombo.addItemListener(new DataStoreListener(this));
        selectButton = new JButton(new AddLanguageAction(this.context, propertiesCombo));
        // Starts disabled; updateButtonState enables it once the combo has at least one item.
        selectButton.setEnabled(false);
        reloadButton = new JButton(new ReloadAction(this.context, this));

        tableModel = new PropertiesTableModel(this.context);
        table = new JTable(tableModel);
        descriptionLabel = new JLabel();
        imageLabel = new JLabel();
        loadButton = new JButton(createLoadAction());

        // Runs after the table and its model exist, because it sizes the model's first two
        // columns.
        configureTable();

        initLabels();
        layoutComponents();
        setProperties(properties);
        setImage(imageData);
    }

    /**
     * Reads the combo's current items in display order rather than the initial array; an empty
     * combo gives an empty array.
     */
    public TaggedProperties[] getProperties() {
        List properties = new ArrayList();
        // The cast holds because a default JComboBox and setProperties both use
        // DefaultComboBoxModel.
        DefaultComboBoxModel model = (DefaultComboBoxModel) propertiesCombo.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            properties.add(model.getElementAt(i));
        }
        return (TaggedProperties[]) (TaggedProperties[]) properties.toArray(new TaggedProperties[properties.size()]);
    }

    public byte[] getImageData() {
        return imageData;
    }

    /**
     * Gives the localized text for one key, so this panel's string form is a display label.
     */
    public String toString() {
        return new StringResource(context, strings[5]).toString();
    }

    /*
     * Private Helpers
     */

    private void configureTable() {
        // Sets a client property on the table under one of the class keys.
        table.putClientProperty(strings[10], Boolean.TRUE);
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so only one row can be selected.
        table.getSelectionModel().setSelectionMode(0);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        // The model must have at least two columns, or these getColumn calls fail.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);

        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);

        // Runs after the column widths are set, so the preferred width reflects them.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, viewportHeight));
    }

    /**
     * Combines a file chooser, an error notification and an AccessDeniedResponse bound to this
     * panel into the load button's action.
     */
    private LoadDataAction createLoadAction() {
        AccessDeniedResponse listener = new AccessDeniedResponse(this);
        Notification notification = new Notification(context, strings[4], strings[3], 0);
        return new LoadDataAction(context, strings[2], listener, createFileChooser(), notification);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser(new StringResource(context, strings[11]).toString());
    }

    private void initLabels() {
        titleLabel.setText(new StringResource(context, strings[13]).toString());
        descriptionLabel.setText(new StringResource(context, strings[12]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 0));
        // The two keys serve as BorderLayout constraints that place the control panel and the
        // table panel.
        add(createControlPanel(), strings[1]);
        add(createTablePanel(), strings[0]);
    }

    private JPanel createControlPanel() {
        // The empty first argument leaves MigLayout's layout constraints at their defaults; the
        // column and row constraints come from keys.
        JPanel panel = new JPanel(new MigLayout("", strings[6], strings[9]));
        panel.add(descriptionLabel);
        JScrollPane imageScrollPane = new JScrollPane(imageLabel);
        // Keeps the image area at a fixed preferred 150 by 70 pixels, whatever the image size.
        imageScrollPane.setPreferredSize(new Dimension(150, 70));
        panel.add(imageScrollPane);
        panel.add(loadButton, strings[7]);
        panel.add(titleLabel);
        panel.add(propertiesCombo, strings[8]);
        panel.add(selectButton, strings[8]);
        panel.add(reloadButton, strings[7]);
        return panel;
    }

    private JPanel createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(new JScrollPane(table), strings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * A null array leaves the combo as it is. The finally block still updates the button in that
     * case and when an exception is thrown. The sort works on new objects, so the caller's array
     * order is unchanged. For example, three entries give three combo items, the first sorted item
     * selected, the table showing it and the button enabled.
     */
    private void setProperties(TaggedProperties[] properties) {
        try {
            if (properties == null) return;

            // sort copies of the properties by tag
            TaggedProperties[] sorted = new TaggedProperties[properties.length];
            for (int i = 0; i < sorted.length; i++) {
                sorted[i] = new TaggedProperties(properties[i]);
            }
            Arrays.sort(sorted, new TaggedProperties.TagComparator());

            DefaultComboBoxModel model = new DefaultComboBoxModel(sorted);
            propertiesCombo.setModel(model);
            refreshTableSelection();
        } finally {
            updateButtonState();
        }
    }

    /**
     * Enabled exactly when the combo holds at least one item.
     */
    private void updateButtonState() {
        selectButton.setEnabled(propertiesCombo.getModel().getSize() > 0);
    }

    private void setImage(byte[] imageData) {
        imageLabel.setIcon(new ImageIcon(imageData));
        this.imageData = imageData;
    }

    /**
     * When the combo is empty the selected item is null, and that null is passed to the table
     * model.
     */
    private void refreshTableSelection() {
        TaggedProperties selected = (TaggedProperties) propertiesCombo.getSelectedItem();
        tableModel.setProperties(selected);
    }

    /**
     * Static package-level helpers that expose the private methods to other classes here; each
     * takes the target panel explicitly.
     */
    static void setImage(PropertiesListPanel panel, byte[] imageData) {
        panel.setImage(imageData);
    }

    static void refreshTableSelection(PropertiesListPanel panel) {
        panel.refreshTableSelection();
    }

    static TaggedProperties[] getInitialProperties(PropertiesListPanel panel) {
        return panel.properties;
    }

    static void setProperties(PropertiesListPanel panel, TaggedProperties[] properties) {
        panel.setProperties(properties);
    }

    // decodes the obfuscated string constants
    private static char[] toXorChars(String source) { char[] target = source.toCharArray(); if(target.length==1){ target[0]^=0x76;} return target; }
    /**
     * Decodes in place by XORing character i with one of five constants chosen by i % 5, then
     * interns the result.
     */
    private static String decodeString(char[] source) { char[] target = source; for(int i = 0, length = target.length; i < length; i++){ char ch = target[i]; switch(i % 5){ case 0: ch ^= 0x50; break; case 1: ch ^= 0x1A; break; case 2: ch ^= 0x76; break; case 3: ch ^= 0x3D; break; default : ch ^= 0x76; break;} target[i] = ch;} return new String(target).intern();}

}
