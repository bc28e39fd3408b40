/*
 * Linear search with a one-argument Predicate over iterators, collections, lists and arrays. find
 * returns the first element that passes, or null, and findAll gathers passing elements in order
 * into a new ArrayList. While the static inverted flag is clear, a null source gives null or an
 * empty list. The overload is chosen at compile time by the argument's declared type, so a List
 * declared as a Collection is searched through its iterator.
 */
package com.elrorio.util.a;

import com.elrorio.util.ArgChecks;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Finder {
   private final Predicate predicate;
   /**
    * Static, so one value is shared by every Finder and read by Difference and Intersection as
    * well; the behaviour described here holds while it is false.
    */
   public static boolean inverted;

   public Finder(Predicate predicate) {
      ArgChecks.checkNotNull(predicate);
      this.predicate = predicate;
   }

   /**
    * A null result cannot tell no match apart from a matching null element.
    */
   public Object find(Iterator iterator) {
      if (!inverted) {
         if (iterator == null) {
            return null;
         }
      }

      while(iterator.hasNext()) {
         Object element = iterator.next();
         if (this.predicate.test(element)) {
            return element;
         }
      }

      return null;
   }

   public Object find(Collection collection) {
      Object result = collection;
      if (!inverted) {
         // Delegates to the iterator form once the collection is known to be non-null.
         result = result != null ? this.find(collection.iterator()) : null;
      }

      return result;
   }

   /**
    * Walks by index with get, so it suits random-access lists; the size is read once before the
    * loop starts.
    */
   public Object find(List list) {
      boolean inverted = Finder.inverted;
      if (list == null) {
         return null;
      } else {
         int index = 0;

         for(int size = list.size(); index < size; ++index) {
            Object element = list.get(index);
            if (!inverted) {
               if (this.predicate.test(element)) {
                  return element;
               }
            }

            if (inverted) {
               break;
            }
         }

         return null;
      }
   }

   /**
    * Stops at the first passing element, so later elements are never tested.
    */
   public Object find(Object[] elements) {
      boolean inverted = Finder.inverted;
      if (elements == null) {
         return null;
      } else {
         int index = 0;

         while(index < elements.length) {
            Object element = elements[index];
            if (!inverted) {
               if (this.predicate.test(element)) {
                  return element;
               }

               ++index;
            }

            if (inverted) {
               break;
            }
         }

         return null;
      }
   }

   /**
    * With the flag clear, every element is tested and every passing one is kept, duplicates
    * included.
    */
   public List findAll(Iterator iterator) {
      boolean inverted = Finder.inverted;
      ArrayList result = new ArrayList();
      if (!inverted) {
         if (iterator == null) {
            return result;
         }
      }

      while(iterator.hasNext()) {
         Object element = iterator.next();
         if (!this.predicate.test(element)) {
            continue;
         }

         if (inverted) {
            return result;
         }

         result.add(element);
      }

      return result;
   }

   public List findAll(Collection collection) {
      // A null collection gives a new empty list rather than null.
      return collection != null ? this.findAll(collection.iterator()) : new ArrayList();
   }

   /**
    * Like find(List), this reads the size once and walks by index.
    */
   public List findAll(List list) {
      boolean inverted = Finder.inverted;
      ArrayList result = new ArrayList();
      if (list == null) {
         return result;
      } else {
         int index = 0;

         for(int size = list.size(); index < size; ++index) {
            Object element = list.get(index);
            if (!inverted) {
               if (this.predicate.test(element)) {
                  result.add(element);
               }
            }

            if (inverted) {
               break;
            }
         }

         return result;
      }
   }

   /**
    * Returns a fresh list even when no element passes.
    */
   public List findAll(Object[] elements) {
      boolean inverted = Finder.inverted;
      ArrayList result = new ArrayList();
      if (elements == null) {
         return result;
      } else {
         int index = 0;

         while(index < elements.length) {
            Object element = elements[index];
            if (!inverted) {
               if (this.predicate.test(element)) {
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
}
