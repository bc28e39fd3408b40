/*
 * Named node bound to a ServiceClient. resolve turns the node into a file entry by looking its
 * name up as a path. setValue sends a new string value to the client unless the node is read-only.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.fs.FileEntry;
import com.elrorio.util.Assert;

public class ResolvableReference extends RenamableNode {
	
	public static boolean strictMode = false;

	public ResolvableReference(String name, ServiceClient host) {
		super(name, host);
	}

	public ResolvableReference(ResolvableReference parent, String name, ServiceClient host) {
		super(parent, name, host);
	}

	protected ResolvableReference(ResolvableReference parent, String name, Value value, ServiceClient host) {
		super(parent, name, value, host);
	}
	
	/**
	 * Works in two steps: lookupName maps the node's name to a path, then getEntry fetches the
	 * entry at that path. The cast requires the node's client to be a ServiceClient.
	 */
	public FileEntry resolve() throws ProtocolException {


		ServiceClient sc = (ServiceClient) client;

		String spath = sc.lookupName(name);	
		
		FileEntry en = client.getEntry(spath);

		return en;
	}

	public void setValue(String value) throws ProtocolException {

		Assert.notNull(value);
		
		// A read-only node ignores the new value without throwing. invalidate runs only after a
		// value has actually been submitted.
		if(isReadOnly()) return;

		((ServiceClient)client).submit(name, value);

		invalidate();
	}
}
