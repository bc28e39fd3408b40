package com.elrorio.util.gui.tools;

/**
 * A look and feel theme offered to the user: its display name and the class that implements it.
 */
public class ThemeInfo {

    private final String name;

    /**
     * Name of the class that implements the look and feel.
     */
    private final String className;

    public ThemeInfo(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Lists and combo boxes show the display name.
     */
    public String toString() {
        return name;
    }
}
