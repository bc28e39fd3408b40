package com.elrorio.util.gui.containers;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableList;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * A list of check box entries (e.g. ciphers) of which the user selects some.
 */
public class ListPanel extends ContextPanel {

    private final SelectableList list;

    /**
     * Shorthand for a list whose elements all start selected.
     */
    public ListPanel(EventContext context, Object[] elements) {
        this(context, elements, true);
    }

    /** @param selected whether the elements start selected */
    public ListPanel(EventContext context, Object[] elements, boolean selected) {
        super(context, new BorderLayout());
        // Either every element starts selected or none does.
        list = new SelectableList(elements, selected);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public SelectableList getList() {
        return list;
    }

    /** The selected entries' names (the lists hold cipher, MAC, ... names). */
    public String[] getSelectedElements() {
        // Each entry becomes its text via String.valueOf, so a null entry gives "null". The result
        // always has as many entries as getSelected() returns.
        Object[] selected = list.getSelected();
        String[] names = new String[selected.length];
        for (int i = 0; i < selected.length; i++)
            names[i] = String.valueOf(selected[i]);
        return names;
    }

    public void setSelectedElements(Object[] elements) {
        list.setSelected(elements);
    }

    /** The unselected entries' names (e.g. the excluded ciphers). */
    public String[] getUnselectedElements() {
        // The same conversion as for the selected entries.
        Object[] unselected = list.getUnselected();
        String[] names = new String[unselected.length];
        for (int i = 0; i < unselected.length; i++)
            names[i] = String.valueOf(unselected[i]);
        return names;
    }

    public void setUnselectedElements(Object[] elements) {
        list.setUnselected(elements);
    }
}
