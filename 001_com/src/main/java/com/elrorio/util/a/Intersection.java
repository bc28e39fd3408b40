/*
 * Keeps the elements of the first input that have at least one match in the second under the
 * BiPredicate, called with the first-side element first. The first input's order and duplicates
 * are kept. Each element searches the second input with a fresh Finder. Both methods read
 * Finder.inverted; the collection form can set that flag, and the array form can toggle
 * ArgChecks.flag.
 */
package com.elrorio.util.a;

import com.elrorio.util.ArgChecks;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Intersection {
   private final BiPredicate matcher;

   public Intersection(BiPredicate matcher) {
      ArgChecks.checkNotNull(matcher);
      this.matcher = matcher;
   }

   public List intersection(Collection first, Collection second) {
      boolean inverted = Finder.inverted;
      ArrayList result = new ArrayList();
      Iterator iterator = first.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         Finder finder = new Finder(new BoundPredicate(element, this.matcher));
         // A found match means the element is kept: first [1,2,3] and second [2,3,4] under
         // equality give [2,3].
         if (finder.find(second) == null) {
            continue;
         }

         if (inverted) {
            break;
         }

         result.add(element);
      }

      // Writes the shared static Finder.inverted, which changes later searches in every class that
      // reads it.
      if (ArgChecks.flag) {
         Finder.inverted = !inverted;
      }

      return result;
   }

   public List intersection(Object[] first, Object[] second) {
      boolean inverted = Finder.inverted;
      ArrayList result = new ArrayList();
      int index = 0;

      while(index < first.length) {
         Object element = first[index];
         if (!inverted) {
            Finder finder = new Finder(new BoundPredicate(element, this.matcher));
            if (finder.find(second) != null) {
               result.add(element);
            }

            ++index;
         }

         if (inverted) {
            ArgChecks.flag = !ArgChecks.flag;
            break;
         }
      }

      return result;
   }
}
