package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.IOTools;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class ClientPreferences {

  private final String filePath;
  private final ThemeInfo[] themes;

  private static final String preferencesFile;
  private static final String themeKey;
  private static final String localeKey;

  public ClientPreferences(String path, ThemeInfo[] themes) {
    this.filePath = (new File(path)).getAbsolutePath();
    Assert.notNull(themes);
    this.themes = themes;
  }

  public void save(ClientSettings settings)
      throws IOException {
    DataProperties properties = new DataProperties();
    properties.setProperty(themeKey, settings.getTheme().getName());
    properties.setProperty(localeKey, settings.getLocale().getLanguage());
    IOTools.writePropertiesFile(properties, preferencesFile, new File(this.filePath));
  }

  public ClientSettings load()
      throws IOException {
    DataProperties properties = new DataProperties(IOTools.readPropertiesFile(new File(this.filePath)));
    ClientSettings settings = new ClientSettings();
    settings.setTheme(this.findTheme(properties.getProperty(themeKey)));
    settings.setLocale(new Locale(properties.getProperty(localeKey)));
    return settings;
  }

  public ThemeInfo findTheme(String name)
      throws IOException {
    int flag = BuildFlags.flag;

    for(int index = 0; index < this.themes.length; ++index) {
      if (this.themes[index].getName().equalsIgnoreCase(name)) {
        return this.themes[index];
      }

      if (flag != 0) {
        break;
      }
    }

    throw new IOException(messageText);
  }


  private static char[] toXorChars(String s) {
    char[] src = s.toCharArray();
    int length = src.length;
    if (length == 1) {
      src[0] = (char) (src[0] ^ 19);
    }

    return src;
  }

  // Reverses the XOR mask applied to stored strings, using a five-character key.
  private static String decodeString(char[] charArray) {
    int length = charArray.length;

    int n = 0;
    while (length > n) {
      int n2 = n;

      char c = charArray[n2];

      char c2;
      switch (n % 5) {
        case 0:
          c2 = 'B';
          break;
        case 1:
          c2 = '\u000E';
          break;
        case 2:
          c2 = '#';
          break;
        case 3:
          c2 = '\u0003';
          break;
        default:
          c2 = '\u0013';
      }

      charArray[n2] = (char) (c ^ c2);

      ++n;
    }

    return new String(charArray).intern();
  }
  private static final String messageText = decodeString(toXorChars(""));


  static {
    themeKey = decodeString(toXorChars(""));
    localeKey = decodeString(toXorChars(""));
    preferencesFile = decodeString(toXorChars(""));
  }
}
