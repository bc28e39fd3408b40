/*
 * Sends a web configuration, an array of tagged resource properties and logo bytes together as one
 * management message. createOutgoing asks the session for a fresh id through GetIdRequest and
 * builds the message. The nested Assembler, which reports message type 12, writes the three
 * payload parts to a stream and reads them back in the same order. accept hands the message to a
 * Handler. The class object is resolved lazily through classForName and cached in the shared
 * static messageClass.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class SetWebConfigurationMsg extends ManagerMsg {
    public static SetWebConfigurationMsg createOutgoing(Session session, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
        // The id comes from firing a GetIdRequest on the session before the message is built;
        // incoming messages skip this and get their id through Assembler.restore instead.
        return new SetWebConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration, resources, logoData);
    }

    private final WebConfiguration configuration;
    private final TaggedProperties[] resources;
    private final byte[] logoData;

    public SetWebConfigurationMsg(Session session, long id, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
        super(session, id);
        // Each payload part passes through Assert.notNull before it is stored, and restore builds
        // through this constructor too, so decoded messages get the same checks.
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(resources);
        this.resources = resources;
        Assert.notNull(logoData);
        this.logoData = logoData;
	}
	
	public WebConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes show up in this message and in
	 * what store later writes.
	 */
	public TaggedProperties[] getResources() {
		return resources;
	}

	public byte[] getLogoData() {
		return logoData;
	}

	public String getName() {
        return texts[0];
    }

    public String getParametersString() {
        // Gives texts[1] followed directly by the decimal id; id 42, for example, appends "42"
        // with no separator added here.
        return new StringBuffer().append(texts[1]).append(id).toString();
    }

    /**
     * Casts the handler to SetWebConfigurationMsg.Handler; a handler of any other type raises
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetWebConfigurationMsg.Handler)handler).handle(this);
    }


    /**
     * Null until Assembler.getMessageClass first runs, then holds the resolved Class for reuse.
     */
    static Class messageClass;

    /**
     * Built once at class initialisation: texts[0] is returned by getName and texts[1] prefixes
     * getParametersString.
     */
    private static final String texts[] = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
    };

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked, so it is rethrown as an unchecked
            // NoClassDefFoundError carrying the original as its cause, which keeps getMessageClass
            // free of a throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text) {
        // Changes only a one-character input, XORing it with 'U'; empty or longer input comes back
        // unchanged. Since decodeXor then XORs index 0 with '/', a single character ends up XORed
        // with both keys.
        char chars[] = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'U';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the stored strings
    private static String decodeXor(char[] chars) {
        // Works in place, XORing each character with one of five keys chosen by index mod 5: index
        // 7 gives 7 % 5 = 2 and key '\002', and index 9 falls to the default key 'U'. The result
        // is interned, so equal results share one String instance.
        int i = 0;
        for (int length = chars.length; i < length;i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] ^= '/';
                    break;

                case 1: // '\001'
                    chars[i] ^= 'h';
                    break;

                case 2: // '\002'
                    chars[i] ^= '\002';
                    break;

                case 3: // '\003'
                    chars[i] ^= ')';
                    break;

                default:
                    chars[i] ^= 'U';
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * Computed once when Assembler initialises; getMessageClass passes it to classForName.
         */
        private static final String className = decodeXor(toXorChars(""));

        public Assembler() {
        }

        public int getMessageType() {
            // Type code reported for this message; the other messages here report 110, 112 and 81.
            return 12;
        }

        public Class getMessageClass() {
            // The first call resolves the class and stores it in the outer messageClass; later
            // calls return the cached value without a lookup.
            return SetWebConfigurationMsg.messageClass == null
                    ? (SetWebConfigurationMsg.messageClass = SetWebConfigurationMsg.classForName(className))
                    : SetWebConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            SetWebConfigurationMsg setWebMsg = (SetWebConfigurationMsg) msg;
            // The write order is configuration, then resources, then logo bytes. restore reads in
            // exactly this order, so changing one side without the other misreads the stream.
            XmlObjectAssembler.store(setWebMsg.getConfiguration(), stream);
            XmlObjectAssembler.store(setWebMsg.getResources(), stream);
            BytesCodec2.writeBytes(setWebMsg.getLogoData(), stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // The casts assume the stream holds what store wrote; a different object type at
            // either position raises ClassCastException.
            WebConfiguration configuration = (WebConfiguration)XmlObjectAssembler.restore(stream);
            TaggedProperties[] resources = (TaggedProperties[])XmlObjectAssembler.restore(stream);
            byte[] logoData = BytesCodec2.readBytes(stream);
            return new SetWebConfigurationMsg(session, id, configuration, resources, logoData);
        }

        /**
         * Shadows the outer toXorChars, so calls made inside Assembler use key 'X' rather than
         * 'U'.
         */
        private static char[] toXorChars(String text) {
            char chars[] = text.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 'X';
            }
            return chars;
        }

        // Reverses the XOR obfuscation applied to the stored strings
        private static String decodeXor(char[] chars) {
            // Uses the same in-place XOR by index mod 5 as the outer decodeXor, but with the keys
            // '+', 'a', 'h', '2' and 'X'; className is built with these.
            int i = 0;
            for (int length = chars.length; i < length;i++) {
                switch (i % 5) {
                    case 0: // '\0'
                        chars[i] ^= '+';
                        break;

                    case 1: // '\001'
                        chars[i] ^= 'a';
                        break;

                    case 2: // '\002'
                        chars[i] ^= 'h';
                        break;

                    case 3: // '\003'
                        chars[i] ^= '2';
                        break;

                    default:
                        chars[i] ^= 'X';
                        break;
                }
            }

            return (new String(chars)).intern();
        }

    }

    public interface Handler extends EventHandler {

        public void handle(SetWebConfigurationMsg msg);
    }
}
