/*
 * Wraps a DescriptorEditor in a titled wizard page and forwards every call to it. The editor is
 * handed to the superclass as the page content, so it must be a JPanel or the cast throws
 * ClassCastException. For each delegated call, contentPanel is cast back to DescriptorEditor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JPanel;

/**
 * A resource type's editor under a title and a description (ResourceDialog's content; ServiceDescriptorPanel
 * does the same for services).
 */
public class ResourceEditorPanel extends WizardStepPanel implements DescriptorEditor {

    public ResourceEditorPanel(EventContext context, String title, String description, DescriptorEditor editor) {
        super(context, (JPanel) editor);
        formPanel.setHeader(title, description);
    }

    public boolean containsResource(ResourceDescriptor descriptor) {
        return ((DescriptorEditor) contentPanel).containsResource(descriptor);
    }

    public ResourceDescriptor getResource() {
        return ((DescriptorEditor) contentPanel).getResource();
    }

    public void setResource(ResourceDescriptor descriptor) {
        ((DescriptorEditor) contentPanel).setResource(descriptor);
    }

    public boolean isCorrect() {
        return ((DescriptorEditor) contentPanel).isCorrect();
    }

    public String toString() {
        // The page's text comes from the wrapped editor.
        return contentPanel.toString();
    }
}
