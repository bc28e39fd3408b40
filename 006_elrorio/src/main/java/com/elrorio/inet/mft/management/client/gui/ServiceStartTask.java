/*
 * Runs a ConnectionRequest for an address and password as a titled long-running management task,
 * started by run and then checked for success.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ConnectionRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask extends ManagementLongTask {
    /**
     * Title resource key produced by the XOR routines at class load.
     */
    private static final String TITLE_KEY = xorToString(xorBytes(""));

    public ServiceStartTask(EventContext context, String address, String password) {
        super(context, new StringResource(context, TITLE_KEY).toString(), new ConnectionRequest(context, address, password));
    }

    public void run() throws Throwable {
        // start runs the request, and assertSuccess then checks its outcome; run declares
        // Throwable for whatever these raise.
        start();
        assertSuccess();
    }

    /**
     * A single-character input gets a pre-XOR with 0x53.
     */
    private static char[] xorBytes(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x53);
        return chars;
    }

    /**
     * Key per index modulo 5 is 26, 110, 117, 33, 83; chars are changed in place, then interned.
     */
    private static String xorToString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            switch(i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ 26);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 110);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 117);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 33);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 83);
            }
        }

        return (new String(chars)).intern();
    }
}
