/*
 * Holds a named domain's options map, its service descriptors and its configurations, and looks
 * descriptors up by class through Finder with a ClassEqualityCriterion. The collections are
 * created by the two-argument constructor, or lazily by the add methods. Each getter substitutes
 * an empty value while its field is still null, so an instance made with the no-argument
 * constructor can be read without setup. Equality, ordering and hashing rest on the name alone.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainDescriptor implements Comparable {

    /**
     * Computed once at class load by passing the literal through xorChars and then xorDecode.
     */
    public static final String LOG_OPTIONS = xorDecode(xorChars(""));
    public static final String TRANSPORT_OPTIONS = xorDecode(xorChars(""));

    private String name;
    private String description;
    private Map options;
    private List serviceDescriptors;
    private List configurations;
    
    /**
     * The collections are created before the setters run, so add and find calls work at once. Name
     * and description go through their setters so the same Assert checks apply.
     */
    public DomainDescriptor(String name, String description){
		this.options = new HashMap();
		this.serviceDescriptors = new ArrayList();
		this.configurations = new ArrayList();
        setName(name);
        setDescription(description);
    }
    
    public DomainDescriptor() {
    }

    public String getName() {
        return name != null ? name : "";
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getDescription() {
        return description != null ? description : "";
    }
    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    /**
     * When options was never set, each call returns a new empty map, so writes to it are lost.
     * Otherwise the stored map itself is returned, and changing it changes this descriptor.
     */
    public Map getOptions() {
        return options != null ? options : new HashMap();
    }

    public void setOptions(Map options) {
        Assert.notNull(options);
        // Copies the map, so later changes to the caller's map do not reach this descriptor.
        this.options = new HashMap(options);
    }
    
    public ServiceDescriptor[] getServiceDescriptors() {
        return (serviceDescriptors != null) ? (ServiceDescriptor[]) serviceDescriptors.toArray(new ServiceDescriptor[serviceDescriptors.size()])
                : new ServiceDescriptor[0];
    }

    /**
     * Matches are appended in the order of the given classes. A class listed twice adds its
     * matches twice, and an empty classes array gives an empty result.
     */
    public ServiceDescriptor[] findServiceDescriptors(Class[] classes) {
        if (serviceDescriptors == null) return new ServiceDescriptor[0];
        List found = new ArrayList();
        for (int i = 0; i < classes.length; i++) {
            Class clazz = classes[i];
            found.addAll(new Finder(new ClassEqualityCriterion(clazz)).findAll(serviceDescriptors));     
        }
        return (ServiceDescriptor[]) found.toArray(new ServiceDescriptor[found.size()]);
    }

    public ServiceDescriptor findServiceDescriptor(Class clazz){
        return (ServiceDescriptor) new Finder(new ClassEqualityCriterion(clazz)).find(serviceDescriptors);
    }

    public void addServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);
        if (serviceDescriptors == null) serviceDescriptors = new ArrayList();
        serviceDescriptors.add(serviceDescriptor);
    }

    public void removeServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        if (serviceDescriptors != null) serviceDescriptors.remove(serviceDescriptor);
    }   
    
    public void setServiceDescriptors(ServiceDescriptor[] serviceDescriptors) {
        Assert.notNull(serviceDescriptors);
        // The array is copied into a fresh ArrayList, which stays growable for
        // addServiceDescriptor and detached from the caller's array.
        this.serviceDescriptors = new ArrayList(Arrays.asList(serviceDescriptors));
    }
    
    public Configuration[] getConfigurations() {
        return (configurations != null) ? (Configuration[]) configurations.toArray(new Configuration[configurations.size()])
                : new Configuration[0];
    }

    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        if (configurations == null) configurations = new ArrayList();
        configurations.add(configuration);
    }

    public void removeConfiguration(Configuration configuration) {
        if (configurations != null) configurations.remove(configuration);
    }   
    
    public void setConfigurations(Configuration[] configurations) {
        Assert.notNull(configurations);
        this.configurations = new ArrayList(Arrays.asList(configurations));
    }
    
    public Configuration findConfiguration(Class clazz){
        return (Configuration) new Finder(new ClassEqualityCriterion(clazz)).find(configurations);
    }


    /**
     * Orders by name only, and the argument must be a DomainDescriptor for the cast to succeed.
     */
    public int compareTo(Object o) {
        DomainDescriptor other = (DomainDescriptor)o;
        return name.compareTo(other.name);
    }


    /**
     * Two descriptors with the same name are equal even when their services or configurations
     * differ, which keeps equals consistent with compareTo and hashCode.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DomainDescriptor rhs = (DomainDescriptor)o;
        return name.equals(rhs.name);
    }


    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Only a one-character input is changed, with its char XORed with 81; empty or longer input
     * passes through. Combined with xorDecode's first key of 10, a single char ends up XORed with
     * 81 ^ 10 = 91.
     */
    private static char[] xorChars(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] ^= 81;
        }
        return value;
    }

    /**
     * XORs the char at index i in place with a key picked by i % 5 from the cycle 10, 59, 85, 21,
     * 81. For example, index 7 gives 7 % 5 = 2 and key 85. The result is interned, so equal
     * results share one String instance.
     */
    private static String xorDecode(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 10;
                    break;
                case 1:
                    xorKey = 59;
                    break;
                case 2:
                    xorKey = 85;
                    break;
                case 3:
                    xorKey = 21;
                    break;

                default:
                    xorKey = 81;
                    break;
            }
            value[i] ^= xorKey;
        }
        return new String(value).intern();
    }
}
