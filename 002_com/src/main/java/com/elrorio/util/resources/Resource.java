package com.elrorio.util.resources;

/**
 * A pooled remote resource (a connected transfer client) created for a ResourceDescriptor by a CreateResourceRequest.
 */
public interface Resource {

	ResourceDescriptor getDescriptor();

	void close();

	boolean isClosed();

	boolean isExpired();
}
