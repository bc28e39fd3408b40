package com.elrorio.inet;

import com.elrorio.inet.session.ErrorBase;
import com.elrorio.inet.session.ErrorMapper;
import com.elrorio.inet.session.Message;
import com.elrorio.inet.session.MessagePair;

public class ErrorResponseFactory extends NameLookupRequest {
    static Class localizedTextClass;
    private static final String className = xorDecode(toXorChars(""));

    protected ErrorBase createError(Message request, Message response) {
        if(response.getClass().equals(ErrorResponseFactory.localizedTextClass==null?(ErrorResponseFactory.localizedTextClass = ErrorResponseFactory.loadClass(className)):ErrorResponseFactory.localizedTextClass)) {
            LocalizedTextMessage textMessage = (LocalizedTextMessage)response;
            return ErrorMapper.map(textMessage, textMessage.getMessage());
        } else {
            return new MessagePair(request, response);
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'H';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String xorDecode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 31;
                break;
            case 1:
                key = 24;
                break;
            case 2:
                key = 4;
                break;
            case 3:
                key = 114;
                break;
            default:
                key = 72;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }


}
