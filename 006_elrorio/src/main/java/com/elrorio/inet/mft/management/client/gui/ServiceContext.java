package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Interface for service meta-data that can be accessed from its client-side 
 * GUI panel.
 */
public interface ServiceContext {

    String getName();

    String getDisplayName();

    String getDescription();

    String getType();

    ServiceDescriptor getServiceDescriptor();

    boolean hasTag(String tag);

    boolean hasTagValue(String tag, int index);
}
