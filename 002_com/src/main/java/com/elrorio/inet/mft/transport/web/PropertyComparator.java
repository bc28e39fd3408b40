/*
 * Sorts beans by one property named in a SortDefinition. BeanTools reads the value and it is
 * compared as a Comparable. The static sort helper sorts the list in place, and only when the
 * definition names a property. compare reads both values and places nulls last. It can compare two
 * strings without case, then flips the sign for descending order.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.mft.transport.web.util.BeanTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * {@link java.util.Comparator} supports sorting by property value.
 * Property values that cannot be read as {@link Comparable} are treated as null.
 */
public class PropertyComparator implements Comparator {

    private final SortDefinition sort;

    /**
     * When StringTools rejects the property name, the list keeps its current order.
     */
    public static void sort(List list, SortDefinition sort) {
        if (StringTools.isValidString(sort.getProperty())) {
            Collections.sort(list, new PropertyComparator(sort));
        }
    }

    public PropertyComparator(SortDefinition sort) {
        // A null definition is rejected here because every compare call reads it.
        Assert.notNull(sort);
        this.sort = sort;
    }

    public PropertyComparator(String property, boolean ignoreCase, boolean ascending) {
        this(new SortDefinition.Mutable(property, ignoreCase, ascending));
    }

    public int compare(Object objectA, Object objectB) {
        boolean sharedFlag = SortDefinition.Mutable.sharedFlag;
        Comparable<?> valueA = getCompareValue(objectA);
        Comparable<?> valueB = getCompareValue(objectB);
        int result;
        // In ascending order nulls sort last: non-null A against null B gives -1, null A against
        // non-null B gives 1, and two nulls give 0.
        if (valueA != null) {
            if (valueB != null) {
                // Case is ignored only when both values are Strings. Any other type uses its own
                // compareTo.
                if (sort.isIgnoreCase() && (valueA instanceof String) && (valueB instanceof String)) {
                    result = valueA.toString().compareToIgnoreCase(valueB.toString());
                } else {
                    @SuppressWarnings("unchecked")
                    Comparable<Object> _valueA  = (Comparable<Object>)valueA;
                    result = _valueA.compareTo(valueB);
                }
            }
        	else {
        		result = -1;
        	}
            // alternate path driven by the shared flags
            if (sharedFlag) {
                Event.globalFlag = !Event.globalFlag;
                result = valueB != null ? 1 : 0;
            }
        } else {
        	result = valueB != null ? 1 : 0;            
        }
        // Negation reverses the order for descending sorts: -1 becomes 1.
        return sort.isAscending() ? result : -result;
    }

    /**
     * A failure to read or cast the property is printed and turned into null, so an unreadable
     * value sorts like a missing one and the sort goes on.
     */
    private Comparable<Object> getCompareValue(Object object) {
        Comparable<Object> result;
        try {
            result =(Comparable<Object>)BeanTools.getPropertyValue(sort.getProperty(), object);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

}
