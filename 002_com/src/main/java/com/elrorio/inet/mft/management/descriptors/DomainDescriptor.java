/*
 * Describes a named domain with a description, an options map, a list of service descriptors and a
 * list of configurations. The two-argument constructor creates the collections; the no-argument
 * constructor leaves them null, the add methods create a list on first use, and the getters return
 * empty arrays or a new map in that case. Class-based lookups run ObjectFinder with a
 * ClassEqualityCriterion over the stored lists. compareTo, equals and hashCode all use the name
 * field alone, so domains sort by name and two domains with the same name are equal.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainDescriptor implements Comparable {
    /**
     * Computed once at class load through prepare and decode, as is LOG_OPTIONS below.
     */
    public static final String TRANSPORT_OPTIONS = decode(prepare(""));
    public static final String LOG_OPTIONS = decode(prepare(""));
    private String name;
    private String description;
    private Map options;
    private List serviceDescriptors;
    private List configurations;
    /**
     * Creates all three collections before the setters run, so lists and map are non-null from the
     * start; name and description must be non-null.
     */
    public DomainDescriptor(String name, String description) {
        super();
        this.options = new HashMap();
        this.serviceDescriptors = new ArrayList();
        this.configurations = new ArrayList();
        this.setName(name);
        this.setDescription(description);
    }

    public DomainDescriptor() {
        super();
    }

    public String getName() {
        return this.name != null?this.name:"";
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getDescription() {
        return this.description != null ? this.description : "";
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Map getOptions() {
        // When options is unset, a new empty HashMap is returned without being stored, so entries
        // put into it are lost; when set, the stored map itself is returned and changes to it
        // alter this domain.
        return (Map)(this.options != null?this.options:new HashMap());
    }

    public void setOptions(Map options) {
        Assert.notNull(options);
        // Copies the given map, so later changes to the caller's map do not reach this domain.
        this.options = new HashMap(options);
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        // Builds a new array on each call, so changing the array leaves the list alone, though the
        // descriptors inside are the same objects.
        return this.serviceDescriptors != null?(ServiceDescriptor[])((ServiceDescriptor[])this.serviceDescriptors.toArray(new ServiceDescriptor[this.serviceDescriptors.size()])):new ServiceDescriptor[0];
    }

    /**
     * Works class by class, appending every stored descriptor that matches serviceClasses[i], so
     * results are grouped in the order of the given classes, a descriptor matching two classes is
     * added once per match, and an empty class array yields an empty result.
     */
    public ServiceDescriptor[] findServiceDescriptors(Class[] serviceClasses) {
        if (this.serviceDescriptors == null) {
            return new ServiceDescriptor[0];
        } else {
            List result = new ArrayList();

            for(int i = 0; i < serviceClasses.length; ++i) {
                result.addAll((new ObjectFinder(new ClassEqualityCriterion(serviceClasses[i]))).findAll(this.serviceDescriptors));
            }

            return (ServiceDescriptor[])((ServiceDescriptor[])result.toArray(new ServiceDescriptor[result.size()]));
        }
    }

    public ServiceDescriptor findServiceDescriptor(Class serviceClass) {
        // Runs a single-result search with the same class criterion; unlike
        // findServiceDescriptors, the list is passed to ObjectFinder without a null check first.
        return (ServiceDescriptor)(new ObjectFinder(new ClassEqualityCriterion(serviceClass))).find(this.serviceDescriptors);
    }

    public void addServiceDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        // Lazy creation covers domains built with the no-argument constructor; List.add keeps
        // duplicates, so adding the same descriptor twice stores it twice.
        if (this.serviceDescriptors == null) {
            this.serviceDescriptors = new ArrayList();
        }

        this.serviceDescriptors.add(descriptor);
    }

    public void removeServiceDescriptor(ServiceDescriptor descriptor) {
        if (this.serviceDescriptors != null) {
            // List.remove drops only the first element equal by equals, so for descriptor classes
            // whose equals compares only url or directory, a different instance with the same key
            // removes the stored one.
            this.serviceDescriptors.remove(descriptor);
        }

    }

    public void setServiceDescriptors(ServiceDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        // Copies into a new ArrayList because the list from Arrays.asList is fixed-size, so later
        // add and remove calls would fail on it.
        this.serviceDescriptors = new ArrayList(Arrays.asList(descriptors));
    }

    public Configuration[] getConfigurations() {
        // As with service descriptors, each call returns a new array over the same Configuration
        // objects.
        return this.configurations != null?(Configuration[])((Configuration[])this.configurations.toArray(new Configuration[this.configurations.size()])):new Configuration[0];
    }

    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        if (this.configurations == null) {
            this.configurations = new ArrayList();
        }

        this.configurations.add(configuration);
    }

    public void removeConfiguration(Configuration configuration) {
        if (this.configurations != null) {
            // Removal follows the Configuration class's own equals, taking only the first match.
            this.configurations.remove(configuration);
        }

    }

    public void setConfigurations(Configuration[] configurations) {
        Assert.notNull(configurations);
        this.configurations = new ArrayList(Arrays.asList(configurations));
    }

    public Configuration findConfiguration(Class configurationClass) {
        // Single-result lookup by exact class criterion over the configurations list, passed as
        // is.
        return (Configuration)(new ObjectFinder(new ClassEqualityCriterion(configurationClass))).find(this.configurations);
    }

    /**
     * A non-DomainDescriptor argument throws ClassCastException; names are compared with
     * String.compareTo, so the ordering is case-sensitive, with "B" sorting before "a".
     */
    public int compareTo(Object o) {
        DomainDescriptor descriptor = (DomainDescriptor)o;
        return this.name.compareTo(descriptor.name);
    }

    /**
     * Equal names mean equal domains, which keeps equals in line with hashCode and with compareTo
     * returning 0.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            DomainDescriptor descriptor = (DomainDescriptor)o;
            return this.name.equals(descriptor.name);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    // Reverses the XOR obfuscation of the string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    /**
     * Each character is XORed with the key of case i % 5, so the key sequence repeats every five
     * characters, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
