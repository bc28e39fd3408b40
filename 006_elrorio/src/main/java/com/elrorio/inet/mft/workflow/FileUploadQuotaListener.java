/*
 * Forwards upload-quota-exceeded callbacks into the inherited workflow event method after casting
 * them to Event. Construction binds this instance in the inherited context under a class resolved
 * by name, and destroy unbinds that class and instance. The name is computed at class
 * initialisation by prepare then decode, and the resolved Class is cached once in a static field
 * for all instances.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaHandler;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;

public class FileUploadQuotaListener extends WorkflowTask implements FileUploadQuotaHandler {
    public FileUploadQuotaListener(MftDomain domain) {
        super(domain);

        // Runs after super because the inherited context is needed. The first construction
        // resolves and caches the class, and a missing class throws NoClassDefFoundError here.
        context.bind(eventClass == null ? (eventClass = classForName(eventClassName)) : eventClass, this);
    }

    public void destroy() {
        // Reuses the cached class so the unbind key equals the bind key.
        context.unbind(eventClass == null ? (eventClass = classForName(eventClassName)) : eventClass, this);
    }

    public void onFileUploadQuotaExceeded(FileUploadQuotaExceededEvent event) {
        // A ClassCastException follows if the delivered event does not also implement Event.
        onEvent((Event) event);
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
            // Wraps the checked exception in an Error so the lookup needs no throws clause and
            // keeps the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    
    // Reverses the XOR mask applied to the stored class name.
    private static String decode (char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            // Position picks the XOR value; index 14 gives 14 % 5 == 4, so the default case XORs
            // it with 'N'.
            switch (i % 5)
            {
                case 0:
                {
                    chars[i] ^= 't';
                    continue;
                }
                case 1:
                {
                    chars[i] ^= 'c';
                    continue;
                }
                case 2:
                {
                    chars[i] ^= 'I';
                    continue;
                }
                case 3:
                {
                    chars[i] ^= '{';
                    continue;
                }
                default:
                {
                    chars[i] ^= 'N';
                    continue;
                }
            }
        }

        return new String(chars).intern();
    }

    
    private static  char[] prepare (String str)
    {
        char[] chars = str.toCharArray();

        // Only a one-character array changes, XORed with 78, matching the default-case value.
        if (chars.length == 1)
        {
            chars[0] ^= 78;
        }

        return chars;
    }

}
