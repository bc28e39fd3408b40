package com.elrorio.inet;

public class DefaultRequestHandler extends ProtocolStartHandler implements ConnectionHandler2 {
    private static final ProtocolCodecType[] defaultHandlers = new ProtocolCodecType[]{new EntryArrayCodec(), new LongIntMessageCodec()};
    static Class handlerClass;
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(DefaultRequestHandler.handlerClass==null?(DefaultRequestHandler.handlerClass = loadClass(strings[2])): DefaultRequestHandler.handlerClass, this);
        this.registerAll(session, defaultHandlers);
    }

    protected void sendRequest(Session session, long id) {
        (new DataTransferMessage(session, id, 8, DefaultRequestHandler.strings[1], DefaultRequestHandler.strings[0])).send();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'K';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 28;
                break;
            case 1:
                key = 119;
                break;
            case 2:
                key = 107;
                break;
            case 3:
                key = 82;
                break;
            default:
                key = 75;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }


}
