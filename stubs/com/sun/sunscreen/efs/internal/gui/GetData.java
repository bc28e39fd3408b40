// Stand-in for the admin applet's GetData loader (not in the repo): the observables that tell the
// editors a name list changed, the algorithm lists, and the thread that reloads a list.
package com.sun.sunscreen.efs.internal.gui;

import java.util.Arrays;
import java.util.Observable;
import java.util.Vector;

public class GetData extends Thread {

    public static Observable address_observer = new Observable();
    public static Observable key_observer = new Observable();
    public static Observable screen_observer = new Observable();
    public static Observable cert_observer = new Observable();

    public static Vector auth_alg_master = new Vector(Arrays.asList("NONE", "HMAC-MD5", "HMAC-SHA1"));
    public static Vector manual_encrypt_alg_master = new Vector(Arrays.asList("NONE", "DES", "3DES"));
    public static Vector mac_alg_master = new Vector(Arrays.asList("MD5", "SHA1"));
    public static Vector ike_encrypt_alg_master = new Vector(Arrays.asList("DES", "3DES"));

    public GetData(int list) {
    }

    /** The host reloads its search lists here; the stand-in's lists stay as they are. */
    public void run() {
    }
}
