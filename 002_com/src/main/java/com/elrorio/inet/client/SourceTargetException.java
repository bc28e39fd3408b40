package com.elrorio.inet.client;

import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.util.Assert;

/**
 * Indicates a problem involving a source and a target message.
 *
 * @see Message
 */
public class SourceTargetException extends ProtocolException {

    private final Message source;
    private final Message target;

    private static final String name = decodeString(decodeChars(""));

    /**
     * Constructs a SourceTargetException.
     *
     * @param source
     *            source message
     * @param target target message
     */
    public SourceTargetException(Message source, Message target) {
        super(name);
        Assert.notNull(source);
        Assert.notNull(target);
        this.source = source;
        this.target = target;
    }

    /**
     * Constructs a SourceTargetException.
     *
     * @param message
     *            exception message
     * @param source
     *            source message
     * @param target
     *            target message
     */
    public SourceTargetException(String message, Message source, Message target) {
        super(message);
        Assert.notNull(source);
        Assert.notNull(target);
        this.source = source;
        this.target = target;
    }

    /**
     * Returns the source message.
     *
     * @return the source message
     */
    public Message getSource() {
        return source;
    }

    /**
     * Returns the target message.
     *
     * @return the target message
     */
    public Message getTarget() {
        return target;
    }

    private static char[] decodeChars(String s){
        char c[] = s.toCharArray();
        if(c.length==1) c[0] ^= 0x9;
        return c;
    }
    private static String decodeString(char[] c){
        for(int i = 0, j = c.length; i < j; i++){
            switch(i % 5){
                case 0: c[i]=(char)(c[i]^4);break;
                case 1: c[i]=(char)(c[i]^76);break;
                case 2: c[i]=(char)(c[i]^2);break;
                case 3: c[i]=(char)(c[i]^42);break;
                default: c[i]=(char)(c[i]^9);break;
            }
        }
        return (new String(c)).intern();
    }
}
