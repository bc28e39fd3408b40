package com.elrorio.inet;

public class HandlerRegistryFactory {
    static Class handlerClass;
    private static final String className = decode(toChars(""));

    public static synchronized SessionEventHandler createRegistry() {
        SessionEventHandler registry = new SessionEventHandler(1);
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new SessionBindHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new SessionHandler2());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new ServerRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new KeyedDataFileHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FileInfoHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new DataMessageHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FileAttributesHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new CreateDirectoryHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new ProtocolStartHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FileUploadHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FileSizeHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new DispatchHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FileCopyHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FileInfoHandler2());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FileWriteHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new RenameFileHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new DataFileHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new FileExistsHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new ResponseMessageHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new CommandRequestHandler());
        registry.bind(HandlerRegistryFactory.handlerClass==null?(HandlerRegistryFactory.handlerClass = loadClass(className)):HandlerRegistryFactory.handlerClass, new TimeoutEventHandler());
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
