/*
 * Saves and loads a client's theme and language in a properties file. save writes the theme name
 * and locale language under two keys, with a header line. load reads them back, finds the theme by
 * name among those given at construction, and builds a Locale from the language alone. When no
 * known theme has the stored name, load fails with IOException.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.IOTools;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class ThemeLocaleStore {
    private static final String FILE_HEADER;
    private static final String THEME_KEY;
    private static final String LANGUAGE_KEY;
    private final String filePath;
    private final ThemeInfo[] themes;

    static {
        FILE_HEADER = decodeString(toKeyChars(""));
        LANGUAGE_KEY = decodeString(toKeyChars(""));
        THEME_KEY = decodeString(toKeyChars(""));
    }

    public ThemeLocaleStore(String s, ThemeInfo[] athemeinfo) {
        // The path is made absolute once, at construction.
        filePath = (new File(s)).getAbsolutePath();
        Assert.notNull(athemeinfo);
        themes = athemeinfo;
    }

    public void save(ClientSettings clientsettings) throws IOException {
        DataProperties dataproperties = new DataProperties();
        // Only the theme name and the language are stored, so the locale's country and variant are
        // lost; for example, a Canada-French locale reloads as plain French.
        dataproperties.setProperty(THEME_KEY, clientsettings.getTheme().getName());
        dataproperties.setProperty(LANGUAGE_KEY, clientsettings.getLocale().getLanguage());
        IOTools.writePropertiesFile(dataproperties, FILE_HEADER, new File(filePath));
    }

    public ClientSettings load() throws IOException {
        DataProperties dataproperties = new DataProperties(IOTools.readPropertiesFile(new File(filePath)));
        ClientSettings clientsettings = new ClientSettings();
        clientsettings.setTheme(findTheme(dataproperties.getProperty(THEME_KEY)));
        clientsettings.setLocale(new Locale(dataproperties.getProperty(LANGUAGE_KEY)));
        return clientsettings;
    }

    /**
     * Matches names without regard to case and returns the first match, so "Dark" matches a theme
     * named "dark". When no theme matches, including when the array is empty, it throws
     * IOException.
     */
    public ThemeInfo findTheme(String s) throws IOException {
        boolean branchFlag = ClientSession.branchFlag;
        for (int i = 0; i < themes.length; i++ ) {
            if (themes[i].getName().equalsIgnoreCase(s))
                return themes[i];
            if (branchFlag)
                break;
        }

        throw new IOException(lookupName);
    }


    private static final String lookupName = decodeString(toKeyChars(""));

    private static char[] toKeyChars(String value){
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            // A single character is XORed with 68 here and with 76 at index 0, so overall it is
            // XORed with 68 ^ 76 = 8.
            chars[0] = (char)(chars[0] ^ 68);
        }

        return chars;
    }

    // XORs each character with a key that cycles over five values.
    private static String decodeString(char[] keys) {
        char[] chars = keys;
        int length = keys.length;

        // The array is changed in place and the key cycles every five characters; for example,
        // index 3 gives 3 % 5 = 3, so the key is 80.
        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            char key;
            switch(index % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 68;
            }
            chars[index] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
