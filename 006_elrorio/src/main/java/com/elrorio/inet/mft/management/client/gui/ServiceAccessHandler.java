/*
 * Event handler interface that receives ServiceRequest objects through handleAccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceAccessHandler extends EventHandler {

    void handleAccess(ServiceRequest request);
}
