/*
 * Tests the condition checker used by the variables task, along with the password helper. Numbers
 * compare as integers. Dates are checked against a period such as "1 d", followed by an optional
 * date pattern or "millis". Any parse failure leaves the condition unsatisfied and sets an error
 * message naming the problem.
 */
package com.galbelor.engine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.mods.var.VariablesTask;

import org.junit.Test;

public class CompareConditionValueTest {

    private final CompareConditionValue ccv = new CompareConditionValue();

    @Test
    public void numbersCompareAsIntegers() {
        // True because 7 is greater than 5: the second argument is compared against the first.
        assertTrue(ccv.conditionIsSatisfied("5", "7", ">"));
        assertFalse(ccv.conditionIsSatisfied("5", "7", "<"));
        // A value that is not a number makes even != false, and the error message names the bad
        // value.
        assertFalse(ccv.conditionIsSatisfied("5", "seven", "!="));
        assertTrue(ccv.getErrorMessage().contains("seven"));
    }

    @Test
    public void datesTakeAnOptionalPatternOrMillis() {
        assertTrue(ccv.conditionIsSatisfied("1 d yyyy-MM-dd", "2000-01-01", VariablesTask.OLDER_THAN));
        assertFalse(ccv.conditionIsSatisfied("1 d yyyy-MM-dd", "2000-01-01", VariablesTask.NEWER_THAN));
        String now = Long.toString(System.currentTimeMillis());
        assertTrue(ccv.conditionIsSatisfied("5 m millis", now, VariablesTask.NEWER_THAN));
        assertFalse(ccv.conditionIsSatisfied("5 m yyyy-MM-dd", "not a date", VariablesTask.NEWER_THAN));
        assertTrue(ccv.getErrorMessage().contains("yyyy-MM-dd"));
    }

    @Test
    public void aBlankPeriodIsNotSatisfied() {
        // A blank period cannot be read as an integer, so the condition fails with that message.
        assertFalse(ccv.conditionIsSatisfied(" ", "2000-01-01", VariablesTask.OLDER_THAN));
        assertTrue(ccv.getErrorMessage().contains("Integer number required"));
    }

    @Test
    public void anUnknownCriterionIsNotSatisfied() {
        assertFalse(ccv.conditionIsSatisfied("a", "a", "VariablesTask.LIKE"));
        assertEquals("Invalid comparison criteria: VariablesTask.LIKE", ccv.getErrorMessage());
    }

    @Test
    public void passwordsRoundTrip() {
        String stored = PasswordEncDec.encryptPassword("s3cret!");
        // Encrypted values carry a four-star prefix, and encrypting such a value again returns it
        // unchanged.
        assertTrue(stored.startsWith("****"));
        assertEquals("s3cret!", PasswordEncDec.decodePassword(stored));
        assertEquals(stored, PasswordEncDec.encryptPassword(stored));
        assertEquals("Abc19", PasswordEncDec.decodePassword("***Xor75"));
        // Text without a star prefix is returned as it is.
        assertEquals("plain", PasswordEncDec.decodePassword("plain"));
    }
}
