/*
 * Event that gathers Class objects from its handlers. execute visits each bound ClassListHandler,
 * each handler may call addClass, and getClasses then returns the collected classes in the order
 * they were added.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassListEvent2
  extends Event
{
  /**
   * Duplicates are kept; addClass rejects null.
   */
  private final List classes = new ArrayList();
  
  public ClassListEvent2(EventContext context)
  {
    super(context);
  }
  
  public Class[] getClasses()
  {
    // Returns a fresh array, so changing it does not change the collected list.
    return (Class[])(Class[])classes.toArray(new Class[classes.size()]);
  }
  
  public void addClass(Class cls)
  {
    Assert.notNull(cls);
    classes.add(cls);
  }
  
  public ClassListEvent2 execute()
  {
    iterateHandlers();
    return this;
  }
  
  protected void accept(EventHandler handler)
  {
    ((ClassListHandler)handler).handle(this);
  }
}
