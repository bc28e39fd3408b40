/*
 * Carries a domain and a service descriptor to the bound ServiceEventHandler3 handlers and reports
 * their outcome to the caller. A handler either marks the event handled or records a
 * ServiceException through setFailure. throwIfUnhandled then dispatches and turns a missing
 * handler or a recorded failure into a thrown exception.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.service.ServiceException;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceDispatchEvent extends Event {

    private final MftDomain request;
    private final ServiceDescriptor descriptor;
    /**
     * Set only by setFailure, which also marks the event handled.
     */
    private ServiceException failure;
    private static final String unhandledMessage = decodeString(encodeString(""));

    public ServiceDispatchEvent(EventContext eventContext, MftDomain request, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(request);
        this.request = request;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public MftDomain getRequest() {
        return request;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setHandled() {
        super.setHandled();
    }

    public void setFailure(ServiceException serviceException) {
        Assert.notNull(serviceException);
        failure = serviceException;
        setHandled();
    }

    /**
     * Dispatch runs first. If no handler marked the event, it throws with unhandledMessage; a
     * recorded failure is rethrown; otherwise the event is returned so the caller can read it in
     * the same expression. The unhandled check comes first, but setFailure always marks the event
     * handled, so a failure is never hidden by it.
     */
    public ServiceDispatchEvent throwIfUnhandled()
            throws ServiceException {
        iterateHandlers();
        if (!handled)
            throw new ServiceException(unhandledMessage);
        if (failure != null)
            throw failure;
        else
            return this;
    }

    /**
     * A bound handler that does not implement ServiceEventHandler3 causes a ClassCastException
     * here.
     */
    protected void accept(EventHandler eventHandler) {
        ((ServiceEventHandler3)eventHandler).handleServiceDispatch(this);
    }

    private static char[] encodeString(String str) {
      char[] chars = str.toCharArray();
      if(chars.length == 1)
        chars[0] ^= 0x2c;
      return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String decodeString(char[] chars) {
      int i = chars.length;
      for(int j = 0; i > j; j++) {
        char c = chars[j];
        switch(j % 5) {
        case 0:
          c ^= 0x55;
          break;

        case 1:
          c ^= 0x51;
          break;

        case 2:
          c ^= 0x35;
          break;

        case 3:
          c ^= 0x3f;
          break;

        default:
          c ^= 0x2c;
          break;
        }
        chars[j] = c;
      }
      return (new String(chars)).intern();
    }
}
