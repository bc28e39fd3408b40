/*
 * Abstract base for panels that edit an ActionContext. It fixes what subclasses must provide: get
 * and set the context, load and save the panel data, and verification through Verifiable. Its one
 * concrete helper lets subclasses lock a single named property when the panel is read-only,
 * forcing a fixed value into it and disabling its input. The property name and the forced value
 * are the two decoded labels built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.reflection.PropertyDescriptor;

/**
 * Base panel for editing an ActionContext.
 */
public abstract class ConfigurablePanel extends ContextPanel implements Verifiable {

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    protected final boolean editable;
    /**
     * Index 0 is the property name matched in restrictDisabledProperty, and index 1 is the value
     * forced into that property.
     */
    private static final String[] labels = {
        decode(prepare("")),
        decode(prepare("")),
    };

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param eventContext an EventContext implementation
     * @param editable     is panel editable or not
     */
    protected ConfigurablePanel(EventContext eventContext, boolean editable) {
        super(eventContext);
        // Fixed for the panel's lifetime and read by restrictDisabledProperty on every call.
        this.editable = editable;
    }

    //--------------------------------------------------------------------
    // Protected methods
    //--------------------------------------------------------------------

    /**
     * Restricted disabled property.
     *
     * @param descriptor PropertyDescriptor
     * @param panel      PropertyPanel
     */
    protected void restrictDisabledProperty(PropertyDescriptor descriptor, PropertyPanel panel) {
        // Calling equals on the label means a null property name does not throw. Only a
        // non-editable panel is changed; on an editable panel the property stays as the caller set
        // it.
        if (labels[0].equals(descriptor.getPropertyName()) && !editable) {
            panel.setValue(labels[1]);
            panel.setEnabled(false);
        }
    }

    //--------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------

    /**
     * Returns ActionContext.
     *
     * @return ActionContext
     */
    public abstract ActionContext getActionContext();

    /**
     * Sets ActionContext.
     *
     * @param context ActionContext
     */
    public abstract void setActionContext(ActionContext context);

    /**
     * Loads panels data.
     */
    public abstract void load();

    /**
     * Saves panels data.
     */
    public abstract void save();

    //--------------------------------------------------------------------
    // String decoding
    //--------------------------------------------------------------------

    private static char[] prepare(String value) {
        // Only a one-character input is changed before decoding.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with the key for its index modulo 5, and the result is interned.
        // The array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
