/*
 * Wraps a ServicePanel, built from the title, help, add caption, editors and editable flag, as a
 * wizard step. Every ServiceEditor call except clear is forwarded to that panel. The step header
 * is taken from the panel's toString and description.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class ServiceSelectorPanel extends WizardStepPanel implements ServiceEditor {

	public ServiceSelectorPanel(EventContext context, String title, String help, String addCaption,
								ServiceEditor[] editors, boolean editable) {
		super(context, new ServicePanel(title, help, addCaption, editors, editable));

		// Every method casts contentPanel back to the ServicePanel handed to super.
		ServicePanel panel = (ServicePanel) this.contentPanel;
		formPanel.setHeader(panel.toString(), panel.getDescription());
	}

	public boolean supports(ServiceDescriptor descriptor) {
		ServicePanel panel = (ServicePanel) contentPanel;
		return panel.supports(descriptor);
	}

	public ServiceDescriptor getDescriptor() {
		ServicePanel panel = (ServicePanel) contentPanel;
		return panel.getDescriptor();
	}

	public void setDescriptor(ServiceDescriptor serviceDescriptor) {
		ServicePanel panel = (ServicePanel) contentPanel;
		panel.setDescriptor(serviceDescriptor);
	}

	/**
	 * No-op; the wrapped panel's fields are left as they are.
	 */
	public void clear() {}

	public boolean isCorrect() {
		ServicePanel panel = (ServicePanel) contentPanel;
		return panel.isCorrect();
	}

	/**
	 * Returns the wrapped panel's text, which is also the title used in the header above.
	 */
	public String toString() {
		return contentPanel.toString();
	}

}
