package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.mft.management.client.ClientInitHandler;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.resources.GetStringRequest;

import java.security.Security;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Application class: application entry point that starts the console client and
 * answers string resource requests from its resource bundle.
 */
public class ConsoleClientApplication extends CommonEventContext implements GetStringRequest.Handler {

    private static final String sslConfigName = decode(toChars(""));
    private static final String messageBundleName = decode(toChars(""));


    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        new ConsoleClientApplication().start();
    }

    private static final String bindTypeName = decode(toChars(""));
    static Class bindType;

    private ConsoleClientApplication() throws Exception {
        SSLContextTools.initDefaults(sslConfigName);

        new ClientInitHandler(this);
        new ApplicationInitHandler(this);

        setShutdownHook();
        bind((bindType == null ? (bindType = ConsoleClientApplication.loadClass(ConsoleClientApplication.bindTypeName)) : bindType), this);
        new ApplicationInitEvent(this).fire();
    }

    /**
     * Implementation of <code>GetStringRequest.Handler</code> interface.
     * Returns specified string resource to request, looked up in the
     * application resource bundle for the English locale.
     *
     * @param request specifies request for string resource
     */
    public void handle(GetStringRequest request) {
        request.setValue(ResourceBundle.getBundle(messageBundleName, Locale.ENGLISH).getString(request.getCode()));
    }


    /**
     * Starts application. Invoke after application creation is complete
     * (not from constructor).
     */
    private void start() throws Exception {
        new ApplicationStartedEvent(this).fire();
    }


    /**
     * Sets JVM shutdown hook.
     */
    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook(this)));
    }

    /**
     * Loads a class by name for the lazily resolved bind type.
     */
    static Class loadClass(String pName) {
        try {
            return Class.forName(pName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    // strings are stored XOR-masked with a cycle of five keys
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
