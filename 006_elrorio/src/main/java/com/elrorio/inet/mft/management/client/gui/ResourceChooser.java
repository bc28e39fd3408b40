package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourceChooser extends BasePanel implements DescriptorEditor {

    public ResourceChooser(EventContext eventContext, boolean isDestination) {
        super(eventContext, new ResourceSelectionPanel(eventContext, isDestination));
        ResourceSelectionPanel contentPanel = (ResourceSelectionPanel) this.contentPanel;
        formPanel.setHeader(contentPanel.toString(), contentPanel.getDescription());
    }

    public boolean containsResource(ResourceDescriptor descriptor) {
        return ((ResourceSelectionPanel) contentPanel).containsResource(descriptor);
    }

    public ResourceDescriptor getResource() {
        return ((ResourceSelectionPanel) contentPanel).getResource();
    }

    public void setResource(ResourceDescriptor resource) {
        ((ResourceSelectionPanel) contentPanel).setResource(resource);
    }

    public boolean isCorrect() {
        return ((ResourceSelectionPanel) contentPanel).isCorrect();
    }

    public String toString() {
        return contentPanel.toString();
    }
}
