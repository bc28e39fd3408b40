/*
 * Builds the manager security node: a tabbed panel with a manager settings editor followed by a
 * security service panel. The security configuration is given to its panel at construction. The
 * manager configuration is set only after both tabs are added. The getters read each configuration
 * back from its own panel. The icon and two resource keys are built once at class initialization,
 * using the class-lookup and XOR helpers at the end of the class.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.BaseTabPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Item for the Manager/Security tab.
 *
 */
class ManagerSecurityItem 
	extends BaseTabPanel 
	implements Verifiable, TreeItem 
{
	//  Attributes
	//----------------------------------------------------------------------------
	private static final Icon icon = new ImageIcon(
			loadClass(decrypt(toKeyChars(""))).getResource(
					decrypt(toKeyChars(""))), "");
	
	/**
	 * Index 0 is the key for getTitle; index 1 is the key for toString and getText.
	 */
	private static final String[] labels =
		{
			decrypt(toKeyChars("")),
			decrypt(toKeyChars(""))
		};

	private final ManagerSettingsEditorPanel managerPanel;
	private final SecurityServicePanel securityPanel;


	//  Construction
	//----------------------------------------------------------------------------
	public ManagerSecurityItem(
			EventContext                context,
			ManagerConfiguration        managerConfiguration,
			SecurityServiceConfiguration securityConfiguration
			)
	{
		super(context);
		this.managerPanel = new ManagerSettingsEditorPanel(this.context);
		// The security configuration is handed over at construction, while the manager
		// configuration is applied with a setter below.
		this.securityPanel = new SecurityServicePanel(this.context, securityConfiguration);
		addPanelTabs();
		// Runs after addPanelTabs, so the manager panel already sits in its tab when it receives
		// the configuration.
		this.managerPanel.setConfiguration(managerConfiguration);
	}



	//  Access
	//----------------------------------------------------------------------------
	public ManagerConfiguration getManagerConfiguration()
	{
		return managerPanel.getConfiguration();
	}

	public SecurityServiceConfiguration getSecurityConfiguration()
	{
		return securityPanel.getConfiguration();
	}

	/**
	 * Only the manager panel is consulted; the security panel has no effect on this result.
	 */
	public boolean isCorrect() 
	{
		return managerPanel.isCorrect();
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
		// The manager tab comes first and the security tab second; each title is its panel's
		// toString.
		tabs.addTab(this.managerPanel.toString(), this.managerPanel);
		tabs.addTab(this.securityPanel.toString(), this.securityPanel);
	}
	
	
    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError with its cause kept; other
     * throwables pass through sneakyThrow untouched.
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
     * Alters only a one-character input, by XOR with 0x25.
     */
    private static char[] toKeyChars(String string)
    {
    	char[] c = string.toCharArray();
    	if(c.length == 1)
    	{
    		c[0] ^= 0x25;
    	}
    	return c;
    }

    /**
     * XORs each char with mask[i % 5], so index 6 uses mask[1], 0x6A, writing into the array it
     * was given before interning the result.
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
    	char[] mask = { 0x19, 0x6A, 0x2D, 0x35, 0x25 };
    	B b = new B();
    	char[] decrypted = encrypted;
    	for (int i = 0, l = encrypted.length; i < l; i++)
    	{
    		decrypted[i] = b.xor(encrypted[i], mask[i % mask.length]);
    	}
    	return new String(decrypted).intern();
    }

	/**
	 * Rethrows any Throwable without a checked declaration; the return type exists only so callers
	 * can write throw in front of the call.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}

}
