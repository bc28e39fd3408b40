// Stand-in for the install4j runtime API (ej-technologies, commercial, not served): only the members the installer actions and scripts call.
package com.install4j.api;

public class Util {

    /** The installer shows a message box; here the message goes to standard error. */
    public static void showErrorMessage(String message) {
        System.err.println(message);
    }
}
