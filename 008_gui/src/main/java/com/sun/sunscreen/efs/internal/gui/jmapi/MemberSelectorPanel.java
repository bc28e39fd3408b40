/*
 * Two multi-select AWT lists with Add and Remove buttons between them; each button moves every
 * selected item from one list to the other. Callers fill either list from a Vector or an array,
 * remove items from the out list, clear either list, and read the current contents back as string
 * arrays.
 */
package com.sun.sunscreen.efs.internal.gui.jmapi;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.Vector;

/**
 * Chooses the members of a group: the "out" list on the left holds the items that can be added,
 * the "in" list on the right the members; the buttons move the selected items across.
 */
public class MemberSelectorPanel extends Panel {

    /**
     * The second argument true allows multiple selection, so one press can move several items; 10
     * is the number of visible rows.
     */
    private final List out = new List(10, true);
    private final List in = new List(10, true);

    public MemberSelectorPanel(String outTitle, String inTitle, String addLabel, String removeLabel) {
        setLayout(new BorderLayout(5, 5));
        Button add = new Button(addLabel);
        Button remove = new Button(removeLabel);
        add.addActionListener(e -> move(out, in));
        remove.addActionListener(e -> move(in, out));
        // The two-row grid keeps the buttons stacked and equally sized; wrapping it in a default
        // FlowLayout panel keeps them at preferred size instead of stretched over the CENTER
        // region.
        Panel buttons = new Panel(new GridLayout(2, 1, 5, 5));
        buttons.add(add);
        buttons.add(remove);
        Panel middle = new Panel();
        middle.add(buttons);
        add(titled(outTitle, out), BorderLayout.WEST);
        add(middle, BorderLayout.CENTER);
        add(titled(inTitle, in), BorderLayout.EAST);
    }

    private static Panel titled(String title, List list) {
        Panel p = new Panel(new BorderLayout());
        p.add(new Label(title), BorderLayout.NORTH);
        p.add(list, BorderLayout.CENTER);
        return p;
    }

    /**
     * getSelectedItems returns a new array, so removing items from the source list inside the loop
     * does not disturb the iteration.
     */
    private static void move(List from, List to) {
        for (String s : from.getSelectedItems()) {
            to.add(s);
            from.remove(s);
        }
    }

    /**
     * Appends without clearing first; each element is cast to String, so a Vector holding anything
     * else throws ClassCastException.
     */
    public void addInItems(Vector items) {
        for (int i = 0; i < items.size(); i++) {
            in.add((String) items.elementAt(i));
        }
    }

    public void addOutItems(Vector items) {
        for (int i = 0; i < items.size(); i++) {
            out.add((String) items.elementAt(i));
        }
    }

    public void addOutItems(String[] items) {
        for (String s : items) {
            out.add(s);
        }
    }

    /**
     * Removes each named item from the out list by its string; java.awt.List.remove(String) throws
     * IllegalArgumentException for a name the list does not hold.
     */
    public void delOutItems(Vector items) {
        for (int i = 0; i < items.size(); i++) {
            out.remove((String) items.elementAt(i));
        }
    }

    public void clearInItems() {
        in.removeAll();
    }

    public void clearOutItems() {
        out.removeAll();
    }

    /**
     * The items come back in their display order, including any moved in with the buttons.
     */
    public String[] getInItems() {
        return in.getItems();
    }

    public String[] getOutItems() {
        return out.getItems();
    }
}
