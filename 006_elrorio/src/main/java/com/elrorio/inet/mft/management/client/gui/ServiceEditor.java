/*
 * Contract for a Verifiable editor of service descriptors: supports says whether the editor
 * handles a descriptor, which can then be set, read back or cleared.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.Verifiable;

public interface ServiceEditor extends Verifiable {

    boolean supports(ServiceDescriptor descriptor);

    ServiceDescriptor getDescriptor();

    void setDescriptor(ServiceDescriptor descriptor);

    void clear();

}
