/*
 * Two handlers. On a RequestEvent, it binds itself to the session under a class looked up by name,
 * then registers the two protocol codecs from handlers. On a HexDataEvent, it sends a SizedCommand
 * built from the event's id and marks the event handled.
 */
package com.elrorio.inet;

public class ServerRequestHandler extends AccountBinding implements Bindable, ConnectionHandler2 {  
  
  private static final String className = decode(toChars(""));
  
  /**
   * Static, so every handler instance and every session share the same two codec objects.
   */
  private static final ProtocolCodecType[] handlers = new ProtocolCodecType[] {
    new SessionMessageCodec(), new LongIntMessageCodec()  
  };
  
  static Class cachedClass;
  
  public void handle(RequestEvent event) {
    Session session = event.getSession();
    // The bind key is looked up on first use and cached in the static cachedClass. Binding comes
    // before registerAll.
    session.bind(cachedClass == null ? cachedClass = loadClass(className) : cachedClass, this);
    registerAll(session, handlers);
  }
  
  public void handle(HexDataEvent event) {
    // The event's id is passed on as the offset.
    sendChunk(event.getSession(), event.getId());
    // The event is marked handled only after sendChunk returns, so if the send throws, the event
    // stays unhandled.
    event.setHandled();
  }
  
  /**
   * Protected, so subclasses can change what is sent for a chunk; 8 is passed unchanged as
   * SizedCommand's third argument.
   */
  protected void sendChunk(Session session, long offset) {
    new SizedCommand(session, offset, 8).send();
  }
  
  
    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps it as the
     * cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().
  initCause(classnotfoundexception);
      }
    }

    private static char[] toChars(String str)
    {
        char ac[] = str.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 43;
        return ac;
    }

    // Decodes a string literal kept in obfuscated form.
    private static String decode(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0: 
                key = 70;
                break;

            case 1: 
                key = 24;
                break;

            case 2: 
                key = 78;
                break;

            case 3: 
                key = 9;
                break;

            default: 
                key = 43;
                break;
            }
            ac[i] ^= key;

        }

        return (new String(ac)).intern();
    }


}
