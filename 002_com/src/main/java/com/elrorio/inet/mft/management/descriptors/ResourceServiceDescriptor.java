/*
 * Holds the resource descriptors used for import and export, in one array. An unset array reads
 * back as an empty one, and setting rejects null. The copying constructor gives the new instance
 * its own array, built by cloning the source's array.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.resources.ResourceService;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceServiceDescriptor implements ServiceDescriptor, ResourceService.Importer, ResourceService.Exporter
{
    private ResourceDescriptor[] descriptors;

    /**
     * Routes through setDescriptors, so a null array is rejected here too.
     */
    public ResourceServiceDescriptor(ResourceDescriptor[] descriptors)
    {
        setDescriptors(descriptors);
    }

    /**
     * Leaves descriptors null; getDescriptors covers that case with an empty array.
     */
    public ResourceServiceDescriptor()
    {
    }

    public ResourceServiceDescriptor(ResourceServiceDescriptor descriptor) throws CloneNotSupportedException
    {
        // Array clone is shallow, so both instances hold the same ResourceDescriptor objects in
        // separate arrays. If the source is unset, its getter yields an empty array, and the copy
        // stores that non-null empty array.
        this((ResourceDescriptor[])descriptor.getDescriptors().clone());
    }

    public ResourceDescriptor[] getDescriptors()
    {
        // A new empty array is created per call while unset. Otherwise the stored array is
        // returned by reference.
        return descriptors != null ? descriptors : new ResourceDescriptor[0];
    }

    public void setDescriptors(ResourceDescriptor[] descriptors)
    {
        Assert.notNull(descriptors);

        // Stored without copying, so the caller keeps a live reference to the internal array.
        this.descriptors = descriptors;
    }

    public String toString()
    {
        return strings;
    }

    private static final String strings = decodeString(toCharBuffer(""));

    private static char[] toCharBuffer(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) buf[0] ^= (char) 12;
        return buf;
    }

    private static String decodeString(char[] buf) {
        for (int i = 0, length = buf.length; length > i; i++)
            switch (i%5) {
            case 0: buf[i] ^= (char) 106; break;
            case 1: buf[i] ^= (char) 34; break;
            case 2: buf[i] ^= (char) 34; break;
            case 3: buf[i] ^= (char) 8; break;
            default: buf[i] ^= (char) 12; break;
        }
        return new String(buf).intern();
    }
}
