package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

/**
 * XML serialization of a group: written through its constructor Group(name, resources)
 * (the counterpart of AccountDelegateEntry).
 */
public final class GroupDelegateEntry implements DelegateEntry {

    public Class getSupportedClass() {
        return Group.class;
    }

    public PersistenceDelegate getDelegate() {
        return new DefaultPersistenceDelegate(new String[] {"name", "resources"});
    }
}
