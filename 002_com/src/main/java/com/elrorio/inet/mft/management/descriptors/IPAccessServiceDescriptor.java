/*
 * Holds the IP access rules of a service. When no rules have been set, the getter builds a
 * two-rule default list from literals. The setter takes only a non-null array and stores it as
 * given.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class IPAccessServiceDescriptor implements ServiceDescriptor {

	private IPAccessRule [] rules;

	public IPAccessServiceDescriptor(IPAccessRule [] rules) {
		setRules(rules);
	}

	public IPAccessServiceDescriptor() {
    }

	public IPAccessRule [] getRules() {
		// When rules is null, a fresh two-rule array is built on each call and not stored, so
		// later calls still see null and build it again. Both default rules share literals[1] as
		// their second argument, and true as their third.
		return rules == null
				? new IPAccessRule[] {
					new IPAccessRule(literals[0], literals[1], true),
					new IPAccessRule(literals[2], literals[1], true)
				}
				: rules;
	}

	public void setRules(IPAccessRule [] rules) {
		// A null array is passed to Assert.notNull; setRules is the only way to leave the default
		// rules.
		Assert.notNull(rules);
		this.rules = rules;
	}

    public String toString() {
        return literals[3];
    }

	/**
	 * Built at class initialisation; indexes 0 to 2 feed the default rules and index 3 is the
	 * toString text.
	 */
	private static final String[] literals = {decodeText(decodeChars("")), decodeText(decodeChars("")), decodeText(decodeChars("")), decodeText(decodeChars(""))};

	// Decoding of the encoded string constants: first pass for single-char strings
	private static char[] decodeChars(java.lang.String encodedText) {
		char[] chars = encodedText.toCharArray();
		if (chars.length == 1) {
			char c = chars[0];
		    chars[0] = (char) (c^125);
		    }
		return chars;
    }

    // Second pass: XOR with a repeating five-value key
    private static String decodeText(char[] encodedText) {
    	char[] chars = encodedText;
    	// The key cycles through five values, so the key for i = 3 is reused for i = 8.
    	for (int i = 0, key = 0, length = chars.length; i < length; i++, key = i % 5) {
			int keyChar;
	    	switch (key) {
	    	case 0 :
				keyChar = 62    ;
				break;
			case 1 :
				keyChar = 47    ;
				break;
			case 2 :
				keyChar = 70     ;
				break;
			case 3 :
				keyChar = 115    ;
				break;
			default :
				keyChar = 125;
			}
			char c = chars [i];
			chars[i] = (char) (c ^ keyChar);
			}
		return new String(chars).intern();
    }
}
