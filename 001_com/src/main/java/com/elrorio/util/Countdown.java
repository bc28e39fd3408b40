/*
 * A countdown measured against the wall clock. Setting a duration fixes a deadline of now plus
 * that duration, and getRemaining and isExpired compare the clock with that deadline. await sleeps
 * the calling thread until the deadline passes. cancel sets a cancelled mark and interrupts the
 * thread recorded by the last await, so a sleeping waiter wakes early and its loop re-checks both
 * conditions.
 */
package com.elrorio.util;

public final class Countdown {
   private long duration;
   /**
    * Absolute time in epoch milliseconds, recomputed by every setDuration, so changing the
    * duration restarts the countdown from the current moment.
    */
   private long deadline;
   private boolean cancelled;
   /**
    * Thread that last entered await, which cancel interrupts.
    */
   private Thread waiter;
   /**
    * Text handed to the duration check, set once by the static block.
    */
   private static String message;

   public Countdown(long duration) {
      this.setDuration(duration);
   }

   public long getDuration() {
      return this.duration;
   }

   public synchronized void setDuration(long duration) {
      // Zero passes the check and gives a deadline equal to the current time.
      ArgChecks.checkAtLeast(duration, 0L, message);
      this.duration = duration;
      this.deadline = System.currentTimeMillis() + this.duration;
   }

   public long getRemaining() {
      // Goes negative once the deadline has passed: a duration of 500 set at time 1000 gives
      // deadline 1500, and at 1700 this returns -200.
      return this.deadline - System.currentTimeMillis();
   }

   public boolean isExpired() {
      boolean flag = ArgChecks.enabled;
      long now = System.currentTimeMillis();
      long deadline = this.deadline;
      int order = now < deadline ? -1 : (now == deadline ? 0 : 1);
      // With the flag clear, the three-way result folds to 1 when now is past the deadline and to
      // 0 otherwise, so the low bit answers expiry and a clock reading exactly at the deadline is
      // not yet expired.
      if (!flag) {
         order = order > 0 ? 1 : 0;
      }

      return (order & 1) != 0;
   }

   public void cancel() {
      boolean flag = ArgChecks.enabled;
      this.cancelled = true;
      // With the flag clear, a null waiter means no await has run yet, so there is nothing to
      // interrupt.
      Thread waiter = this.waiter;
      if (!flag) {
         if (waiter == null) {
            return;
         }

         waiter = this.waiter;
      }

      waiter.interrupt();
   }

   public synchronized void await() {
      boolean flag = ArgChecks.enabled;
      // Recorded so cancel can interrupt this thread; setDuration is also synchronized, so it
      // waits until await returns.
      this.waiter = Thread.currentThread();

      while(!this.isExpired() && (flag || !this.cancelled)) {
         long remaining = this.getRemaining();

         try {
            // Clamp to zero because Thread.sleep rejects negative arguments, and the clock can
            // pass the deadline between the expiry check and this read.
            remaining = !flag && remaining <= 0L ? 0L : remaining;
            Thread.sleep(remaining);
         } catch (InterruptedException interrupted) {
            // an interrupt only wakes the wait; the loop re-checks expiry and cancellation
            if (!flag) {
               continue;
            }

            break;
         }
      }

   }

   static {
      // Builds message by XOR-ing each character of a literal with a key that cycles through five
      // values by position modulo 5, then interning the result.
      char[] source = "".toCharArray();
      int length = source.length;
      char[] chars = source;
      int index = 0;

      while((length = length) > index) {
         char[] target = chars;
         int position = index;
         char original = chars[index];
         int key;
         switch(index % 5) {
         case 0:
            key = 111;
            break;
         case 1:
            key = 15;
            break;
         case 2:
            key = 1;
            break;
         case 3:
            key = 121;
            break;
         default:
            key = 122;
         }

         target[position] = (char)(original ^ key);
         ++index;
      }

      String value = (new String(chars)).intern();
      int remaining = length;
      message = value;
   }
}
