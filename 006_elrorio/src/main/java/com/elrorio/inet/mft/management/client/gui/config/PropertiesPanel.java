/*
 * Edits a Properties set in a two-column table backed by a PropertiesTableModel. The constructor
 * loads a clone into the model, wraps the model in a JTable, configures the table and then lays
 * out the panel. getProperties returns whatever the model produces at the time it is called. The
 * labels array supplies a table client-property key, a layout position and the title key.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Properties editor.
 *
 */
final class PropertiesPanel extends ContextPanel
{
    /**
     * Height in pixels of the scroll viewport requested in configureTable; the width comes from
     * the table's own preferred width.
     */
    private static final int PREFERRED_HEIGHT = 250;

//  Attributes
//----------------------------------------------------------------------------
    private final PropertiesTableModel  model = new PropertiesTableModel(context);
    private final JTable                table;


//  Constants
//----------------------------------------------------------------------------
    private static final String[] labels =
		{
		decrypt(toKeyChars("")),
		decrypt(toKeyChars("")),
		decrypt(toKeyChars(""))
		};


//  Construction
//----------------------------------------------------------------------------
    public PropertiesPanel(EventContext context, Properties properties)
    {
        super(context);
        // Cloning gives the model a separate shallow copy rather than the caller's Properties
        // instance.
        model.loadProperties((Properties) properties.clone());
        table = new JTable(model);
        // configureTable must follow table creation, and layoutPanel then wraps the configured
        // table in a scroll pane.
        configureTable();
        layoutPanel();
    }


//  Access
//----------------------------------------------------------------------------
    public Properties getProperties()
    {
        return model.getProperties();
    }


//  Object interface
//----------------------------------------------------------------------------
    public String toString()
    {
        return new StringResource(context, labels[2]).toString();
    }


//  Implementation
//----------------------------------------------------------------------------
    private void configureTable()
    {
        // Marks the table with a Boolean.TRUE client property under the key in labels[0].
        table.putClientProperty(labels[0], Boolean.TRUE);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Requires the model to report at least two columns, because getColumn(0) and getColumn(1)
        // fail otherwise. A minimum width of 5 lets either column be narrowed almost completely.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        table.setPreferredScrollableViewportSize(
            new Dimension(table.getPreferredSize().width, PREFERRED_HEIGHT));
    }

    private void layoutPanel()
    {
        setLayout(new BorderLayout());
        // labels[1] is used as the BorderLayout constraint.
        add(new JScrollPane(table), labels[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Only a one-character string is changed, by XOR with 0x76.
     */
    private static char[] toKeyChars(String string)
    {
    	char[] c = string.toCharArray();
    	if(c.length == 1)
    	{
    		c[0] ^= 0x76;
    	}
    	return c;
    }

    /**
     * The char at index i is XORed with mask[i % 5], so index 5 wraps to mask[0], 0x49. The input
     * array itself holds the result before interning.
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
    	char[] mask = { 0x49, 0x46, 0x19, 0x7F, 0x76 };
    	B b = new B();
    	char[] decrypted = encrypted;
    	for (int i = 0, l = encrypted.length; i < l; i++)
    	{
    		decrypted[i] = b.xor(encrypted[i], mask[i % mask.length]);
    	}
    	return new String(decrypted).intern();
    }
}
