package com.galbelor.engine.utils;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.var.VariablesTask;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * A utility class used to compare values according to a defined criterion
 */
public class CompareConditionValue
{
    // describes why the last comparison failed
    private String errorMessage = "";

    // we can use this beside our error message for additional output
    private String outputMessage = "";

    /**
     * Based on the comparison criteria, a test is executed to test if the condition is satisfied or not
     *
     * @param comparisonValue
     * @param actualValue
     * @param comparisonCriteria
     * @return true if condition is satisfied
     */
    public boolean conditionIsSatisfied(String comparisonValue, String actualValue, String comparisonCriteria)
    {
        // do the comparison
        if (comparisonCriteria.equals(VariablesTask.EQUALS))
        {
            // The actual value is the receiver in these string checks, so a null actual value
            // throws rather than returning false.
            if (actualValue.equals(comparisonValue)) return true;
            else return false;
        }
        else if (comparisonCriteria.equals(VariablesTask.CONTAINS))
        {
            if (actualValue.indexOf(comparisonValue) > -1) return true;
            else return false;
        }
        else if (comparisonCriteria.equals(VariablesTask.STARTS_WITH))
        {
            if (actualValue.startsWith(comparisonValue)) return true;
            else return false;
        }
        else if (comparisonCriteria.equals(VariablesTask.ENDS_WITH))
        {
            if (actualValue.endsWith(comparisonValue)) return true;
            else return false;
        }
        else if (comparisonCriteria.equals(VariablesTask.OLDER_THAN) || comparisonCriteria.equals(VariablesTask.NEWER_THAN))
        {
            return compareDate(comparisonValue, actualValue, comparisonCriteria);
        }
        // must be purely numeric
        else if (comparisonCriteria.equals("=") ||
                comparisonCriteria.equals("!=") ||
                comparisonCriteria.equals(">") ||
                comparisonCriteria.equals("<"))
        {
            return compareInteger(comparisonValue, actualValue, comparisonCriteria);

        }

        // we don't know what this comparison criteria is
        setErrorMessage("Invalid comparison criteria: " + comparisonCriteria);
        return false;
    }

