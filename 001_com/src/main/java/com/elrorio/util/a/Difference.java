/*
 * Returns the elements of the first input that have no match in the second, read while
 * Finder.inverted is clear. A match is any second-side element for which the BiPredicate, called
 * with the first-side element first, returns true. Each element runs a fresh Finder over the
 * second input, so the work grows with the product of the two sizes. The first input's order and
 * duplicates are kept.
 */
package com.elrorio.util.a;

import com.elrorio.util.ArgChecks;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Difference {
   private final BiPredicate matcher;

   public Difference(BiPredicate matcher) {
      ArgChecks.checkNotNull(matcher);
      this.matcher = matcher;
   }

   public List difference(Collection first, Collection second) {
      boolean inverted = Finder.inverted;
      ArrayList result = new ArrayList();

      for(Object element : first) {
         // Bind this element as the matcher's first argument, so the matcher sees (element from
         // first, element from second).
         Finder finder = new Finder(new BoundPredicate(element, this.matcher));
         if (finder.find(second) != null) {
            continue;
         }

         if (inverted) {
            return result;
         }

         result.add(element);
         if (inverted) {
            break;
         }
      }

      return result;
   }

   public List difference(Object[] first, Object[] second) {
      boolean inverted = Finder.inverted;
      ArrayList result = new ArrayList();
      int index = 0;

      while(index < first.length) {
         Object element = first[index];
         if (!inverted) {
            Finder finder = new Finder(new BoundPredicate(element, this.matcher));
            if (finder.find(second) == null) {
               result.add(element);
            }

            ++index;
         }

         if (inverted) {
            break;
         }
      }

      return result;
   }
}
