/*
 * A wizard step that wraps a ResourceSelectorPanel, set up as source or destination by
 * isDestination, and forwards every DescriptorEditor call to it; the step header is taken from
 * that panel's toString and getDescription.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourceChooser extends WizardStepPanel implements DescriptorEditor {

    public ResourceChooser(EventContext eventContext, boolean isDestination) {
        super(eventContext, new ResourceSelectorPanel(eventContext, isDestination));
        // contentPanel is held by the superclass, so each method casts it back; the casts hold
        // because this constructor always passes a ResourceSelectorPanel.
        ResourceSelectorPanel contentPanel = (ResourceSelectorPanel) this.contentPanel;
        formPanel.setHeader(contentPanel.toString(), contentPanel.getDescription());
    }

    public boolean containsResource(ResourceDescriptor descriptor) {
        return ((ResourceSelectorPanel) contentPanel).containsResource(descriptor);
    }

    public ResourceDescriptor getResource() {
        return ((ResourceSelectorPanel) contentPanel).getResource();
    }

    public void setResource(ResourceDescriptor resource) {
        ((ResourceSelectorPanel) contentPanel).setResource(resource);
    }

    public boolean isCorrect() {
        return ((ResourceSelectorPanel) contentPanel).isCorrect();
    }

    public String toString() {
        return contentPanel.toString();
    }
}
