package com.elrorio.inet;

public class HandlerRegistryFactory {
    static Class handlerClass;
    private static final String className = decode(toChars(""));

    public static synchronized SessionEventHandler createRegistry() {
        SessionEventHandler registry = new SessionEventHandler(1);
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FirstRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new SecondRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new ThirdRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FourthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FifthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new SixthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new SeventhRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new EighthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new ProtocolStartHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new TenthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new EleventhRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new TwelfthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new ThirteenthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FourteenthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FifteenthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new SixteenthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new SeventeenthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new EighteenthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new NineteenthRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new TwentiethRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new TwentyFirstRequestHandler());
        return registry;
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
            chars[0] ^= 'O';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 121;
                break;
            case 1:
                key = 92;
                break;
            case 2:
                key = 75;
                break;
            case 3:
                key = 119;
                break;
            default:
                key = 79;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }


}
