/*
 * Describes how to sort by one named property, with a case-sensitivity flag and a direction flag;
 * the nested Mutable class is a settable implementation whose constructor routes each value
 * through its setter.
 */
package com.elrorio.inet.mft.transport.web;

public interface SortDefinition {

  String getProperty();

  boolean isIgnoreCase();

  boolean isAscending();

  class Mutable implements SortDefinition {

    private String property;
    private boolean ignoreCase;
    private boolean ascending;
    public static boolean sharedFlag;

    public String getProperty() {
        return property;
    }

    /**
     * A null property is stored as an empty string, and the constructor also goes through this
     * setter, so getProperty on any constructed Mutable never returns null.
     */
    public void setProperty(String property) {
        this.property = property != null ? property : "";
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public Mutable(String property, boolean ignoreCase, boolean ascending) {
        boolean flag = Mutable.sharedFlag;
        setProperty(property);
        setIgnoreCase(ignoreCase);
        setAscending(ascending);
        if (com.elrorio.util.event.Event.globalFlag) {
            Mutable.sharedFlag = !flag;
        }
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;

    }
  }
}
