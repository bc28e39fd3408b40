package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * This abstraction defines request resource creation event.
*/
public class CreateResourceRequest extends Event {
    private final ResourceDescriptor descriptor;
    private Resource resource;
    private CreationException error;
	public static int eventFlag = 0;

    private static final String notHandledMessage = xorDecode(toChars(""));

    /**
     * Handler for this event.
     */
    public static interface Handler extends EventHandler {
        void handle(CreateResourceRequest event);
    }

    /**
     * Wrapping exception for resource creation errors.
     */
    public static class CreationException extends Exception {
        public CreationException(String message) {
            super(message);
        }

        public CreationException(Throwable nested) {
            super(nested);
        }
    }

    /**
     * Main constructor.
     *
     * @param context the context for this event.
     * @param descriptor descriptor of resource to create.
     */
    public CreateResourceRequest(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Allows to access this event descriptor.
     *
     * @return the descriptor of resource to create.
     */
    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Allows to access created event resource.
     *
     * @return the created resource.
     */
    public Resource getResource() {
        return resource;
    }

    /**
     * Allows to set created resource.
     *
     * @param resource the created resource.
     */
    public void setResource(Resource resource) {
        Assert.notNull(resource);
        this.resource = resource;
        this.setHandled();
    }

    /**
     * Allows to access this event creation error.
     *
     * @return the creation error or <code>null</code>.
     */
    public Throwable getError() {
        return error;
    }

    /**
     * Allows to set this event creation error.
     *
     * @param error the creation error.
     */
    public void setError(CreationException error) {
        Assert.notNull(error);
        this.error = error;
        this.setHandled();
    }

    /**
     * Fires this event to the listeners.
     *
     * @return this request, holding the created resource.
     */
    public CreateResourceRequest fire() throws CreationException {
        iterateHandlers();
        if (!handled)
            throw new CreationException(notHandledMessage);
        if (error != null)    throw error;
        return this;
    }

    /**
     * @see EventHandler
     */
    protected void accept(EventHandler handler) {
		((Handler)handler).handle(this);
    }

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3e;
		}
		return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			chars[i] ^= ((i % 5 == 0) ? 7 : (i % 5 == 1) ? 67 : (i % 5 == 2) ? 75 : (i % 5 == 3) ? 73 : 62);
		}
		return new String(chars).intern();
	}

}// end of CreateResourceRequest class
