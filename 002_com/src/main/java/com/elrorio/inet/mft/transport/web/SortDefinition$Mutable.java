package com.elrorio.inet.mft.transport.web;

import com.elrorio.util.event.Event;

public class SortDefinition$Mutable implements SortDefinition {

    private String property;
    private boolean ignoreCase;
    private boolean ascending;
    public static boolean sharedFlag;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property != null ? property : "";
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public SortDefinition$Mutable(String property, boolean ignoreCase, boolean ascending) {
        boolean flag = SortDefinition$Mutable.sharedFlag;
        setProperty(property);
        setIgnoreCase(ignoreCase);
        setAscending(ascending);
        if (Event.globalFlag) {
            SortDefinition$Mutable.sharedFlag = !flag;
        }
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;

    }

}
