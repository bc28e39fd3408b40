/*
 * A domain component that listens on one socket while its domain runs. It follows the same start
 * and stop flow as PassiveSocketTransport, but takes a SocketRequestHandler factory and an
 * optional passive port range from a SecureServiceBinding. The constructor validates the host,
 * port, address and factory, then binds to the domain start and stop events. Start builds a
 * connector with the range, runs it on a daemon thread and fires a ServiceStartEvent. Stop cancels
 * the task, stops the private context and fires a ServiceStopEvent, and both handlers are
 * synchronized and key off connectionTask being null.
 */
package com.elrorio.inet.mft.transport;



import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.mft.common.DomainStartable;
import com.elrorio.inet.DomainStopper;
import com.elrorio.inet.PassiveConnectionTask;
import com.elrorio.inet.SocketRequestHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainStartListener;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.util.logging.Level;

public class SecurePassiveSocketTransport extends AbstractMftComponent implements DomainStartable, DomainStoppable {

    private final EventContext eventContext = new CommonEventContext();

    private final String host;

    private final int port;

    private final String address;

    private final SocketRequestHandler connectionFactory;

    /**
     * Either bound may be null; both are handed to the connector unchecked.
     */
    private final Integer passiveMinPort;

    private final Integer passiveMaxPort;

    /**
     * Null while not listening; read and written only inside synchronized methods.
     */
    private ConnectionTask connectionTask;

    public SecurePassiveSocketTransport(MftDomain domain, SecureServiceBinding transfer) {
        super(domain);
        boolean flag = bindingFlag;

        this.host = transfer.getHost();
        Assert.notNull(host);

        this.port = transfer.getPort();
        // Rejects ports outside 1..65535 at construction, with the message from strings[3].
        Assert.inRangeInclusive(port, 1L, 65535L, strings[3]);

        this.address = transfer.getAddress();
        // Here the address must also be non-null.
        Assert.notNull(address);

        // The factory is built on the private eventContext, which DomainStopper later shuts down.
        this.connectionFactory = transfer.createConnectionFactory(eventContext);
        Assert.notNull(connectionFactory);

        this.passiveMinPort = transfer.getPassiveMinPort();
        this.passiveMaxPort = transfer.getPassiveMaxPort();

        logger.log(Level.INFO, strings[4] + domainEventContext);
        // Subscribes only after every final field is set, because the start and stop handlers read
        // them.
        bindEvents();
        if (flag) {
            Event.toggleState = !Event.toggleState;
        }
    }

    public void fillDescriptor(SecureServiceDescriptor serviceBinding){
        serviceBinding.setHost(host);
        serviceBinding.setPort(port);
        serviceBinding.setAddress(address);
        serviceBinding.setConnectionFactory(connectionFactory);
    }

    public synchronized void handle(DomainStartedEvent event) {
        if (connectionTask != null) return;

        try {
            // Passes the configured passive range through to the connector.
            PassiveSocketConnector connector = new PassiveSocketConnector(host, port,
                    passiveMinPort, passiveMaxPort);
            connectionTask = new PassiveConnectionTask(connector, eventContext, new MultiThreadedExecutor(true));

            Thread thread = new Thread(connectionTask);
            // A daemon thread, so the listener does not keep the JVM alive on its own.
            thread.setDaemon(true);
            thread.start();

            // Reports the connector's actual address rather than the configured host.
            new ServiceStartEvent(domainEventContext, toString(), connectionTask.getConnector().getAddress(), port, true).fire();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[6], e);
            new ServiceStartEvent(domainEventContext, toString(), host, port, false).fire();
        }
    }

    public synchronized void handle(DomainStoppedEvent event) {
        if (connectionTask == null) return;

        try {
            // Captured before cancel because the task reference is cleared next.
            String addr = connectionTask.getConnector().getAddress();
            connectionTask.cancel();
            // Cleared before the stopper runs, so a later start event can open a new task.
            connectionTask = null;

            new DomainStopper(eventContext).stop();

            new ServiceStopEvent(domainEventContext, toString(), addr, port).fire();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[5], e);
        }
    }

    public String toString(){
        return strings[2] + host + "" + port;
    }

    /** Register servicable events */
    protected synchronized void bindEvents(){
        // Registers the superclass's events first, then this instance for the start and stop
        // classes, which are cached after the first load.
        super.bindEvents();

        domainEventContext.bind(domainStartedClass == null
                ? (domainStartedClass = loadClass(strings[1])) : domainStartedClass, this);
        domainEventContext.bind(domainStoppedClass == null
                ? (domainStoppedClass = loadClass(strings[0])) : domainStoppedClass, this);
    }

    /** Unregister servicable events */
    protected synchronized void unbindEvents(){
        domainEventContext.unbind(domainStartedClass == null
                ? (domainStartedClass = loadClass(strings[1])) : domainStartedClass, this);
        domainEventContext.unbind(domainStoppedClass == null
                ? (domainStoppedClass = loadClass(strings[0])) : domainStoppedClass, this);

        // Superclass events are removed last, the reverse of bindEvents.
        super.unbindEvents();
    }

    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
            // keeps the original as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

// --- <String Decryption>
	static Class domainStartedClass;
	static Class domainStoppedClass;
	public static boolean bindingFlag;
	private static final String[] strings = {decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))};

	/**
	 * A single-character input has that character XORed with 'Y' before decodeString.
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// strings shorter than two chars get an extra XOR on the first char
			chars[0] ^= 'Y';
		}
		return chars;
	}

	/**
	 * Key cycle by i % 5 is 86, 63, 122, 126, 89; for example, index 9 gives 4 and key 89.
	 */
	private static String decodeString(char[] chars)
	{
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			char c = chars[i];
			int letter;
			switch (i % 5) {
				case 0: letter = 86; break;
				case 1: letter = 63; break;
				case 2: letter = 122; break;
				case 3: letter = 126; break;
				default: letter = 89;
			}
			c ^= letter;
			chars[i] = c;
        }
		return new String(chars).intern();
	}
// --- </String Decryption>

}
