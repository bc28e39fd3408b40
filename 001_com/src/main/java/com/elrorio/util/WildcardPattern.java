/*
 * Glob-style matching of whole strings, where '*' stands for any run of characters, including
 * none, and '?' stands for exactly one. matches starts the recursive matchAt at the start of both
 * the text and the pattern. Each call consumes one pattern character, and a star tries each later
 * text position where the rest of the pattern could begin. Equality, hash and text all come from
 * the pattern string, which the constructor passes through checkNotEmpty.
 */
package com.elrorio.util;

import java.io.Serializable;

public final class WildcardPattern implements Serializable {
   public static final char STAR = '*';
   public static final String STAR_TEXT = "*";
   public static final char QUESTION = '?';
   public static final String QUESTION_TEXT = "?";
   private String pattern;

   public WildcardPattern(String pattern) {
      ArgChecks.checkNotEmpty(pattern);
      this.pattern = pattern;
   }

   /**
    * With the flag clear, returns true when the text contains either wildcard character; setting
    * index to 1 makes the low-bit test at the end true. A null text throws NullPointerException.
    */
   public static boolean hasWildcard(String text) {
      boolean flag = ArgChecks.enabled;
      int index = text.indexOf(STAR_TEXT);
      if (!flag) {
         if (index <= -1) {
            index = text.indexOf(QUESTION_TEXT);
            if (index <= -1) {
               return false;
            }
         }

         index = 1;
      }

      return (index & 1) != 0;
   }

   public String getPattern() {
      return this.pattern;
   }

   public boolean matches(String text) {
      ArgChecks.checkNotNull((Object) text);
      return this.matchAt(text, 0, this.pattern, 0);
   }

   /**
    * Answers whether text from textIndex on matches pattern from patternIndex on. For pattern a*c
    * against abbc, 'a' matches, the star finds 'c' at index 3, and the recursion matches 'c' and
    * ends with both strings used up.
    */
   private boolean matchAt(String text, int textIndex, String pattern, int patternIndex) {
      boolean flag = ArgChecks.enabled;
      if (!flag) {
         if (patternIndex >= pattern.length()) {
            // When the pattern is used up, it is a match only if the text is too, so pattern a
            // does not match ab.
            return textIndex >= text.length();
         }

         if (textIndex >= text.length()) {
            // once the text is used up, only trailing stars can still match
            return pattern.charAt(patternIndex) == STAR && this.matchAt(text, textIndex, pattern, patternIndex + 1);
         }
      }

      int current = pattern.charAt(patternIndex);
      if (!flag) {
         switch(current) {
         case STAR:
            ++patternIndex;
            if (patternIndex >= pattern.length()) {
               return true;
            }

            // try every position of the literal that follows the star
            int next = pattern.charAt(patternIndex);
            boolean any = next == STAR || next == QUESTION;
            // A literal after the star lets indexOf jump straight to the candidate positions. A
            // following wildcard forces every position up to and including the end of the text,
            // which lets a later star match nothing.
            int found = any ? textIndex : text.indexOf(next, textIndex);

            while(found != -1) {
               if (this.matchAt(text, found, pattern, patternIndex)) {
                  return true;
               }

               found = any ? (found < text.length() ? found + 1 : -1) : text.indexOf(next, found + 1);
            }

            return false;
         case QUESTION:
            // The end-of-text check above guarantees a character here, and '?' consumes it without
            // comparing.
            ++textIndex;
            ++patternIndex;
            return this.matchAt(text, textIndex, pattern, patternIndex);
         default:
            // Literal characters must be equal exactly, including case.
            if (current != text.charAt(textIndex)) {
               return false;
            }

            ++textIndex;
            ++patternIndex;
            return this.matchAt(text, textIndex, pattern, patternIndex);
         }
      }

      return (current & 1) != 0;
   }

   /**
    * Checks the same object, then null, then the exact runtime class, before comparing the pattern
    * strings.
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
            if (target != other.getClass()) {
               return false;
            }

            target = other;
         }

         WildcardPattern wildcard = (WildcardPattern)target;
         return this.pattern.equals(wildcard.pattern);
      }

      return false;
   }

   public int hashCode() {
      return this.pattern.hashCode();
   }

   public String toString() {
      return this.pattern;
   }
}
