/*
 * Hands file-upload events from the handler interface to the inherited workflow event method. The
 * constructor binds this instance in the inherited context under a class resolved by name, and
 * destroy unbinds the same class and instance, so the two calls pair up per instance. The name is
 * set at class initialisation by prepare then decode, and the resolved Class is cached in a static
 * field shared across instances.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;

public class FileUploadListener extends WorkflowTask implements FileUploadEvent.Handler {
    public FileUploadListener(MftDomain domain) {
        super(domain);

        // Bind follows super because it uses the inherited context. The class is resolved once and
        // reused, and a failed lookup throws NoClassDefFoundError from the constructor.
        context.bind(eventClass == null ? (eventClass = classForName(eventClassName)) : eventClass, this);
    }

    public void destroy() {
        // Uses the same cached class so this unbind matches the constructor's bind.
        context.unbind(eventClass == null ? (eventClass = classForName(eventClassName)) : eventClass, this);
    }

    public void handle(FileUploadEvent event) {
        onEvent(event);
    }

    
    static  Class eventClass;
    private static final String eventClassName = decode(prepare(""));

    
    static Class classForName (String classname)
    {
        try
        {
            Class class_ = Class.forName(classname);

            return class_;
        }
        catch (ClassNotFoundException e)
        {
            // Rethrows the checked lookup failure as an unchecked Error with the original cause
            // attached.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    
    // Reverses the XOR mask applied to the stored class name.
    private static String decode (char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            // The XOR value depends on index modulo five; index 13 gives 13 % 5 == 3 and is XORed
            // with '~'.
            switch (i % 5)
            {
                case 0:
                {
                    chars[i] ^= 'X';
                    continue;
                }
                case 1:
                {
                    chars[i] ^= 'Y';
                    continue;
                }
                case 2:
                {
                    chars[i] ^= 'l';
                    continue;
                }
                case 3:
                {
                    chars[i] ^= '~';
                    continue;
                }
                default:
                {
                    chars[i] ^= '3';
                    continue;
                }
            }
        }

        return new String(chars).intern();
    }

    
    private static  char[] prepare (String str)
    {
        char[] chars = str.toCharArray();

        // A single-char array is XORed with 51, the same value as the default case of decode;
        // other lengths pass unchanged.
        if (chars.length == 1)
        {
            chars[0] ^= 51;
        }

        return chars;
    }

}
