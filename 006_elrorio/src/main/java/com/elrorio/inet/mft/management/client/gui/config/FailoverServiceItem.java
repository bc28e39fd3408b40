/*
 * Builds the configuration-tree node for the failover service: a tabbed panel with a single
 * FailoverConfigPanel that receives the configuration when it is built. getConfiguration and
 * isConfigured both ask that editor, so it is the only holder of edited state. The icon and the
 * two resource keys are created once, when the class is initialized, through the same class-lookup
 * and XOR helpers used by the sibling items.
 */
package com.elrorio.inet.mft.management.client.gui.config;


import com.elrorio.inet.mft.management.client.gui.BaseTabPanel;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Item for the FailoverService tree.
 *
 */
class FailoverServiceItem
	extends BaseTabPanel
	implements TreeItem
{
//  Attributes
//----------------------------------------------------------------------------
    private static final Icon icon = new ImageIcon(
        loadClass(decrypt(toKeyChars(""))).getResource(
            decrypt(toKeyChars(""))), "");

    /**
     * labels[0] is the key for getTitle; labels[1] is the key for toString and getText.
     */
    private static final String[] labels =
		{
		decrypt(toKeyChars("")),
		decrypt(toKeyChars(""))
		};

    /**
     * Holds the configuration being edited.
     */
    private final FailoverConfigPanel  editor;


//  Construction
//----------------------------------------------------------------------------
    public FailoverServiceItem(
        EventContext                context,
        FailoverServiceConfiguration configuration) throws Throwable
    {
        super(context);
        // Unlike the client item, the configuration goes to the panel's constructor rather than to
        // a setter. Anything thrown while the editor is built reaches the caller through the
        // constructor's throws Throwable clause.
        editor = new FailoverConfigPanel(this.context, configuration);
        addPanelTab();
    }


//  Access
//----------------------------------------------------------------------------
    public FailoverServiceConfiguration getConfiguration()
    {
        return editor.getConfiguration();
    }


//  TreeItem interface
//----------------------------------------------------------------------------
    public String getText()
    {
        return toString();
    }

    public Icon getIcon() { return icon; }

    public String getTitle()
    {
        return new StringResource(context, labels[0]).toString();
    }


//  State
//----------------------------------------------------------------------------
    public boolean isConfigured()
    {
        // Reports only the editor's validateSubstitution result.
        return editor.validateSubstitution();
    }


//  Object interface
//----------------------------------------------------------------------------
    public String toString()
    {
        return new StringResource(context, labels[1]).toString();
    }


//  Implementation
//----------------------------------------------------------------------------
    private void addPanelTab()
    {
        tabs.addTab(editor.toString(), editor);
    }
    
    /**
     * A missing class becomes a NoClassDefFoundError carrying the original exception as its cause,
     * and sneakyThrow rethrows it unchanged.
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
     * Only a single-character input is changed, by XOR with 0x5C; other input is returned as
     * converted.
     */
    private static char[] toKeyChars(String string)
    {
    	char[] c = string.toCharArray();
    	if(c.length == 1)
    	{
    		c[0] ^= 0x5C;
    	}
    	return c;
    }

    /**
     * Each char is XORed with mask[i % 5], so index 8 uses mask[3], 0x0E. The result is written
     * into the caller's array and then interned.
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
    	char[] mask = { 0x0D, 0x5E, 0x3A, 0x0E, 0x5C };
    	B b = new B();
    	char[] decrypted = encrypted;
    	for (int i = 0, l = encrypted.length; i < l; i++)
    	{
    		decrypted[i] = b.xor(encrypted[i], mask[i % mask.length]);
    	}
    	return new String(decrypted).intern();
    }

	/**
	 * The cast to T is erased at run time, so the original Throwable is thrown as it is while the
	 * compiler treats the call as unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}

}
