/*
 * Details panel and tree item for web settings, with two tabs: a WebConfigurationPanel built from
 * the user store and server certificate aliases, and a PropertiesListPanel holding tagged
 * properties and image bytes. The constructor creates both panels, adds them as tabs, and then
 * loads the configuration into the web settings. The getters read current values back from the two
 * panels, and isCorrect checks only the web settings panel. The icon and texts come from static
 * tables filled at class initialization.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AbstractDetailsPanel;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class WebTab extends AbstractDetailsPanel implements Verifiable, TreeItem {

    /**
     * Both panels must be assigned before addTabs uses them. The configuration is applied last,
     * after the tabs exist.
     */
    public WebTab(EventContext context,
                  String[] userStoreAliases,
                  String[] serverCertificateAliases,
                  WebConfiguration configuration,
                  TaggedProperties[] properties,
                  byte[] imageData)
    {
        super(context);
        webSettings = new WebConfigurationPanel(context, userStoreAliases, serverCertificateAliases);
        propertiesPanel = new PropertiesListPanel(this.context, properties, imageData);
        addTabs();
        webSettings.setConfiguration(configuration);
    }

    public WebConfiguration getConfiguration() {
        return webSettings.getConfiguration();
    }

    /**
     * Returns what the properties panel holds now, not the array that was passed to the
     * constructor.
     */
    public TaggedProperties[] getProperties() {
        return propertiesPanel.getProperties();
    }

    /**
     * Image bytes as currently held by the properties panel.
     */
    public byte[] getData() {
        return propertiesPanel.getImageData();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return new StringResource(context, strings[0]).toString();
    }

    public String toString() {
        return new StringResource(context, strings[1]).toString();
    }

    /**
     * Only the web settings are verified; the properties tab plays no part in the result.
     */
    public boolean isCorrect() {
        return webSettings.isCorrect();
    }

    /**
     * Tab order is web settings first and properties second.
     */
    private void addTabs() {
        tabs.addTab(webSettings.toString(), webSettings);
        tabs.addTab(propertiesPanel.toString(), propertiesPanel);
    }

    private final WebConfigurationPanel webSettings;
    private final PropertiesListPanel propertiesPanel;

    /**
     * Caches the resolved class so that the ternary below resolves it only while this field is
     * null.
     */
    static Class iconClass;
    private static final Icon icon = new ImageIcon((iconClass == null
            ? (iconClass = loadClass(decodeString(toXorChars(""))))
            : iconClass).getResource(decodeString(toXorChars(""))), "");
    private static final String[] strings = {
decodeString(toXorChars("")), decodeString(toXorChars(""))
    };
    
    /**
     * A missing class is rethrown as NoClassDefFoundError with the lookup failure as its cause,
     * passed through sneakyThrow so the static initializer needs no checked handling.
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
     * Type erasure turns the cast into a no-op, so any Throwable escapes undeclared; the return
     * type exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * This class's single key applies only when the input has exactly one character.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37; // XOR key if it's just 1 character
        }
        return chars;
    }

    /**
     * Each char is XORed with the key entry at ptr % 5 in place, and the result is interned so
     * that equal table entries share one instance.
     */
    private static String decodeString(char[] chars) {
        char[] string = chars;
        int ptr = 0;
        for(int len = string.length; ptr < len; ptr++) {
          string[ptr] ^= (char) new int[] {
                          61,
                          105,
                          34,
                          120,
                          55}[ptr%5];
        }
        return new String(string).intern();
      }
}
