/*
 * Base panel for tabbed views. The constructor creates one JTabbedPane and places it in a
 * BorderLayout under the constraint held in strings, so subclasses add their tabs to the shared
 * tabs field. wrapInScrollPane gives a subclass tab content that scrolls and carries the
 * recommended border. The static initializer computes strings once, when the class loads, through
 * toChars and decode.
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

/**
 * This is a base class which arranges framework to show tabbed panels.
 */
public abstract class AbstractTabPanel extends ContextPanel {
    
    /**
     * Created in the constructor and never replaced; subclasses fill it with their tabs.
     */
    protected final JTabbedPane tabs;

    protected AbstractTabPanel(EventContext context) {
        super(context);
        this.tabs = new JTabbedPane();
        setLayout(new BorderLayout());
        add(tabs, strings);
    }

    protected JComponent wrapInScrollPane(JComponent alien) {
        // The scroll pane is nested in its own panel so the border sits on the wrapper, outside
        // the scrolling area.
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(new JScrollPane(alien));
        wrapper.setBorder(UITools.createRecommendedBorder());
        return wrapper;
    }
    
    private static final String strings;
    
    public static int count;
    
    static {
        strings = decode(toChars(""));
    }

    /**
     * A one-character input has its single char XORed with 0x78; empty or longer input passes
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo five, so index 7 takes the case 2 key (8). The
            // array is changed in place and the result is interned.
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
