// Stand-in for the Incors Alloy look and feel (commercial, not served): Metal with the property and theme calls the GUI makes.
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {

    private static final Properties properties = new Properties();

    private AlloyTheme theme;

    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /** Takes the theme; the stand-in keeps Metal's colours. */
    public void setTheme(AlloyTheme theme, boolean update) {
        this.theme = theme;
    }

    public String getName() {
        return "Alloy";
    }
}
