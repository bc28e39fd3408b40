/*
 * Listens for external file downloads and forwards each ExternalFileDownloadEvent to the inherited
 * onEvent as an Event. The constructor binds this instance into the inherited context, keyed by a
 * Class looked up from a name built at static initialisation. destroy unbinds it with that same
 * cached key, so events keep arriving until destroy runs.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadListener;
import com.elrorio.util.event.Event;

public class ExternalFileDownloadHandler extends Workflow implements ExternalFileDownloadListener {

    public ExternalFileDownloadHandler(MftDomain domain) {
        super(domain);
        // Binding goes through the inherited field context, not eventContext as in the other
        // handlers. The key Class is loaded on first use and then cached.
        context.bind(cachedClass == null ? (cachedClass = loadClass(targetClassName)) : cachedClass, this);
    }

    public void destroy() {
        context.unbind(cachedClass == null ? (cachedClass = loadClass(targetClassName)) : cachedClass, this);
    }

    public void onExternalFileDownload(ExternalFileDownloadEvent event) {
        // The cast routes the listener's event into the generic onEvent entry point.
        onEvent((Event) event);
    }

    static Class cachedClass;

    private static final String targetClassName = decodeString(decodeChars(""));

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException classnotfoundexception) {
                throw new NoClassDefFoundError().initCause(classnotfoundexception);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x00000013;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decodeString(char[] chars) {
        for(int i=0,j=chars.length; i<j; ++i) {
            int key;
            switch(i%5) {
                case 0: key = 0x00000052; break;
                case 1: key = 0x0000001D; break;
                case 2: key = 0x0000000B; break;
                case 3: key = 0x00000063; break;
                default: key = 0x00000013; break;
            }
            // Works in place on the passed array; decodeString then turns that array into an
            // interned String.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw(T)throwable;
    }

}
