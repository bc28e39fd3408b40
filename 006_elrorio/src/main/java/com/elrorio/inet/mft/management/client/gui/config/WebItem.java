/*
 * Builds the web configuration node with two tabs. The first is a WebConfigurationPanel seeded
 * with group and user names; the second is a TaggedPropertiesPanel that holds tagged property sets
 * and image bytes. The web configuration is set on its panel only after both tabs exist. The three
 * getters read the current state back from the two panels. A shared icon and two resource keys are
 * built once when the class is initialized.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.BaseTabPanel;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Item corresponding to the Web configuration.
 *
 */
final class WebItem
    extends BaseTabPanel
    implements TreeItem
{
//  Attributes
//----------------------------------------------------------------------------
    private static final Icon icon = new ImageIcon(
        loadClass(decrypt(toKeyChars(""))).getResource(
            decrypt(toKeyChars(""))), 
        "");

    /**
     * labels[0] is the key for getTitle; labels[1] is the key for toString and getText.
     */
    private static final String[] labels =
        {
        decrypt(toKeyChars("")),
        decrypt(toKeyChars(""))
        };

	private final WebConfigurationPanel webPanel;
    private final TaggedPropertiesPanel filesPanel;


//  Construction
//----------------------------------------------------------------------------
    public WebItem(
        EventContext        context, 
        String[]            groupNames,
        String[]            userNames, 
        WebConfiguration    settings,
        TaggedProperties[]  properties,
        byte[]              imageData)
    {
        super(context);
        // This panel gets the constructor's context parameter, while filesPanel below gets the
        // inherited this.context.
        webPanel = new WebConfigurationPanel(context, groupNames, userNames);
        filesPanel = new TaggedPropertiesPanel(this.context, properties, imageData);
        addPanelTabs();
        // Applied after the tabs are added, unlike the property data, which is handed to
        // filesPanel at construction.
        webPanel.setConfiguration(settings);
    }


//  Access
//----------------------------------------------------------------------------
    public WebConfiguration getWebConfiguration()
    {
        return webPanel.getConfiguration();
    }
    
    public TaggedProperties[] getFileProperties()
    {
        return filesPanel.getProperties();
    }

    /**
     * Returns the panel's current image bytes, which start as the imageData passed to the
     * constructor.
     */
    public byte[] getFileData()
    {
        return filesPanel.getImageData();
    }


//  TreeItem interface
//----------------------------------------------------------------------------
    public String getText() { return toString(); }

    public Icon getIcon() { return icon; }

    public String getTitle()
    {
        return new StringResource(context, labels[0]).toString();
    }


//  Object interface
//----------------------------------------------------------------------------
    public String toString()
    {
        return new StringResource(context, labels[1]).toString();
    }


//  Implementation
//----------------------------------------------------------------------------
    private void addPanelTabs()
    {
        // The web tab comes first and the files tab second, each titled by its panel's toString.
        tabs.addTab(webPanel.toString(), webPanel);
        tabs.addTab(filesPanel.toString(), filesPanel);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause preserved, then rethrows
     * it unchecked through sneakyThrow.
     */
    static Class loadClass(String className)
    {
        try
        {
            try
            {
                return Class.forName(className);
            }
            catch(ClassNotFoundException x)
            {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
            }
        }
        catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Only a one-character input is altered, by XOR with 0x75.
     */
    private static char[] toKeyChars(String string)
    {
    	char[] c = string.toCharArray();
    	if(c.length == 1)
    	{
    		c[0] ^= 0x75;
    	}
    	return c;
    }

    /**
     * XORs the char at index i with mask[i % 5], so index 4 uses mask[4], 0x75. The work is done
     * in the caller's array, and the result is interned.
     */
    private static String decrypt(char[] encrypted)
    {
        @SuppressWarnings("unused")
		class B
        {
	        char xor(char c, char x)
	        {
	            return (char) (c ^ x);
	        }
        }
    	char[] mask = { 0x65, 0x47, 0x21, 0x63, 0x75 };
    	B b = new B();
    	char[] decrypted = encrypted;
    	for (int i = 0, l = encrypted.length; i < l; i++)
    	{
    		decrypted[i] = b.xor(encrypted[i], mask[i % mask.length]);
    	}
    	return new String(decrypted).intern();
    }

	/**
	 * The unchecked cast lets any Throwable escape methods that declare no checked exceptions.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}

}
