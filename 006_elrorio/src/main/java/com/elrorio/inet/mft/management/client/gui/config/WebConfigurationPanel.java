/*
 * Builds a Swing panel for editing web server settings: HTTP and HTTPS on/off, address and port,
 * HTTPS key alias, excluded ciphers, and two option check boxes. The constructor creates every
 * widget, sets its text from string resources through the event context, then places three
 * sub-panels in a BorderLayout. setConfiguration copies a WebConfiguration into the widgets, and
 * getConfiguration builds a new one from their current state. Domain visibility and default domain
 * are not edited here, so they pass through unchanged. Each enable check box is registered with an
 * EnablingController together with the widgets that depend on it.
 */
package com.elrorio.inet.mft.management.client.gui.config;
import com.elrorio.ControlFlags;

import com.elrorio.util.gui.tools.EnablingController;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebConfigurationPanel extends ContextPanel {

    private final JCheckBox httpEnabledCheckBox;
    private final JTextField httpAddressField;
    private final JLabel httpLabel;
    private final PortSpinner httpPortSpinner;
    private final JCheckBox httpsEnabledCheckBox;
    private final JTextField httpsAddressField;
    private final JLabel httpsLabel;
    private final PortSpinner httpsPortSpinner;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasComboBox;
    private final ListPanel excludedCiphersPanel;
    private final JLabel noteLabel;
    private final JCheckBox lostPasswordEnabledCheckBox;
    private final JCheckBox redirectHttpCheckBox;

    // Resource keys and layout constraints, stored encoded
    private final static String[] labels = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * Every widget is built before initTexts and initLayout run, because both methods use the
     * fields. An empty keyAliases array disables the HTTPS check box and alias combo here, but
     * setConfiguration later sets the combo's enabled state from the HTTPS flag alone.
     */
    public WebConfigurationPanel(EventContext context, String[] keyAliases, String[] excludedCiphers) {
        super(context);
        httpEnabledCheckBox = new JCheckBox();
        httpAddressField = new JTextField();
        httpLabel = new JLabel();
        httpPortSpinner = new PortSpinner();
        httpsEnabledCheckBox = new JCheckBox();
        httpsAddressField = new JTextField();
        httpsLabel = new JLabel();
        httpsPortSpinner = new PortSpinner();
        keyAliasLabel = new JLabel();
        keyAliasComboBox = new JComboBox(keyAliases);
        if (keyAliases.length == 0) {
            httpsEnabledCheckBox.setEnabled(false);
            keyAliasComboBox.setEnabled(false);
        }

        lostPasswordEnabledCheckBox = new JCheckBox();
        redirectHttpCheckBox = new JCheckBox();
        noteLabel = new JLabel();

        excludedCiphersPanel = new ListPanel(this.context, excludedCiphers, false);
        initTexts();
        initLayout();
    }

    /**
     * The excluded ciphers are the list panel's unselected elements. A null combo selection
     * becomes "" rather than null.
     */
    public WebConfiguration getConfiguration() {
        return new WebConfiguration(
                httpEnabledCheckBox.isSelected(),
                httpAddressField.getText(),
                httpPortSpinner.getIntValue(),
                httpsEnabledCheckBox.isSelected(),
                httpsAddressField.getText(),
                httpsPortSpinner.getIntValue(),
                keyAliasComboBox.getSelectedItem() != null ? keyAliasComboBox.getSelectedItem().toString() : "",
                excludedCiphersPanel.getUnselectedElements(),
                lostPasswordEnabledCheckBox.isSelected(),
                redirectHttpCheckBox.isSelected(),
                domainVisible,
                defaultDomain
        );
    }

    /** kept as loaded: this form does not edit them */
    private boolean domainVisible = true;
    /**
     * These stay true and "" until setConfiguration copies them, so getConfiguration called
     * earlier returns those defaults.
     */
    private String defaultDomain = "";

    public void setConfiguration(WebConfiguration configuration) {
        domainVisible = configuration.getDomainVisible();
        defaultDomain = configuration.getDefaultDomain();
        httpAddressField.setText(configuration.getHttpAddress());
        // Each address field and port spinner is enabled exactly when its protocol is enabled in
        // the loaded configuration.
        httpAddressField.setEnabled(configuration.getHttpEnabled());
        httpPortSpinner.setIntValue(configuration.getHttpPort());
        httpPortSpinner.setEnabled(configuration.getHttpEnabled());
        httpEnabledCheckBox.setSelected(configuration.getHttpEnabled());
        httpsAddressField.setText(configuration.getHttpsAddress());
        httpsAddressField.setEnabled(configuration.getHttpsEnabled());
        httpsPortSpinner.setIntValue(configuration.getHttpsPort());
        httpsPortSpinner.setEnabled(configuration.getHttpsEnabled());
        httpsEnabledCheckBox.setSelected(configuration.getHttpsEnabled());

        String keyAlias = configuration.getKeyAlias();
        // A null alias with a non-empty combo selects the first alias. With an empty combo, a null
        // alias goes to the else branch, setSelectedItem(null) clears the selection, and
        // getConfiguration then reports "".
        if (keyAlias == null && keyAliasComboBox.getItemCount() > 0) {
            keyAliasComboBox.setSelectedIndex(0);
            if (ControlFlags.flag != 0) {
                keyAliasComboBox.setSelectedItem(keyAlias);
            }
        } else {
            // The combo is never made editable, so an alias that is not in its list leaves the
            // current selection unchanged.
            keyAliasComboBox.setSelectedItem(keyAlias);
        }

        keyAliasComboBox.setEnabled(configuration.getHttpsEnabled());
        excludedCiphersPanel.setUnselectedElements(configuration.getExcludedCiphers());

        lostPasswordEnabledCheckBox.setSelected(configuration.getLostPasswordEnabled());
        redirectHttpCheckBox.setSelected(configuration.getRedirectHttp());
    }

    public String toString() {
        // Returns the panel's title text, looked up from labels[0] through the context.
        return new StringResource(context, labels[0]).toString();
    }

    private void initTexts() {
        httpEnabledCheckBox.setText(new StringResource(context, labels[7]).toString());
        httpLabel.setText(new StringResource(context, labels[3]).toString());
        httpsEnabledCheckBox.setText(new StringResource(context, labels[4]).toString());
        // The HTTP and HTTPS labels share labels[3].
        httpsLabel.setText(new StringResource(context, labels[3]).toString());
        keyAliasLabel.setText(new StringResource(context, labels[1]).toString());
        noteLabel.setText(new StringResource(context, labels[6]).toString());
        lostPasswordEnabledCheckBox.setText(new StringResource(context, labels[2]).toString());
        redirectHttpCheckBox.setText(new StringResource(context, labels[5]).toString());
    }


    private void initLayout() {
        new EnablingController(httpEnabledCheckBox, httpAddressField, httpPortSpinner);
        new EnablingController(httpsEnabledCheckBox, new JComponent[]{httpsAddressField, httpsPortSpinner, keyAliasComboBox});

        setLayout(new BorderLayout(0, 0));

        // The three sub-panels go into the BorderLayout using labels[15], [13] and [14] as
        // position constraints.
        add(createServerPanel(), labels[15]);
        // Adds 12-pixel padding on the left, bottom and right of the cipher list and none on top.
        excludedCiphersPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 12));
        add(excludedCiphersPanel, labels[13]);
        add(createOptionsPanel(), labels[14]);
    }

    private JPanel createServerPanel() {
        // MigLayout places cells in the order they are added, so reordering these calls moves
        // widgets in the grid. Both address fields use labels[11], and most trailing widgets use
        // labels[9].
        JPanel panel = new JPanel(new MigLayout("", labels[12], labels[10]));
        panel.add(httpEnabledCheckBox);
        panel.add(httpAddressField, labels[11]);
        panel.add(httpLabel);
        panel.add(httpPortSpinner, labels[9]);
        panel.add(httpsEnabledCheckBox);
        panel.add(httpsAddressField, labels[11]);
        panel.add(httpsLabel);
        panel.add(httpsPortSpinner, labels[9]);
        panel.add(keyAliasLabel);
        panel.add(keyAliasComboBox, labels[9]);
        panel.add(noteLabel, labels[9]);

        return panel;
    }

    private JPanel createOptionsPanel() {
        // Shares the row constraints labels[10] with the server panel but uses its own column
        // constraints, labels[8].
        JPanel panel = new JPanel(new MigLayout("", labels[8], labels[10]));
        panel.add(lostPasswordEnabledCheckBox, labels[9]);
        panel.add(redirectHttpCheckBox, labels[9]);

        return panel;
    }

    private static char[] toXorChars(String s) {
        // toCharArray returns a fresh array, so xorDecode's in-place writes leave the source
        // string untouched. Only a one-character input is first XORed with 'd'; longer inputs pass
        // through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'd';
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorDecode(char[] chars) {
        // The key value is chosen by position modulo 5. For example, index 7 gives 7 % 5 = 2,
        // which uses 20, and index 10 wraps back to 78.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^
                    switch (i % 5) {
                        case 0 -> 78;
                        case 1 -> 11;
                        case 2 -> 20;
                        case 3 -> 23;
                        default -> 100;
                    }
            );
        }
        // intern returns the canonical pooled instance of the resulting string.
        return new String(chars).intern();
    }
}
