package com.elrorio.util.resources;

/**
 * A pool of open resources (QuotedResourcePool): a resource is taken for a descriptor and given back after use.
 */
public interface ResourcePool {

    Resource allocateResource(ResourceDescriptor descriptor) throws ResourceException;

    /**
     * Gives back a resource taken by allocateResource.
     */
    void releaseResource(Resource resource);

    void clear();

    void start();

    void stop();

    boolean isStarted();
}
