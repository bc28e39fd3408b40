/*
 * A domain component that owns one listening socket for as long as its domain is running. The
 * constructor copies host, port, address and an FtpSessionHandler from the binding, validates
 * them, and subscribes to domain start and stop events. On DomainStartedEvent it opens a
 * PassiveSocketConnector, runs a PassiveConnectionTask on a daemon thread and fires a
 * ServiceStartEvent marked success or failure. On DomainStoppedEvent it cancels the task, stops
 * the private eventContext through DomainStopper and fires a ServiceStopEvent. Both handlers are
 * synchronized and treat a null connectionTask as "not running", and the event Class objects are
 * loaded by name and cached in static fields shared by all instances.
 */
package com.elrorio.inet.mft.transport;



import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.mft.common.DomainStartable;
import com.elrorio.inet.mft.audit.logging.TransferQuotaListener;

import com.elrorio.inet.DomainStopper;
import com.elrorio.inet.PassiveConnectionTask;
import com.elrorio.inet.ftp.FtpSessionHandler;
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

/**
 * PassiveSocketTransport is a domain service
 * that listens for incoming socket connections using {@link PassiveConnectionTask}.
 */
public class PassiveSocketTransport extends AbstractMftComponent implements DomainStartable, DomainStoppable {

    /**
     * A private context, apart from domainEventContext. The connection factory and the connection
     * task use it, and DomainStopper shuts it down on stop.
     */
    private final EventContext eventContext = new CommonEventContext();

    private final String host;

    private final int port;

    private final String address;

    private final FtpSessionHandler connectionFactory;

    /**
     * Null while not listening; read and written only inside synchronized methods.
     */
    private ConnectionTask connectionTask;

    public PassiveSocketTransport(MftDomain domain, AbstractService binding) {
        super(domain);
        boolean flag = bindingFlag;

        this.host = binding.getHost();
        Assert.notNull(host);

        this.port = binding.getPort();
        // Rejects ports outside 1..65535 at construction, with the message from strings[3].
        Assert.inRangeInclusive(port, 1L, 65535L, strings[3]);

        this.address = binding.getAddress();

        // The factory is built on the private eventContext, so the sessions it creates share that
        // context with the connection task.
        this.connectionFactory = binding.createConnectionFactory(eventContext);
        Assert.notNull(connectionFactory);

        logger.log(Level.INFO, strings[2] + domainEventContext);

        // Subscribes only after every final field is set, because the start and stop handlers read
        // them.
        bindEvents();
        if (flag) {
            Event.toggleState = !Event.toggleState;
        }
    }

    /**
     * Copies the configured host, port, address and factory back into the given object.
     */
    public void fillDescriptor(TransferQuotaListener serviceBinding){
        serviceBinding.setHost(host);
        serviceBinding.setPort(port);
        serviceBinding.setAddress(address);
        serviceBinding.setConnectionFactory(connectionFactory);
    }

    public synchronized void handle(DomainStartedEvent event) {
        // A second start while a task exists is ignored.
        if (connectionTask != null) return;

        try {
            // Passes null for both passive port bounds, unlike the secure variant, which passes a
            // configured range.
            PassiveSocketConnector connector = new PassiveSocketConnector(host, port, null, null);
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
            // The address is read before cancel and before the reference is cleared, since the
            // task is unreachable afterwards.
            String addr = connectionTask.getConnector().getAddress();
            connectionTask.cancel();
            // Cleared before the stopper and the event run, so a later DomainStartedEvent can open
            // a new task.
            connectionTask = null;

            new DomainStopper(eventContext).stop();

            new ServiceStopEvent(domainEventContext, toString(), addr, port).fire();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[4], e);
        }
    }

    public String toString(){
        // Used as the service name in the start and stop events.
        return strings[5] + host + "" + port;
    }

    /** Register servicable events */
    protected synchronized void bindEvents(){
        // Registers the superclass's events first, then this instance for the start and stop event
        // classes.
        super.bindEvents();

        // Loads the class by name on first use and caches it in the static field, so later binds
        // and unbinds skip Class.forName.
        domainEventContext.bind(domainStartedClass == null
                ? (domainStartedClass = loadClass(strings[0])) : domainStartedClass, this);
        domainEventContext.bind(domainStoppedClass == null
                ? (domainStoppedClass = loadClass(strings[1])) : domainStoppedClass, this);
    }

    /** Unregister servicable events */
    protected synchronized void unbindEvents(){
        boolean flag = bindingFlag;
        domainEventContext.unbind(domainStartedClass == null
                ? (domainStartedClass = loadClass(strings[0])) : domainStartedClass, this);
        domainEventContext.unbind(domainStoppedClass == null
                ? (domainStoppedClass = loadClass(strings[1])) : domainStoppedClass, this);

        // Unbinds in reverse order: this class's events first, then the superclass's.
        super.unbindEvents();
        if (Event.toggleState) {
            bindingFlag = !flag;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

// --- <String Decryption>
	static Class domainStartedClass;
	static Class domainStoppedClass;
	public static boolean bindingFlag;
	/**
	 * Built in declaration order when the class initialises, before any constructor or toString
	 * can index it.
	 */
	private static final String[] strings = {decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars(""))};

	/**
	 * A single-character input has that character XORed with '^' before decodeString.
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// strings shorter than two chars get an extra XOR on the first char
			chars[0] ^= '^';
		}
		return chars;
	}

	/**
	 * Key cycle by i % 5 is 2, 87, 20, 47, 94; for example, index 8 gives 8 % 5 = 3 and key 47.
	 */
	private static String decodeString(char[] chars)
	{
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			char c = chars[i];
			int letter;
			switch (i % 5) {
				case 0: letter = 2; break;
				case 1: letter = 87; break;
				case 2: letter = 20; break;
				case 3: letter = 47; break;
				default: letter = 94;
			}
			c ^= letter;
			chars[i] = c;
        }
		return new String(chars).intern();
	}
// --- </String Decryption>

}
