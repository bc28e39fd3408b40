package com.sun.sunscreen.efs.internal.gui;

import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

/**
 * README example: the service screen showing service args[0] (default "www"; a GROUP such as
 * "common" opens the group screen) of the stand-in policy editor; "ipsec" opens an IKE IPsecPanel.
 */
public class ServiceAppletExample {

    public static void main(String[] args) {
        // Without an argument the example shows "www".
        String name = args.length > 0 ? args[0] : "www";
        Frame f;
        if (name.equals("ipsec")) {
            f = new Frame("IPsec");
            f.add(new IPsecPanel(IPsecPanel.IKE));
        } else {
            ServiceApplet.loadServices(name);
            // Type 1, the group screen, when the service's first record contains GROUP; otherwise
            // type 0.
            ServiceApplet s = new ServiceApplet(0, ((Vector) ServiceApplet.service.elementAt(0)).contains("GROUP") ? 1 : 0, null);
            ServiceApplet.servName.setText(name);
            s.displayServ(name);
            f = s;
        }
        // Hiding the window ends the program, since nothing else exits it.
        f.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                System.exit(0);
            }
        });
        f.pack();
        f.setVisible(true);
    }
}
