/*
 * Answers one event class by creating a DirectoryCreateWorkflowListener task for the given domain.
 * The static initialiser passes a literal through prepareKey and then decodeString to build
 * className. The first call to accepts resolves that name through loadClass and stores the Class
 * in cachedClass, so later calls only compare references.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class ConnectionTaskFactory extends AbstractWorkflowListener
  {
    private static final String className;
    
    public ConnectionTaskFactory(EventContext context)
      {
        super(context);
      }
    
    protected boolean accepts(Class clazz)
      {
        // The test is by reference, so a subclass of the loaded class does not match. If loadClass
        // throws, cachedClass stays null and the next call tries to resolve the name again.
        return clazz == (ConnectionTaskFactory.cachedClass != null ? ConnectionTaskFactory.cachedClass : (ConnectionTaskFactory.cachedClass = ConnectionTaskFactory.loadClass(ConnectionTaskFactory.className)));
      }
    
    protected WorkflowTask createTask(MftDomain domain)
      {
        return new DirectoryCreateWorkflowListener(domain);
      }
    
    private static char[] prepareKey(String s)
      {
        char[] ac = s.toCharArray();
        // Only a one-character input is XORed with 7 before decoding; any other length passes
        // through unchanged.
        if (ac.length == 1) ac[0] ^= 7;
        return ac;
      }
    
    static Class loadClass(String s)
      {
        try
          {
            return Class.forName(s);
          }
        catch (ClassNotFoundException classnotfoundexception)
          {
            // The checked exception is turned into an unchecked error, with the
            // ClassNotFoundException kept as its cause, so callers can resolve the class inside an
            // expression.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classnotfoundexception);
          }
      }
    
    private static String decodeString(char[] ac)
      {
        // XOR each char with a repeating five-entry key
        for (int i = 0; i < ac.length; i++)
          ac[i] ^= switch (i % 5)
            {
              case 0 -> 87;
              case 1 -> 42;
              case 2 -> 97;
              case 3 -> 81;
              default -> 7;
            };
        // Interning makes equal decoded names share one String instance.
        return new String(ac).intern();
      }
    
    /**
     * Written lazily by accepts without locking, so two threads may both call loadClass and the
     * last write is kept.
     */
    static Class cachedClass;
    
    static
      {
        className = ConnectionTaskFactory.decodeString(ConnectionTaskFactory.prepareKey(""));
      }

  }
