/*
 * Modal-style dialog built around a LocaleChooserPanel for the given locales. Its title comes from
 * a StringResource lookup, its size is fixed at 350 by 240, and its parent is null.
 * getSelectedLocale just forwards to the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.Dimension;
import java.util.Locale;

public final class LocaleDialog extends StandardDialog
{

    private static final String titleKey = decodeChars(stringToChars(""));
    private static final Dimension size = new Dimension(350, 240);
    /**
     * Instance field initializers run after the super constructor returns, so getContent here
     * yields the LocaleChooserPanel passed to super.
     */
    private final LocaleChooserPanel content = (LocaleChooserPanel)getContent();

    public LocaleDialog(EventContext context, Locale locales[])
    {
        super(null, (new StringResource(context, titleKey)).toString(), new LocaleChooserPanel(context, locales), context);
        setSize(size);
    }

    public Locale getSelectedLocale()
    {
        return content.getSelectedLocale();
    }

    private static char[] stringToChars(String source)
    {
        char chars[] = source.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 90;
        return chars;
    }

    private static String decodeChars(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            switch(i % 5)
            {
            case 2: // '\002'
                chars[i] ^= 29;
                break;

            case 3: // '\003'
                chars[i] ^= 49;
                break;

            case 4: // '\004'
                chars[i] ^= 90;
                break;

            case 1: // '\001'
                chars[i] ^= 100;
                break;

            default:
                chars[i] ^= 56;
                break;
            }
        }

        return (new String(chars)).intern();
    }
}
