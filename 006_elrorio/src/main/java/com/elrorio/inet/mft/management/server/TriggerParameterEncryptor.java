/*
 * Encrypts or decrypts one named action parameter in every trigger of an event service descriptor,
 * using the crypter from DomainStore. Each method builds a new EventServiceDescriptor from its
 * argument. It then walks that descriptor's triggers and their action contexts, replacing each
 * non-null value of the parameter with its transformed form, and returns the new descriptor.
 * Contexts without the parameter keep their state. When DomainStore.breakEarly is set, each walk
 * stops after the first context of the first trigger.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;

class TriggerParameterEncryptor implements DescriptorTransformer {

    /**
     * The name of the only parameter that is transformed.
     */
    private static final String parameterKey = decode(toChars(""));

    /**
     * The argument must be an EventServiceDescriptor; any other ServiceDescriptor fails the cast
     * with ClassCastException.
     */
    public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        // Read once per call, so the flag's value at entry governs the whole walk.
        boolean breakEarly = DomainStore.breakEarly;
        EventServiceDescriptor eventServiceDescriptor = new EventServiceDescriptor((EventServiceDescriptor) descriptor);
        Trigger[] triggers = eventServiceDescriptor.getTriggers();
        for (int i = 0; i < triggers.length; i++) {
            ActionContext[] triggerImpls = triggers[i].getContexts();
            for (int j = 0; j < triggerImpls.length; j++) {
                ActionContext actionContext = triggerImpls[j];
                // A context without this parameter returns null and is skipped.
                String parameterValue = actionContext.getParameter(parameterKey);
                if (parameterValue != null) {
                    actionContext.setParameter(parameterKey, DomainStore.getCrypter().encrypt(parameterValue));
                }
                // Together with the matching check in the outer loop, this ends the whole walk
                // after one context, not just the current trigger.
                if (breakEarly) {
                    break;
                }
            }
            if (breakEarly) {
                break;
            }
        }
        return eventServiceDescriptor;
    }

    /**
     * Uses the same walk and early-stop rule as encode, but calls decrypt in place of encrypt.
     */
    public ServiceDescriptor decode(ServiceDescriptor descriptor) {
        boolean breakEarly = DomainStore.breakEarly;
        EventServiceDescriptor eventServiceDescriptor = new EventServiceDescriptor((EventServiceDescriptor) descriptor);
        Trigger[] triggers = eventServiceDescriptor.getTriggers();
        for (int i = 0; i < triggers.length; i++) {
            ActionContext[] triggerImpls = triggers[i].getContexts();
            for (int j = 0; j < triggerImpls.length; j++) {
                ActionContext actionContext = triggerImpls[j];
                String parameterValue = actionContext.getParameter(parameterKey);
                if (parameterValue != null) {
                    // Each non-null value is replaced by the crypter's result.
                    actionContext.setParameter(parameterKey, DomainStore.getCrypter().decrypt(parameterValue));
                }
                if (breakEarly) {
                    break;
                }
            }
            if (breakEarly) {
                break;
            }
        }
        return eventServiceDescriptor;
    }

    // Decodes the obfuscated string constant
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    /**
     * Uses the same position-modulo-5 scheme as the other classes, with this class's own keys; for
     * example, position 6 takes the key of position 1.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
