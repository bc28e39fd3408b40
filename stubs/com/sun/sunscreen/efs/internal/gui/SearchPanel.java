// Stand-in for the admin applet's SearchPanel (not in the repo): the object name lists it keeps
// for the editors (element 0 of the address and screen lists is the "*" entry), its help and its
// screen-name box.
package com.sun.sunscreen.efs.internal.gui;

import java.util.Arrays;
import java.util.Vector;

public class SearchPanel {

    public static Vector vcAddress = new Vector(Arrays.asList("*", "localnet", "dmz-net", "admin-host"));
    public static Vector vcScreen = new Vector(Arrays.asList("*", "admin-screen", "dmz-screen"));
    public static Vector vcKey = new Vector(Arrays.asList("key-alpha", "key-beta"));
    public static Vector vcCertificate = new Vector(Arrays.asList("cert-admin", "cert-dmz"));

    public static void updateCbxName(String screen) {
    }

    public static void helpHandling(String topic) {
        System.out.println("help: " + topic);
    }
}
