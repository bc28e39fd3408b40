/*
 * Carries a request for a service component through the event context. It holds the domain,
 * descriptor, configurations and a secure flag, and collects either a component or an error from
 * whichever handler answers. Handlers receive it through accept, which calls their
 * handleServiceRequest. They record their answer with setComponent or setError, and each of these
 * marks the request handled. ensureHandled drives the dispatch and turns the outcome into a return
 * value or a thrown ErrorResult.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceRequest extends Event {

    private final MftDomain domain;
    private final ServiceDescriptor descriptor;
    private final Configuration[] configurations;
    private final boolean secure;

    private AbstractMftComponent component;
    private ErrorResult error;

    public static int instanceCount;

    public ServiceRequest(EventContext context, MftDomain domain,
            ServiceDescriptor descriptor, Configuration[] configurations, boolean secure)
    {
        super(context);

        // Domain, descriptor and configurations are required. The array is stored as passed, so
        // later changes by the caller show through getConfiguration.
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configurations);
        this.configurations = configurations;
        this.secure = secure;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public Configuration getConfiguration(Class configType) {
        // Searches the configurations with a class-equality criterion built from configType and
        // casts the match to Configuration.
        return (Configuration)new Finder(new ClassEqualityCriterion(configType)).find(configurations);
    }

    public boolean isSecure() {
        return secure;
    }

    public AbstractMftComponent getComponent() {
        return component;
    }

    public void setComponent(AbstractMftComponent component) {
        Assert.notNull(component);

        this.component = component;
        // Marking the request handled is what lets ensureHandled get past its first check.
        setHandled();
    }

    public void setError(ErrorResult error) {
        Assert.notNull(error);

        this.error = error;
        // An error also counts as handled, and ensureHandled checks the error afterwards, so an
        // error wins even if a component was also set.
        setHandled();
    }

    public ServiceRequest ensureHandled() throws ErrorResult
    {
        // Runs the bound handlers first; the checks below read only what those handlers recorded.
        iterateHandlers();
        // No handler answered, so the message is the decoded prefix followed by the descriptor's
        // string form.
        if (!handled) throw new ErrorResult(unhandledMessage + descriptor);
        // The stored ErrorResult object itself is thrown, not a copy.
        if (error != null) throw error;
        // Returning this lets a caller chain getComponent straight after the call.
        return this;
    }

    /*
     * internal
     */

    protected void accept(EventHandler handler) {
        ((ServiceRequestHandler)handler).handleServiceRequest(this);
    }

    /**
     * A one-char string is XORed with 43 here and then with 96 in decodeString.
     */
    private static char[] xorChars(String data)
    {
        char[] chars = data.toCharArray();
        if (chars.length == 1)
        {
            // Strings shorter than two chars get an extra XOR on the first char
            chars[0] ^= 43;
        }
        return chars;
    }

    /**
     * This is the same position-modulo-5 XOR as in the handlers, with this class's own keys; the
     * input array is overwritten.
     */
    private static String decodeString(char[] xorString)
    {
        char[] chars = xorString;
        for (int i = 0, j = chars.length; i < j; i++)
        {
            int xorChar;
            switch (i % 5)
            {
                case 0:
                    xorChar = 96;
                    break;
                case 1:
                    xorChar = 14;
                    break;
                case 2:
                    xorChar = 36;
                    break;
                case 3:
                    xorChar = 69;
                    break;
                default:
                    xorChar = 43;
            }
            chars[i] ^= xorChar;
        }
        return new String(chars).intern();
    }

    /**
     * Set at class initialisation and read only by ensureHandled, an instance method, so it is
     * always assigned before use.
     */
    private static final String unhandledMessage = decodeString(xorChars(""));
}
