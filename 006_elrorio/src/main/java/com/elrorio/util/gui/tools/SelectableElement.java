package com.elrorio.util.gui.tools;

/**
 * An entry of a check box list: a value and whether it is ticked.
 */
public class SelectableElement {

    private final Object value;

    private boolean selected;

    public SelectableElement(Object value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public Object getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** A click ticks or unticks the entry. */
    public void onClick() {
        // Flips the tick; the check box shows it the next time the list repaints.
        selected = !selected;
    }

    public String toString() {
        // The list text; a null value shows as "null".
        return String.valueOf(value);
    }
}
