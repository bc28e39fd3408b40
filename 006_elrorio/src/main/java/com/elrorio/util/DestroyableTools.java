/*
 * Calls destroy on each non-null element of a collection, list or array. Null elements are
 * skipped. An element that is not a Destroyable throws a ClassCastException, and the elements
 * after it are not destroyed.
 */
package com.elrorio.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DestroyableTools
{
    public static void destroy(Collection collection)
    {
        for (Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            Destroyable destroyable = (Destroyable)iterator.next();
            if (destroyable != null) destroyable.destroy();
        }
    }

    /**
     * Java picks this overload over the Collection one when the argument's static type is List. It
     * walks the list by index, reading the size once before the loop.
     */
    public static void destroy(List list)
    {
        for (int i = 0, n = list.size(); i < n; i++)
        {
            Destroyable destroyable = (Destroyable)list.get(i);
            if (destroyable != null) destroyable.destroy();
        }
    }

    public static void destroy(Destroyable[] destroyable)
    {
        // A null array does nothing here, whereas a null collection or list passed to the other
        // overloads throws.
        if (destroyable == null) return;

        for (int i = 0; i < destroyable.length; i++)
        {
            if (destroyable[i] != null) destroyable[i].destroy();
        }
    }

    private DestroyableTools()
    {

    }
}
