/*
 * Adds a new language entry to a locale combo box whose items are TaggedProperties tagged with
 * language codes. On a non-empty combo, findMissingLocales gets the supported locales from
 * ClientConfigEvent and filters them against the existing tags. LocaleDialog then lets the user
 * pick one of the remaining locales. createLanguageProperties builds the new entry from the
 * combo's first item, and the entry is appended and selected. Display strings come from the static
 * initializer through decodeChars and decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfigEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class CountRequest extends ContextAction
{
	private static final String localeActionName;
	private static final String localeActionDescription;
	private JComboBox localeCombo;

	static
	{
		String value = decodeString(decodeChars(""));
		localeActionName = value;
		value = decodeString(decodeChars(""));
		localeActionDescription = value;
	}

	public CountRequest(EventContext context, JComboBox localeCombo)
	{
		super(context, localeActionName, localeActionDescription);
		Assert.notNull(localeCombo);
		this.localeCombo = localeCombo;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel)localeCombo.getModel();
		// An empty combo ends the action, because createLanguageProperties reads element 0 as the
		// base for any new entry.
		if(model.getSize() == 0)
		{
			return;
		}
		Locale locale[] = findMissingLocales();
		LocaleDialog _localeDialog = new LocaleDialog(context, locale);
		// A true result means the dialog reported itself canceled; nothing is added then.
		if(runLocaleDialog(_localeDialog))
		{
			return;
		}
		TaggedProperties properties = createLanguageProperties(_localeDialog.getSelectedLocale());
		model.addElement(properties);
		localeCombo.setSelectedItem(properties);
	}

	/**
	 * Shows the dialog, disposes it, and then reads its canceled flag.
	 */
	private boolean runLocaleDialog(LocaleDialog _localeDialog)
	{
		_localeDialog.setVisible(true);
		_localeDialog.dispose();
		return _localeDialog.isCanceled();
	}

	private TaggedProperties createLanguageProperties(Locale locale)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel)localeCombo.getModel();
		// The first combo item becomes the base of the new TaggedProperties, whose tag is the
		// chosen locale's language code; for example, a French locale yields tag "fr".
		TaggedProperties conditionProperties = (TaggedProperties)model.getElementAt(0);
		return new TaggedProperties(locale.getLanguage(), conditionProperties);
	}

	// Supported locales whose language is not yet present in the combo box.
	private Locale[] findMissingLocales()
	{
		int i = BaseTabPanel.count;
		LocaleComparator comparator = new LocaleComparator(this);
		DefaultComboBoxModel model = (DefaultComboBoxModel)localeCombo.getModel();
		// The TreeSet orders the locales with LocaleComparator and keeps only one of any locales
		// that the comparator rates as equal.
		TreeSet missingLocales = new TreeSet(comparator);
		Locale supportedLocales[] = (new ClientConfigEvent(context)).dispatch().getSupportedLocales();
		missingLocales.addAll(Arrays.asList(supportedLocales));
		Iterator iterator = missingLocales.iterator();
		do
		{
			if(!iterator.hasNext())
			{
				break;
			}
			Locale locale = (Locale)iterator.next();
			for(int j = 0; j < model.getSize(); j++)
			{
				String language = ((TaggedProperties)model.getElementAt(j)).getTag();
				if(locale.getLanguage().equals(language))
				{
					// The inner loop has to stop after a removal, because Iterator.remove may be
					// called only once per call to next().
					iterator.remove();
					if(i == 0)
					{
						break;
					}
				}
				if(i != 0)
				{
					break;
				}
			}

		} while(i == 0);
		// The surviving locales are returned in comparator order as the array that LocaleDialog
		// receives.
		return (Locale[])missingLocales.toArray(new Locale[missingLocales.size()]);
	}

	/**
	 * Returns the input's characters; only when the input is exactly one character long is that
	 * character XOR-ed with a fixed value.
	 */
	private static char[] decodeChars(String chars)
	{
        char[] string = chars.toCharArray();
        if(string.length == 1)
        {
        	int tmp = 0;
            string[tmp] ^= 16;
        }
        return string;
    }

    /**
     * XORs each character in place with getKey1 of its index, so the key pattern repeats every
     * five positions, then returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= getKey1(i);
        }
        return new String(chars).intern();
    }

    private static int getKey1(int count) {
        switch(count % 5) {
            case 0:
                return 105;
            case 1:
                return 109;
            case 2:
                return 102;
            case 3:
                return 30;
            default:
                return 16;
        }
    }
}
