/*
 * Links WebDAV services to the event context. The constructor binds this listener under three
 * listener classes named by table entries; each class is resolved once and cached in a static
 * field. Each of the three callbacks checks the event's descriptor or model class. Only on a
 * WebDAV match does it attach a WebDavServicePanel or WebDavServiceInfo to the event, and other
 * events are left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class WebDavServiceListener implements
        ServiceEventListener2, ServiceCreateListener, ClassEventListener {

    /**
     * Passed to every panel and info object this listener creates; the constructor rejects null.
     */
    private final EventContext context;
    static Class serviceEventListenerClass;
    static Class serviceCreateListenerClass;
    static Class classEventListenerClass;
    static Class webDavModelClass;
    public static boolean webDavEnabled;
    // Encoded string table.
    private static final String[] strings = {decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))};

    /**
     * Binding inside the constructor means that creating the listener is enough to register it for
     * all three event kinds.
     */
    public WebDavServiceListener(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(serviceEventListenerClass == null ?
        	(serviceEventListenerClass = classForName(strings[2])) : serviceEventListenerClass, this);
        this.context.bind(serviceCreateListenerClass == null ?
        	(serviceCreateListenerClass = classForName(strings[0])) : serviceCreateListenerClass, this);
        this.context.bind(classEventListenerClass == null ?
        	(classEventListenerClass = classForName(strings[1])) : classEventListenerClass, this); }

    /**
     * An existing WebDAV descriptor gets an editing panel that is filled from it.
     */
    public void onServiceDescriptorRequest(ServiceEvent event) {
        ServiceDescriptor serviceDescriptor = event.getDescriptor();
        if (serviceDescriptor instanceof WebDavServiceDescriptor) {
            event.setPanel(new WebDavServicePanel(context, (WebDavServiceDescriptor) serviceDescriptor)); }}

    /**
     * A WebDAV descriptor gets an info object built from it; other descriptors leave the event
     * unchanged.
     */
    public void onServiceEdit(ObfuscationState obfuscationState) {
        ServiceDescriptor serviceDescriptor = obfuscationState.getDescriptor();
        if (serviceDescriptor instanceof WebDavServiceDescriptor) {
            obfuscationState.setInfo(new WebDavServiceInfo(context, (WebDavServiceDescriptor) serviceDescriptor)); }}

    /**
     * A new, empty WebDavServicePanel is set only when the model class equals the cached class.
     * Because equals is called on the cached class, a null model class gives false.
     */
    public void onServiceLoad(AuthEvent authEvent) {
        Class modelClass = authEvent.getModelClass();
        if ((webDavModelClass == null ? (webDavModelClass = classForName(strings[3])) : webDavModelClass).equals(modelClass)) {
            authEvent.setPanel(new WebDavServicePanel(context)); }}

	/**
	 * ClassNotFoundException becomes the cause of a NoClassDefFoundError, which sneakyThrow
	 * rethrows unchanged.
	 */
	static Class classForName(String name) {
		try {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * A one-character array gets one extra XOR first; any other length passes through as is.
	 */
	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x21;
		}
		return chars;
	}

	// XORs each character with a five-element repeating key.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 68;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 33;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
