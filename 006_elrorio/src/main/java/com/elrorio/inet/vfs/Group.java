/*
 * Holds a group's name and shared directories as a mutable bean whose identity, hash and text form
 * rest on the name alone.
 */
package com.elrorio.inet.vfs;

/**
 * A group of accounts of a domain: its name and the virtual directories its members share.
 */
public class Group {

    private String name;

    /**
     * Starts empty, not null, for a group built with no arguments.
     */
    private VirtualFileDescriptor[] resources = new VirtualFileDescriptor[0];

    public Group() {
    }

    public Group(String name, VirtualFileDescriptor[] resources) {
        this.name = name;
        this.resources = resources;
    }

    public Group(Group other) {
        // Shares other's directory array rather than copying it.
        this(other.name, other.resources);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = resources;
    }

    public boolean equals(Object object) {
        // Groups without a name are equal to each other, since String.valueOf turns null into the
        // text null.
        return object instanceof Group && String.valueOf(name).equals(String.valueOf(((Group) object).name));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    public String toString() {
        return String.valueOf(name);
    }
}
