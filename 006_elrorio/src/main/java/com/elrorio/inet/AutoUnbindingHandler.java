package com.elrorio.inet;


import com.elrorio.util.Assert;

public abstract class AutoUnbindingHandler implements ConnectionListener {
    protected final Session eventBus;
    static Class handlerClass;
    private static final String className = decode(toChars(""));

    protected AutoUnbindingHandler(Session eventBus) {
        Assert.notNull(eventBus);
        this.eventBus = eventBus;
        this.eventBus.bind(handlerClass==null?(handlerClass = loadClass(className)):handlerClass, this);
    }

    public void handle(BindingEvent event) {
        if (event.getSession() != eventBus){
            return;
        }
        unbind();
    }

    public void unbind() {
        eventBus.unbind(handlerClass==null?(handlerClass = loadClass(className)):handlerClass, this);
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
            chars[0] ^= '\u007f';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 5;
                break;
            case 1:
                key = 59;
                break;
            case 2:
                key = 14;
                break;
            case 3:
                key = 18;
                break;
            default:
                key = 127;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
}
