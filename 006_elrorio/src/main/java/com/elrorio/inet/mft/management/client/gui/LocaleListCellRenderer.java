/*
 * Shows each Locale in a Swing list as its language name in the default display locale, with no
 * icon, and leaves any other value as DefaultListCellRenderer drew it.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LocaleListCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean cellFocused) {
        // The returned component is this renderer, so the setIcon and setText calls below change
        // what is returned.
        Component component = super.getListCellRendererComponent(list, value, index, selected, cellFocused);
        if (value instanceof Locale) {
            Locale locale = (Locale) value;

            setIcon(null);
            setText(locale.getDisplayLanguage());
        }
        return component;
    }

}
