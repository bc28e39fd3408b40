package com.elrorio.util.reflect;

/**
 * Checked exception thrown when a Java Reflection API exception is encountered e.g.
 * 	<ul>
 * 		<li>java.lang.IllegalAccessException</li>
 * 		<li>java.lang.InstantiationException</li>
 * 		<li>java.lang.NoSuchFieldException</li>
 * 		<li>java.lang.NoSuchMethodException</li>
 * 		<li>java.lang.reflect.InvocationTargetException</li>
 * 	</ul>
 */
public class ReflectionException extends Exception {

	public ReflectionException() { super(); }
	public ReflectionException(String message) { super(message); }
	public ReflectionException(String message, Throwable inner) { super(message, inner); }
	public ReflectionException(Throwable inner) { this(inner.getMessage() != null ? inner.getMessage() : inner.toString(), inner); }
}
