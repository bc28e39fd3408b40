/*
 * A serializable pair of long bounds held in a LongRange, which also keeps a current position.
 * takeLower and takeUpper each return that position and then move it forward or back. Both are
 * synchronized, so the read and the move happen as one step. Equality, hash and text all come from
 * the range.
 */
package com.elrorio.util;

import java.io.Serializable;

public final class Span implements Serializable {
   private LongRange range;

   public Span(long lower, long upper) {
      this.range = new LongRange(lower, upper, true);
   }

   /**
    * Copies only the bounds; the new span starts from a fresh LongRange position, not from the
    * other span's current value.
    */
   public Span(Span other) {
      this(other.lowerBound(), other.upperBound());
   }

   public long lowerBound() {
      return this.range.getLower();
   }

   public long upperBound() {
      return this.range.getUpper();
   }

   public synchronized long takeLower() {
      long current = this.range.getCurrent();
      this.range.stepForward();
      return current;
   }

   public synchronized long takeUpper() {
      long current = this.range.getCurrent();
      this.range.stepBack();
      return current;
   }

   /**
    * With the flag clear, the same object is equal and null or a different runtime class is not;
    * otherwise the two ranges decide.
    */
   public boolean equals(Object other) {
      boolean flag = ArgChecks.enabled;
      Object candidate = this;
      if (!flag) {
         if (candidate == other) {
            return true;
         }

         candidate = other;
      }

      if (candidate != null) {
         Object target = this.getClass();
         if (!flag) {
            if (!target.equals(other.getClass())) {
               return false;
            }

            target = other;
         }

         Span span = (Span)target;
         boolean equal = this.range.equals(span.range);
         if (!flag) {
            if (!equal) {
               return false;
            }

            equal = true;
         }

         return equal;
      }

      return false;
   }

   public int hashCode() {
      return this.range.hashCode();
   }

   public String toString() {
      return this.range.toString();
   }
}
