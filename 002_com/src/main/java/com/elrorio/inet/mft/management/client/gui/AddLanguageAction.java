/*
 * Adds a new language entry to a combo box of TaggedProperties. On action it gathers the locales
 * the locale manager offers and drops those whose language already tags an entry. The user picks
 * one in a LocaleDialog, and the code appends a TaggedProperties tagged with that language and
 * based on the box's first entry, then selects it. The box's model must be a DefaultComboBoxModel
 * whose elements are TaggedProperties, with element 0 acting as the base.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClassRegistry;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class AddLanguageAction extends ContextAction
{
    /**
     * Resource keys for the action's label and tooltip, passed to ContextAction; each is built by
     * the two xor helpers when the class loads.
     */
    private static final String nameKey = xorToString(toXorChars(""));
    private static final String descriptionKey = xorToString(toXorChars(""));

    private JComboBox languageBox;

    public AddLanguageAction(EventContext context, JComboBox languageBox)
    {
        super(context, nameKey, descriptionKey);
        Assert.notNull(languageBox);
        this.languageBox = languageBox;
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultComboBoxModel model = (DefaultComboBoxModel) languageBox.getModel();
        // An empty box has no base entry at index 0 for createProperties to read, so the action
        // does nothing.
        if (model.getSize() == 0)
            return;

        Locale[] locales = getAvailableLocales();

        LocaleDialog localeDialog = new LocaleDialog(context, locales);
        // A cancelled dialog leaves the model untouched.
        if (runDialog(localeDialog))
            return;

        TaggedProperties newProps = createProperties(localeDialog.selectedLocale());
        model.addElement(newProps);
        languageBox.setSelectedItem(newProps);
    }

    /**
     * Shows the dialog, disposes it, and reports whether the user cancelled; callers stop on true.
     */
    private boolean runDialog(LocaleDialog localeDialog)
    {
        localeDialog.setVisible(true);
        localeDialog.dispose();
        return localeDialog.isCanceled();
    }

    private TaggedProperties createProperties(Locale locale)
    {
        DefaultComboBoxModel model = (DefaultComboBoxModel) languageBox.getModel();
        TaggedProperties baseProperties = (TaggedProperties) model.getElementAt(0);
        // Only the language code becomes the tag, so picking fr_CA yields the tag "fr".
        return new TaggedProperties(locale.getLanguage(), baseProperties);
    }

    private Locale[] getAvailableLocales()
    {
        LocaleComparator comparator = new LocaleComparator(this);
        DefaultComboBoxModel model = (DefaultComboBoxModel) languageBox.getModel();
        // The TreeSet orders locales by LocaleComparator, and locales it ranks equal collapse to
        // one.
        SortedSet locales = new TreeSet(comparator);
        Locale[] allLocales = new ClassRegistry(context).getLocaleManager().getAvailableLocales();
        locales.addAll(Arrays.asList(allLocales));
        // Removal goes through the iterator so the set can shrink during the walk. With entries
        // tagged "en" and "de", en_US, en_GB and de_AT are dropped and fr_FR stays.
        for (Iterator iter = locales.iterator(); iter.hasNext();)
        {
            Locale locale = (Locale) iter.next();
            for (int i = 0; i < model.getSize(); i++)
            {
                TaggedProperties props = (TaggedProperties) model.getElementAt(i);
                String tag = props.getTag();
                if (locale.getLanguage().equals(tag))
                {
                    iter.remove();
                    break;
                }
            }
        }
        return (Locale[]) locales.toArray(new Locale[locales.size()]);
    }

    /**
     * Xors the character of a one-character input; longer input is returned unchanged for
     * xorToString.
     */
    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 57;
        return chars;
    }

    /**
     * Xors each character in place with one of five values picked by its index modulo 5, then
     * interns the result.
     */
    private static String xorToString(char[] chars)
    {
        int n = chars.length;
        for (int i = 0; i < n; i++)
            chars[i] ^= i % 5 == 0 ? 92 : (i % 5 == 1 ? 63 : (i % 5 == 2 ? 24 : (i % 5 == 3 ? 12 : 57)));
        return new String(chars).intern();
    }

}
