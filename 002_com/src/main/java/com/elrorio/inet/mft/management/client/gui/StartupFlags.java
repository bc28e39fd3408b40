/*
 * Base panel for startup flag editors. It fills itself with a single tabbed pane under a border
 * layout. Subclasses add their pages to the protected tabs field and can wrap long content with
 * wrapInScrollPane.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public abstract class StartupFlags extends ContextPanel {
    protected final JTabbedPane tabs;

    protected StartupFlags(EventContext eventcontext) {
        super(eventcontext);
        tabs = new JTabbedPane();
        setLayout(new BorderLayout());
        // tabConstraint is a static final field set during class initialization, so it already
        // holds its value when this constructor runs.
        add(tabs, tabConstraint);
    }

    /**
     * Places the component in a scroll pane at the center of a panel with the recommended border.
     * A border layout puts a child added without a constraint in its center.
     */
    protected JComponent wrapInScrollPane(JComponent component) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(component));
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Only a one-character input is XORed here, with 57; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 57;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, cycling through 100,
     * 68, 112, 77 and 57, and returns the interned result.
     */
    private static String decodeString(char chars[]) {
        char arraychar[] = chars;
        for (int i = 0, j = ((char[]) (arraychar)).length; i < j; i++) {
            char c = arraychar[i];
            int k = i % 5;
            int l;
            switch (k) {
            case 0:
                l = 100;
                break;
            case 1:
                l = 68;
                break;
            case 2:
                l = 112;
                break;
            case 3:
                l = 77;
                break;
            default:
                l = 57;
            }
            arraychar[i] = (char) (c ^ l);
        }

        return new String(chars).intern();
    }
    private static final String tabConstraint = decodeString(toXorChars(""));
}
