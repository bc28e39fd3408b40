/*
 * Event that asks handlers for the bytes of a named image belonging to a domain. Both names are
 * checked when it is built. fire runs the handlers, and the one that answers calls setImageData,
 * which stores the bytes and marks the event handled.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetDomainImageRequest extends Event {
    private final String domainName;
    private final String imageName;
    /**
     * Stays null until a handler supplies data. Callers must expect null after fire when no
     * handler answered.
     */
    private byte[] imageData;

    public GetDomainImageRequest(EventContext context, String domainName, String imageName) {
        super(context);
        Assert.isValidString(domainName);
        this.domainName = domainName;
        Assert.isValidString(imageName);
        this.imageName = imageName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show through to anyone else
     * holding this event.
     */
    public byte[] getImageData() {
        return imageData;
    }

    /**
     * Null is rejected before anything is stored, so a successful call always leaves non-null data
     * and sets the handled mark together.
     */
    public void setImageData(byte[] imageData) {
        Assert.notNull(imageData);
        this.imageData = imageData;
        setHandled();
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    public GetDomainImageRequest fire() {
        iterateHandlers();
        return this;
    }

    public interface Handler extends EventHandler {
        void handle(GetDomainImageRequest event);
    }
}
