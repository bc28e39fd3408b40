/*
 * Carries a request to start a service for a session, together with its descriptor, configurations
 * and a remote flag, through the event handlers. execute walks the handlers, and each one receives
 * the request through accept. A handler answers by calling setResponse or setFailure, which mark
 * the event handled. execute then turns the outcome into either the request itself or a thrown
 * ErrorResponse.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceRequest extends Event {

    private final MftDomain session;
    private final ServiceDescriptor serviceDescriptor;
    private final Configuration[] configurations;
    private final boolean remote;
    /**
     * Both start as null; only setResponse and setFailure change them, and each refuses null.
     */
    private AbstractMftComponent response;
    private ErrorResponse failure;
    public static int count;
    /**
     * Prefix of the message used when no handler answered; the descriptor is appended to it.
     */
    private static final String lookupStrings = decryptString(toXorChars(""));

    public ServiceRequest(EventContext eventContext,
                          MftDomain session,
                          ServiceDescriptor serviceDescriptor,
                          Configuration[] configurations,
                          boolean remote) {
        super(eventContext);
        // Session, descriptor and configurations are each checked with Assert.notNull before they
        // are stored; the remote flag has no check.
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
        Assert.notNull(configurations);
        this.configurations = configurations;
        this.remote = remote;
    }

    public MftDomain getSession() {
        return session;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public Configuration findConfiguration(Class serviceDescriptorClass) {
        // Searches the configurations given at construction with a class-equality criterion on the
        // given class, and casts whatever the finder returns to Configuration.
        return (Configuration) new ObjectFinder(
            new ClassEqualityCriterion(serviceDescriptorClass)
        ).find(configurations);
    }

    public boolean isRemote() {
        return remote;
    }

    public AbstractMftComponent getResponse() {
        return response;
    }

    public void setResponse(AbstractMftComponent response) {
        Assert.notNull(response);
        this.response = response;
        // Marking the event handled is what execute checks to decide whether any handler answered.
        setHandled();
    }

    public void setFailure(ErrorResponse failure) {
        Assert.notNull(failure);
        this.failure = failure;
        setHandled();
    }

    /**
     * The outcome follows a fixed order. Unhandled gives an ErrorResponse naming the descriptor. A
     * recorded failure is thrown next, even if a response was also set. Otherwise the request is
     * returned so the caller can chain getResponse.
     */
    public ServiceRequest execute() throws ErrorResponse {
        iterateHandlers();
        if (!handled) {
            throw new ErrorResponse(lookupStrings + serviceDescriptor);
        }
        if (failure != null) {
            throw failure;
        }
        return this;
    }

    /**
     * Every handler bound for this event must implement ServiceRequestHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceRequestHandler) handler).handleServiceRequest(this);
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string is changed here, by XOR with 111; longer strings pass
        // through unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 111);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-character repeating XOR key
    private static String decryptString(char[] chars) {
        // Each character is XORed in place with the key for its position modulo 5, e.g. index 6
        // gives 6 % 5 = 1 and key 123. The result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
