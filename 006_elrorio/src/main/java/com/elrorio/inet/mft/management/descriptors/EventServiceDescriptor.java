/*
 * Describes an event service by an array of Trigger objects and acts as both a TriggerSource and a
 * TriggerTarget. toString returns a label computed once at class load through xorChars and
 * xorDecode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerSource;
import com.elrorio.inet.mft.workflow.TriggerTarget;
import com.elrorio.util.Assert;

public class EventServiceDescriptor implements ServiceDescriptor, TriggerSource, TriggerTarget {

    private Trigger[] triggers;
    
    private static final String label = xorDecode(xorChars(""));
    
    public EventServiceDescriptor(Trigger[] triggers) {
		setTriggers(triggers);
	}
    
    public EventServiceDescriptor() {
	}

    
    /**
     * Deep copy: each Trigger is rebuilt through Trigger's copy constructor. Sizing through
     * getTriggers means a source with no triggers gives an empty array, and the loop never runs.
     */
    public EventServiceDescriptor(EventServiceDescriptor other){
        triggers = new Trigger[other.getTriggers().length];
        for (int i = 0; i < triggers.length ; i++) {
            triggers[i] = new Trigger(other.triggers[i]);
        }
    }
    
    public Trigger[] getTriggers() {
		return triggers != null ? triggers : new Trigger[0];
	}

	/**
	 * Stores the caller's array without copying, and getTriggers hands back that same array, so
	 * changes on either side are shared.
	 */
	public void setTriggers(Trigger[] triggers) {
		Assert.notNull(triggers);
		this.triggers = triggers;
	}
    
    public String toString() {
        return label;
    }

    private static char[] xorChars(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] ^= 87;
        }
        return value;
    }
    
    /**
     * Key cycle by index % 5 is 105, 16, 89, 39, 87, applied in place before interning. A
     * one-character literal ends up XORed with 87 ^ 105 = 62.
     */
    private static String xorDecode(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 105;
                    break;
                case 1:
                    xorKey = 16;
                    break;
                case 2:
                    xorKey = 89;
                    break;
                case 3:
                    xorKey = 39;
                    break;

                default:
                    xorKey = 87;
                    break;
            }
            value[i] ^= xorKey;
        }
        return new String(value).intern();
    }
}
