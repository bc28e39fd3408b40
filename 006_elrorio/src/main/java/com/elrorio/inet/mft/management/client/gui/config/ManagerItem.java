/*
 * Wraps one manager location's settings in a single-tab panel, keeping an icon, text and
 * description supplied by the caller instead of looking them up in resources. The constructor
 * checks those three values, creates a ManagerSettingsPanel with or without the extra option, then
 * loads the configuration and the option state into it. The accessors read everything back from
 * that panel, and isCorrect forwards its verification.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.BaseTabPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;

/**
 * Item associated with a manager location.
 *
 */
class ManagerItem
    extends BaseTabPanel
    implements Verifiable, TreeItem
{
//  Attributes
//----------------------------------------------------------------------------
    private final Icon  icon;
    private final String text;
    private final String description;

    /**
     * The panel holds the configuration and the option state after construction.
     */
    private final ManagerSettingsPanel view;


//  Construction
//----------------------------------------------------------------------------
    public ManagerItem(
        EventContext                context,
        Icon                        icon,
        String                      text,
        String                      description,
        boolean                     containsExtraOption,
        ManagerConfiguration        configuration,
        boolean                     optionSelection)
    {
        super(context);
        Assert.notNull(icon);
        this.icon = icon;
        Assert.notNull(text);
        this.text = text;
        Assert.notNull(description);
        this.description = description;
        // text must already be assigned here, because addPanelTab uses toString, and so text, as
        // the tab title.
        view = new ManagerSettingsPanel(this.context, containsExtraOption);
        addPanelTab();
        // The configuration is not null-checked; it goes to the panel as given.
        view.setConfiguration(configuration);
        view.setOptionSelected(optionSelection);
    }


//  Access
//----------------------------------------------------------------------------
    public ManagerConfiguration getConfiguration()
    {
        return view.getConfiguration();
    }

    /**
     * The locked state is the panel's option-selected flag, which the constructor first sets from
     * optionSelection.
     */
    public boolean isLocked()
    {
        return view.isOptionSelected();
    }
    
    /**
     * Verifiable check delegated entirely to the settings panel.
     */
    public boolean isCorrect()
    {
        return view.isCorrect();
    }

//  TreeItem interface
//----------------------------------------------------------------------------
    public String getText()
    {
        return toString();
    }

    public Icon getIcon()
    {
        return icon;
    }

    public String getDescription()
    {
        return description;
    }


//  Object interface
//----------------------------------------------------------------------------
    public String toString()
    {
        return text;
    }


//  Implementation
//----------------------------------------------------------------------------
    private void addPanelTab()
    {
        tabs.addTab(toString(), view);
    }
}
