package com.elrorio.inet;

public class RelayHandler extends AccountBinding implements DataMessage4Listener, ConnectionHandler2 {
    private static final ProtocolCodecType[] defaultHandlers;
    static Class handlerClass;
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(RelayHandler.handlerClass==null?(RelayHandler.handlerClass = loadClass(strings[0])):RelayHandler.handlerClass, this);
        registerAll(session, defaultHandlers);
    }

    public void handle(DataMessage4 request) {
        sendFrame(request.getSession(), request.getId());
        request.setHandled();
    }

    protected void sendFrame(Session session, long id) {
        new DataTransferMessage(session, id, 8, strings[2], strings[1]).send();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    static {
        defaultHandlers = new ProtocolCodecType[]{new BlobMessageCodec(), new LongIntMessageCodec()};
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '.';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 10;
                break;
            case 1:
                key = 4;
                break;
            case 2:
                key = 29;
                break;
            case 3:
                key = 24;
                break;
            default:
                key = 46;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }


}
