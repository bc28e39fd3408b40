/*
 * Retrieves the web configuration from the remote host as a ManagerTask. execute opens a session,
 * registers the request and reply assemblers, sends a GetWebConfigurationMsg and waits for a
 * WebConfigurationMsg. It then copies that reply's configuration, default ciphers, login resources
 * and logo into fields that the getters read. The reply class name is decoded once when the class
 * loads, and its Class is cached in a static field on first use. Before any run has succeeded, the
 * getters return null.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public final class WebConfigurationRequest extends ManagerTask {
    /**
     * Request and reply assemblers, shared by all instances and registered on each new session.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS;
    static {
        MESSAGE_ASSEMBLERS = new ManagerMsgAssembler[] {
            new GetWebConfigurationMsg.Assembler(),
            new WebConfigurationMsg.Assembler()
        };
    }

    private WebConfiguration webConfiguration;
    /**
     * execute does not reset this field or logo, so each keeps its earlier value until a later
     * reply overwrites it.
     */
    private String[] defaultCiphers;
    private TaggedProperties[] loginResources;
    private byte[] logo;

    private static final String responseClassName = decodeXor(toKeyChars(""));

    public WebConfigurationRequest(EventContext eventcontext) {
        super(eventcontext);
    }

    public WebConfiguration getConfiguration() {
        return webConfiguration;
    }

    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    protected void execute() throws Exception {
        int counter = ManagerTask.counter;
        // Cleared before connecting, so a failed exchange leaves getConfiguration and
        // getLoginResources returning null.
        webConfiguration = null;
        loginResources = null;
        Session messagebinding = createConnection();
        registerAssemblers(messagebinding, MESSAGE_ASSEMBLERS);
        GetWebConfigurationMsg getwebconfigurationmsg = GetWebConfigurationMsg.createOutgoing(messagebinding);
        // The reply class is loaded on the first run and then reused; the cast depends on
        // sendAndReceive returning that type.
        WebConfigurationMsg webconfigurationmsg = (WebConfigurationMsg)sendAndReceive(getwebconfigurationmsg, webConfigurationMsgClass == null ? (webConfigurationMsgClass = loadClass26(responseClassName)) : webConfigurationMsgClass);
        // All four values come from the same reply, so after a successful run they all describe
        // one exchange.
        webConfiguration = webconfigurationmsg.getConfiguration();
        defaultCiphers = webconfigurationmsg.getDefaultCiphers();
        loginResources = webconfigurationmsg.getLoginResources();
        logo = webconfigurationmsg.getLogo();
        if (Event.flag) {
            counter++;
            ManagerTask.counter = counter;
        }
    }

    static Class webConfigurationMsgClass;
    /**
     * A ClassNotFoundException becomes an unchecked NoClassDefFoundError, with the original
     * exception as its cause.
     */
    static Class loadClass26(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }


    private static char[] toKeyChars(String value){
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            // A single character is XORed with 11 here, and decodeXor then XORs index 0 with 23,
            // so overall it is XORed with 11 ^ 23 = 28.
            chars[0] = (char)(chars[0] ^ 11);
        }

        return chars;
    }


    // XORs each character with a key that cycles over five values.
    private static String decodeXor(char[] keys) {
        char[] chars = keys;
        int length = keys.length;

        // The array is changed in place and the key cycles every five characters; for example,
        // index 9 gives 9 % 5 = 4, which selects the default key 11.
        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            char key;
            switch(index % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 11;
            }
            chars[index] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
