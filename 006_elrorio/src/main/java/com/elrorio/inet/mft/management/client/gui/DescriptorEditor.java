/*
 * Declares a verifiable editor that shows one ResourceDescriptor, accepts a new one, and tells
 * whether it holds a given descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

public interface DescriptorEditor extends Verifiable {

    ResourceDescriptor getResource();

    void setResource(ResourceDescriptor descriptor);

    boolean containsResource(ResourceDescriptor descriptor);
}