    /**
     * This method assumes that the comparison value is in the following format:
     * 5 d
     * The first number is an integer value that is compared in the time specified to the last modification date.
     * The second value after the space is either <code>m</code> for minutes, <code>h</code> for hours or <code>d</code> for days
     * Any further tokens form an optional date pattern, or the keyword <code>millis</code>.
     *
     * @param comparisonValue
     * @param actualValue
     * @param comparisonCriteria
     * @return true if the condition is met
     */
    private boolean compareDate(String comparisonValue, String actualValue, String comparisonCriteria)
    {
        StringTokenizer st = new StringTokenizer(comparisonValue);
        // This default is overwritten by the first token or the method returns early, so it is
        // never used.
        int value = 1;
        String field = "d";
        try
        {
            value = Integer.parseInt(st.nextToken());
        }
        catch (NumberFormatException | NoSuchElementException nfe)
        {
            setErrorMessage("ERROR:  Integer number required as first entry.  Example:  5 d  . You entered  : " + comparisonValue);
            return false;
        }

        String dateFormat = "";
        try
        {
            field = st.nextToken();
        }
        catch (Exception e)
        {
            setErrorMessage(Messages.getString("VariablesTask.invPerErrMsg"));
            return false;
        }

        // test for optional pattern for dates.  If entered, create a SimpleDateFormat from the pattern
        while (st.hasMoreTokens())
        {
            // The remaining tokens are joined back with single spaces, because the tokenizer has
            // split a pattern that contains spaces.
            if (dateFormat.length() == 0) dateFormat += st.nextToken();
            else dateFormat += " " + st.nextToken();
        }

        int calendarField = Calendar.DATE;
        if (field.equals("m")) calendarField = Calendar.MINUTE;
        if (field.equals("h")) calendarField = Calendar.HOUR;

        // determine what format to get the last modified date in
        // and interpret the date of the last modified file parameter
        Date modified = new Date();
        DateFormat df = DateFormat.getDateTimeInstance();

        // if no date format specified, try to parse as long or String the actual value
        if (dateFormat.length() > 0)
        {
            // check to see if the keyword millis as been specified.
            // otherwise, we assume a valid simple date pattern!
            if (dateFormat.toLowerCase().equals("millis"))
            {
                try
                {
                    Long timeInMillis = Long.parseLong(actualValue);
                    modified.setTime(timeInMillis);
                }
                catch (Exception e)
                {
                    setErrorMessage("ERROR:  Invalid Millisecond value entered.  Variable Value : " + actualValue);
                    return false;
                }
            }
            else
            {
                try
                {
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                    ParsePosition pp = new ParsePosition(0);
                    // The ParsePosition form returns null instead of throwing when the text does
                    // not match; an illegal pattern still throws from the constructor.
                    modified = sdf.parse(actualValue, pp);
                }
                catch (Exception e)
                {
                    setErrorMessage("ERROR:  Invalid Simple Date Format pattern entered: " + dateFormat + " , for Variable Value : " + actualValue);
                    return false;
                }
                // the pattern did not match the value
                if (modified == null)
                {
                    setErrorMessage("ERROR:  Invalid Simple Date Format pattern entered: " + dateFormat + " , for Variable Value : " + actualValue);
                    return false;
                }
            }
        }
        else // no date format ... try parsing as long, then with the default date-time and date formats
        {
            try
            {
                // try to get most accurate parsing first: millis in the config file
                modified.setTime(Long.parseLong(actualValue));
            }
            catch (Exception e)
            {
                try
                {
                    // try default format
                    modified = df.parse(actualValue);
                }
                catch (Exception e1)
                {
                    try
                    {
                        df = DateFormat.getDateInstance();
                        modified = df.parse(actualValue);
                    }
                    catch (Exception e11)
                    {
                        Log.debug(e11);
                        setErrorMessage(Messages.getString("VariablesTask.parVarErrMsg"));
                        return false;
                    }
                }
            }
        }
//  get calendars for modified date and now and utilize Calendar add capabilities
        Calendar modifiedDate = Calendar.getInstance();
        modifiedDate.setTime(modified);
        Calendar now = Calendar.getInstance();
        // When a custom pattern or millis was used, df is still the default date-time format, so
        // the output message prints the date in that default format and not in the pattern.
        setOutputMessage(Messages.getString("VariablesTask.parDateMsg") + " = " + df.format(modified));
        if (comparisonCriteria.equals(VariablesTask.NEWER_THAN))
        {
            // Newer than N means the modification time plus N is still in the future.
            modifiedDate.add(calendarField, value);
            if (modifiedDate.after(now)) return true;
            else return false;
        }
        else if (comparisonCriteria.equals(VariablesTask.OLDER_THAN))
        {
            modifiedDate.add(calendarField, value);
            if (modifiedDate.before(now)) return true;
            else return false;
        }

        setErrorMessage("Invalid comparison criteria: " + comparisonCriteria);
        return false;
    }

    /**
     * Compares two integer numbers, provided as String objects.  If the String is not an integer number, false is returned.
     * The operators =, !=, >, < are used, according to which test is made and if the condition is satisfied or not.
     *
     * @param comparisonValue
     * @param actualValue
     * @param comparisonCriteria
     * @return true if the condition is satisfied
     */
    private boolean compareInteger(String comparisonValue, String actualValue, String comparisonCriteria)
    {
        int intPropertyValue = 0;
        int intVariableValue = 0;

        try
        {
            intPropertyValue = Integer.parseInt(actualValue);
        }
        catch (NumberFormatException nfe)
        {
            setErrorMessage("ERROR:  Integer number required. You entered  : " + actualValue);
            return false;
        }

        try
        {
            intVariableValue = Integer.parseInt(comparisonValue);
        }
        catch (NumberFormatException nfe)
        {
            setErrorMessage("ERROR:  Integer number required. You entered  : " + comparisonValue);
            return false;
        }

        if (comparisonCriteria.equals("="))
        {
            if (intPropertyValue == intVariableValue) return true;
            else return false;
        }
        else if (comparisonCriteria.equals("!="))
        {
            if (intPropertyValue != intVariableValue) return true;
            else return false;
        }
        else if (comparisonCriteria.equals(">"))
        {
            if (intPropertyValue > intVariableValue) return true;
            else return false;
        }
        else if (comparisonCriteria.equals("<"))
        {
            if (intPropertyValue < intVariableValue) return true;
            else return false;
        }
        setErrorMessage("Invalid comparison criteria: " + comparisonCriteria);
        return false;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getOutputMessage()
    {
        return outputMessage;
    }

    public void setOutputMessage(String outputMessage)
    {
        this.outputMessage = outputMessage;
    }
}
