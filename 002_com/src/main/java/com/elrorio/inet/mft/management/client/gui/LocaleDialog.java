/*
 * Dialog that wraps a LocalePanel built from the given locales, with a title resolved as a string
 * resource and a fixed size of 350 by 240. Once the dialog has been shown, selectedLocale reads
 * the choice back from that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Locale;

public final
class LocaleDialog extends StandardDialog
{



    private static final String titleKey = decode(toXorChars(""));
    private static final Dimension dialogSize = new Dimension(350, 240);

    private final LocalePanel content;


    public
    LocaleDialog(EventContext context, Locale[] locales)
    {
        super(null, new StringResource(context, titleKey).toString(),
              new LocalePanel(context, locales), context);
        // The panel created inside the super call can only be reached afterwards through
        // getContent, because it cannot be stored in a field before super returns.
        content = (LocalePanel)getContent();
        setSize(dialogSize);
    }


    public
    Locale selectedLocale()
    {
        return content.getSelectedLocale();
    }

    /**
     * Only a one-char string is changed here, by XOR with 125.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 125);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5: 3, 57, 27 and 43 for
     * remainders 0 to 3, and 125 for remainder 4. The result is interned.
     */
    private static String decode(char[] chars) {
        char[] a;
        int a2 = (a = chars).length;
        for (int i = 0; i < a2; ++i) {
            int n = i % 5;
            int n3 = i;
            int keyChar = 125;
            switch (n) {
                default: {
                    keyChar = 125;
                    break;
                }
                case 0: {
                    keyChar = 3;
                    break;
                }
                case 1: {
                    keyChar = 57;
                    break;
                }
                case 2: {
                    keyChar = 27;
                    break;
                }
                case 3: {
                    keyChar = 43;
                    break;
                }
            }
            a[n3] = (char)(a[n3] ^ keyChar);
        }
        return new String(chars).intern();
    }
}
