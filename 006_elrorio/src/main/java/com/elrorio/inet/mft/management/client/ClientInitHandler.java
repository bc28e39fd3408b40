package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Application client initialization handler.
 */
public class ClientInitHandler implements ApplicationInitEvent.Handler {
    private static final String CONFIGURATION_FILE;
    private static final String RESOURCE_FILE_NAME;
    private static final String RESOURCE_PARAMETER;
    private final EventContext context;
    private final Logger logger;
    private static final String[] STRINGS;
    static {
        String[] astring = new String[4];
        RESOURCE_PARAMETER = decodeString(toKeyChars(""));
        CONFIGURATION_FILE = decodeString(toKeyChars(""));
        RESOURCE_FILE_NAME = decodeString(toKeyChars(""));
        astring[0] = decodeString(toKeyChars(""));
        astring[1] = decodeString(toKeyChars(""));
        astring[2] = decodeString(toKeyChars(""));
        astring[3] = decodeString(toKeyChars(""));
        STRINGS = astring;
    }

    /**
     * Creates a <code>ManagerClient</code> instance from the configuration given.
     *
     * @param eventcontext an event context.
     * @param managerconfiguration     the application configuration abstraction.
     * @return the <code>ManagerClient</code> instance
     * @throws Exception if the client could not be created.
     */
    public static ManagerClient createService(EventContext eventcontext, ManagerConfiguration managerconfiguration) throws Exception {
        return new ManagerClient(eventcontext, RESOURCE_FILE_NAME, RESOURCE_PARAMETER, managerconfiguration);
    }

    /**
     * Creates a <code>ManagerClient</code> instance from the application configuration file specified.
     * This method loads a configuration file, creates a new <code>ManagerClient</code> and returns
     * a reference to it.
     *
     * @param eventcontext an event context.
     * @param file     the application configuration file.
     * @return the <code>ManagerClient</code> instance
     * @throws Exception if the client could not be created.
     */
    public static ManagerClient createServiceFromFile(EventContext eventcontext, File file) throws Exception {
        String s = (new File(file.getParent(), RESOURCE_FILE_NAME)).getAbsolutePath();
        DataFile datafile = new ManagerConfigurationFile(file.getAbsolutePath(), null);
        ManagerConfiguration managerconfiguration = (ManagerConfiguration)datafile.read();
        return new ManagerClient(eventcontext, s, RESOURCE_PARAMETER, managerconfiguration, datafile);
    }

    public ClientInitHandler(EventContext eventcontext) {
        Assert.notNull(eventcontext);
        context = eventcontext;
        logger = Logger.getLogger(STRINGS[1]);
        context.bind(eventHandlerClass == null ? (eventHandlerClass = loadClass(STRINGS[2])) : eventHandlerClass, this);
    }

    public void handle(ApplicationInitEvent applicationinitevent) {
        try {
            createServiceFromFile(context, new File(CONFIGURATION_FILE));
        } catch (Exception exception) {
            logger.log(Level.WARNING, STRINGS[3], exception);
        }
    }

    public String toString() {
        return STRINGS[0];
    }


    static Class eventHandlerClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    private static char[] toKeyChars(String value){
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 35);
        }

        return chars;
    }

    // XORs each character with a key that cycles over five values.
    private static String decodeString(char[] keys) {
        char[] chars = keys;
        int length = keys.length;

        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            char key;
            switch(index % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 35;
            }
            chars[index] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
