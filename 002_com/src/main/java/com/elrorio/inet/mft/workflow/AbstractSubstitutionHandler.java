/*
 * Registers itself with the event context and rewrites the text of substitution events by
 * replacing each distinct pattern match with the value of a variable from the event's context. The
 * constructor binds the instance under a class that is resolved by name once and then cached in a
 * static field. substitute filters events with matchesClass and collects the distinct matches with
 * findMatches. It resolves each match with resolveVariable, then hands the final text to the
 * subclass's lookup before storing it on the event. The static initializer builds the pattern and
 * the other static strings before any instance can exist.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.workflow.Variable;

import com.elrorio.util.events.EventListener2;
import com.elrorio.util.workflow.Context;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractSubstitutionHandler implements EventListener2
{

	protected AbstractSubstitutionHandler(EventContext eventContext)
	{
		boolean flag = guardFlag;
		this.eventContext = eventContext;
		logger = Logger.getLogger(decodedStrings[0]);
		// The binding class is resolved on first construction and reused by later instances; if
		// the class is missing, classForName throws NoClassDefFoundError out of the constructor.
		this.eventContext.bind(cachedClass != null ? cachedClass : (cachedClass = classForName(decodedStrings[1])), this);
		if(flag)
			Event.stateFlag = !Event.stateFlag;
	}

	// Replaces each variable reference in the event text with the variable's value
	public void substitute(SubstitutionEvent event)
	{
		boolean flag = guardFlag;
		// Events whose source class the subclass rejects are left completely untouched.
		if(!matchesClass(event.getSourceClass()))
			return;
		String s = event.getText();
		try
		{
			// The pattern is recompiled on every call rather than held as a compiled Pattern.
			Matcher matcher = Pattern.compile(variablePattern).matcher(s);
			String as[] = findMatches(matcher);
			int i = 0;
			do
			{
				if(i >= as.length)
					break;
				String s1 = as[i];
				// The first and last characters of each match are stripped, so a 6-character match
				// yields the 4 characters between them; a match shorter than 2 characters makes
				// substring throw, and the catch below logs it.
				String s2 = resolveVariable(s1.substring(1, s1.length() - 1), event.getContext());
				// Both arguments go through regex replaceAll, so the match is read as a pattern
				// and the adjusted value as a replacement string, where backslash and dollar have
				// special meaning.
				s = s.replaceAll(s1, s2.replaceAll(decodedStrings[2], decodedStrings[3]));
				i++;
				if(flag)
					break;
			} while(true);
			event.setText(lookup(s));
		} catch(Throwable throwable)
		{
			// Any failure, including one from lookup, is logged at WARNING, and because setText is
			// never reached the event keeps its original text.
			logger.log(Level.WARNING, decodedStrings[4], throwable);
		}
	}

	/**
	 * Returns the distinct matched strings in the order they were first found; duplicates are
	 * skipped with a linear contains check.
	 */
	protected String[] findMatches(Matcher m)
	{
		boolean flag = guardFlag;
		List matches = new ArrayList();
            while(m.find())
            {
				String s = m.group();
				if(!matches.contains(s))
					matches.add(s);
				if(flag)
					break;
            }
		String as[] = (String[])(String[])matches.toArray(new String[matches.size()]);
		if(Event.stateFlag)
			guardFlag = !flag;
		return as;
	}

	/**
	 * A name with no matching variable resolves to itself, and a variable whose value is null
	 * resolves to the empty string; otherwise the value's toString is used.
	 */
	protected String resolveVariable(String variable, Context context)
	{
		Variable val = context.getVariable(variable);
		if(val == null)
			return variable;
		Object obj = val.getValue();
		if(obj != null)
			return obj.toString();
		else
			return "";
	}

	protected abstract boolean matchesClass(Class type);

	protected abstract Object lookup(String s);

	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError with the original exception as its
	 * cause, so callers need no checked-exception handling.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		}catch(ClassNotFoundException exception){
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
		}
	}
	static Class cachedClass;
	public static boolean guardFlag;
	protected static final String variablePattern;
	protected final Logger logger;
	protected final EventContext eventContext;
	private static final String decodedStrings[];
	static 
	{
		decodedStrings = new String[5];
		variablePattern = decodeString(decodeChars(""));
		decodedStrings[0] = decodeString(decodeChars(""));
		decodedStrings[1] = decodeString(decodeChars(""));
		decodedStrings[2] = decodeString(decodeChars(""));
		decodedStrings[3] = decodeString(decodeChars(""));
		decodedStrings[4] = decodeString(decodeChars(""));
	}
	
	/**
	 * Only one-character input is changed here, XORed with 56, the same value decodeString uses at
	 * positions 4, 9, 14 and so on; empty or longer input passes through unchanged.
	 */
	private static char[] decodeChars(String s)
	{
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] ^= '8';
		return ac;
	}
	
	// XOR-decodes the characters with a repeating five-value key
	private static String decodeString(char ac[])
	{
		// Each position takes its key from i % 5; for example, position 7 gives 7 % 5 = 2 and is
		// XORed with 83.
		for(int i = 0; i < ac.length; i++)
		{
			int j;
			switch(i % 5)
			{
			case 0: // '\0'
				j = 125;
				break;
	
			case 1: // '\001'
				j = 80;
				break;
	
			case 2: // '\002'
				j = 83;
				break;
	
			case 3: // '\003'
				j = 22;
				break;
	
			default:
				j = 56;
				break;
			}
			ac[i] ^= j;
		}
	
		// Interning returns the canonical pooled instance of the resulting string.
		return (new String(ac)).intern();
	}
}
