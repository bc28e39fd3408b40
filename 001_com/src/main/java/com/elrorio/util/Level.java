/*
 * A fixed set of four levels, each a name plus an integer code from 1 to 4. hashCode and compareTo
 * look only at the code, while getName and toString give the name. equals is not overridden, so
 * two levels are equal only when they are the same object. The static block builds four names into
 * an array and then creates ONE through FOUR from it, in an order that does not follow the array
 * index.
 */
package com.elrorio.util;

public final class Level implements Comparable {
   private String name;
   private int code;
   public static final Level ONE;
   public static final Level TWO;
   public static final Level THREE;
   public static final Level FOUR;
   private static String[] strings;

   /**
    * Protected, so only this class and its subclasses can create levels beyond the four constants.
    */
   protected Level(String name, int code) {
      ArgChecks.checkNotNull((Object) name);
      this.name = name;
      this.code = code;
   }

   public String getName() {
      return this.name;
   }

   public int getCode() {
      return this.code;
   }

   /**
    * Agrees with compareTo, which also uses only the code.
    */
   public int hashCode() {
      return this.code;
   }

   public String toString() {
      return this.name;
   }

   /**
    * Casts without a type check, so a non-Level argument throws ClassCastException and null throws
    * NullPointerException. With the flag clear, ONE.compareTo(THREE) compares codes 1 and 3 and
    * returns -1, THREE.compareTo(ONE) returns 1, and equal codes return 0.
    */
   public int compareTo(Object other) {
      boolean flag = ArgChecks.enabled;
      Level level = (Level)other;
      if (!flag) {
         if (this.code > level.code) {
            return 1;
         }

         int current = this.code;
         if (flag) {
            return current;
         }
      }

      if (this.code < level.code) {
         return -1;
      }

      return 0;
   }

   static {
      // Four name slots are filled in turn by the same routine. Each literal's characters are
      // XOR-ed with a key chosen by position modulo 5, and the result is interned.
      String[] decoded = new String[4];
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
            key = 24;
            break;
         case 1:
            key = 12;
            break;
         case 2:
            key = 15;
            break;
         case 3:
            key = 127;
            break;
         default:
            key = 69;
         }

         target[position] = (char)(original ^ key);
         ++index;
      }

      // Interned so that equal names share one instance.
      String first = (new String(chars)).intern();
      int remaining = length;
      decoded[0] = first;
      source = "".toCharArray();
      length = source.length;
      chars = source;
      index = 0;

      while((length = length) > index) {
         char[] target = chars;
         int position = index;
         char original = chars[index];
         int key;
         switch(index % 5) {
         case 0:
            key = 24;
            break;
         case 1:
            key = 12;
            break;
         case 2:
            key = 15;
            break;
         case 3:
            key = 127;
            break;
         default:
            key = 69;
         }

         target[position] = (char)(original ^ key);
         ++index;
      }

      String second = (new String(chars)).intern();
      remaining = length;
      decoded[1] = second;
      source = "".toCharArray();
      length = source.length;
      chars = source;
      index = 0;

      while((length = length) > index) {
         char[] target = chars;
         int position = index;
         char original = chars[index];
         int key;
         switch(index % 5) {
         case 0:
            key = 24;
            break;
         case 1:
            key = 12;
            break;
         case 2:
            key = 15;
            break;
         case 3:
            key = 127;
            break;
         default:
            key = 69;
         }

         target[position] = (char)(original ^ key);
         ++index;
      }

      String third = (new String(chars)).intern();
      remaining = length;
      decoded[2] = third;
      source = "".toCharArray();
      length = source.length;
      chars = source;
      index = 0;

      while((length = length) > index) {
         char[] target = chars;
         int position = index;
         char original = chars[index];
         int key;
         switch(index % 5) {
         case 0:
            key = 24;
            break;
         case 1:
            key = 12;
            break;
         case 2:
            key = 15;
            break;
         case 3:
            key = 127;
            break;
         default:
            key = 69;
         }

         target[position] = (char)(original ^ key);
         ++index;
      }

      String fourth = (new String(chars)).intern();
      remaining = length;
      decoded[3] = fourth;
      strings = decoded;
      // Array slot and code differ here: slot 2 gets code 1, slot 1 code 2, slot 0 code 3 and slot
      // 3 code 4.
      ONE = new Level(strings[2], 1);
      TWO = new Level(strings[1], 2);
      THREE = new Level(strings[0], 3);
      FOUR = new Level(strings[3], 4);
   }
}
