/*
 * Button whose action imports a certificate for the given KeyPairPanel; constructing it also
 * creates a CertificateRequestHandler on the handler context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.KeyPairPanel;
import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class ToolButton extends JButton
{
    public static boolean toggled;

    public ToolButton(EventContext actionContext, EventContext handlerContext, KeyPairPanel keyPairPanel)
    {
        super(new CertificateImportAction(actionContext, handlerContext, keyPairPanel));
        new CertificateRequestHandler(handlerContext);
    }
}
