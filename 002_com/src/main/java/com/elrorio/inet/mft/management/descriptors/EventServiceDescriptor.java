/*
 * Holds an array of Trigger objects as the settings of an event service. The array is supplied by
 * the constructor or setTriggers, which reject null, and getTriggers substitutes a new empty array
 * while unset. setTriggers stores the caller's array itself, whereas the copy constructor builds a
 * new array and copies each element through Trigger's own copy constructor.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.workflow.EventServiceSettings;
import com.elrorio.inet.mft.workflow.EventSettings;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;

public class EventServiceDescriptor implements ServiceDescriptor, EventServiceSettings, EventSettings {
    private Trigger[] triggers;
    private static final String text = decode(prepare(""));

    public EventServiceDescriptor(Trigger[] triggers) {
        this.setTriggers(triggers);
    }

    public EventServiceDescriptor() {
    }

    public EventServiceDescriptor(EventServiceDescriptor descriptor) {
        // Sizes the array from getTriggers, so an unset source gives length zero and the loop body
        // never runs; otherwise each slot gets a new Trigger built from the matching source
        // element.
        this.triggers = new Trigger[descriptor.getTriggers().length];

        for(int i = 0; i < this.triggers.length; ++i) {
            this.triggers[i] = new Trigger(descriptor.triggers[i]);
        }

    }

    public Trigger[] getTriggers() {
        // The empty array is not stored, so triggers remains null and each call makes another one.
        return this.triggers != null?this.triggers:new Trigger[0];
    }

    public void setTriggers(Trigger[] triggers) {
        Assert.notNull(triggers);
        this.triggers = triggers;
    }

    public String toString() {
        return text;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    /**
     * XORs each character with a key that cycles through five values by index modulo 5, then
     * interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
