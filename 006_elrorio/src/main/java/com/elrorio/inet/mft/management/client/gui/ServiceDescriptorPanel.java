/*
 * Adapts a ServiceEditor into a wizard step with a title and directory header. It forwards
 * supports, getDescriptor, setDescriptor, isCorrect and toString to the wrapped editor. The editor
 * must also be a JPanel, or the constructor's cast throws ClassCastException.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

public class ServiceDescriptorPanel extends WizardStepPanel implements ServiceEditor {
    public ServiceDescriptorPanel(EventContext context, String title, String directory, ServiceEditor panel) {
        super(context, (JPanel) panel);
        formPanel.setHeader(title, directory);
    }

    public boolean supports(ServiceDescriptor descriptor) {
        return ((ServiceEditor)contentPanel).supports(descriptor);
    }

    public ServiceDescriptor getDescriptor() {
        return ((ServiceEditor)contentPanel).getDescriptor();
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        ((ServiceEditor)contentPanel).setDescriptor(descriptor);
    }

    /**
     * Intentionally empty; unlike the other methods, this call is not forwarded to the wrapped
     * editor.
     */
    public void clear() {
    }

    public boolean isCorrect() {
        return ((ServiceEditor)contentPanel).isCorrect();
    }

    public String toString() {
        return contentPanel.toString();
    }
}
