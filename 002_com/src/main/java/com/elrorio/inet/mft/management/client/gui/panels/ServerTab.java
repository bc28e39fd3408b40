/*
 * Details panel and tree item for server connection settings, holding one tab with a
 * ThemeSettingsPanel. The constructor adds the tab, then pushes the given ClientSettings into that
 * panel, and getServer reads the current selection back. The shared icon is loaded once at class
 * initialization from a resource resolved relative to a class that loadClass finds by name.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.management.client.gui.AbstractDetailsPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ServerTab extends AbstractDetailsPanel implements TreeItem {

    /**
     * The tabs field is inherited from AbstractDetailsPanel, and the tab is added before the
     * settings are applied.
     */
    public ServerTab(EventContext context, ClientSettings settings) {
        super(context);
        addTabs();
        settingsPanel.setSelection(settings);
    }

    public ClientSettings getServer() {
        return settingsPanel.getSelection();
    }

    /**
     * The tree label is the same text as toString.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return new StringResource(context, strings[1]).toString();
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    /**
     * The tab title is the settings panel's own toString.
     */
    private void addTabs() {
        tabs.addTab(settingsPanel.toString(), settingsPanel);
    }

    private final ThemeSettingsPanel settingsPanel = new ThemeSettingsPanel(context);
    /**
     * Caches the resolved class; the ternary resolves it only while the field is null.
     */
    static Class iconClass;
    /**
     * getResource looks up the name relative to the class that was just resolved, and the
     * resulting URL feeds the ImageIcon.
     */
    private static final Icon icon = new ImageIcon((iconClass == null
            ? (iconClass = loadClass(decodeString(toXorChars(""))))
            : iconClass).getResource(decodeString(toXorChars(""))), "");
    private static final String[] strings = {
decodeString(toXorChars("")), decodeString(toXorChars(""))
    };
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as its cause, then
     * rethrows any Throwable through sneakyThrow, so no checked exception needs declaring. A
     * failure here stops the class's static initialization.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name); 
            }
            catch(ClassNotFoundException shouldNotBeHere) {
                throw new NoClassDefFoundError().initCause(shouldNotBeHere);
            }
        }
        catch(Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to the type parameter is erased, so the Throwable is thrown as it is while the
     * compiler sees no checked exception. The RuntimeException return type lets callers write
     * throw sneakyThrow(t) to end a branch.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Only a one-character input gets this class's single key; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70; // XOR key if it's just 1 character
        }
        return chars;
    }

    /**
     * XORs each char in place with entry ptr % 5 of this class's key table, so for example
     * position 5 reuses entry 0, and returns the interned String.
     */
    private static String decodeString(char[] chars) {
        char[] string = chars;
        int ptr = 0;
        for(int len = string.length; ptr < len; ptr++) {
          string[ptr] ^= (char) new int[] {
                          84,
                          78,
                          61,
                          32,
                          112}[ptr%5];
        }
        return new String(string).intern();
      }
}
