/*
 * Runs one variable-monitoring task on its own thread, driven by a parameter array that holds the
 * task title, variable name, expected value, comparison key and task to launch. variablesTask
 * fills the fields through loadTaskData. MonitorVariable then reads the variable through
 * GetVariables and compares it with the expected value. A result of -100 (condition met) starts
 * the follow-up task through TaskToRun unless that task is All.none. loadTaskData must run before
 * MonitorVariable, because the fields it sets are what MonitorVariable reads, and every log line
 * starts with the header built from the task title.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class VariablesTask extends Thread
{
    /**
     * Result of the last run: -100 condition met, 0 not met, 1 parse or runtime error, 2 variable
     * not found, 100 parameters could not be loaded.
     */
    public int exitCode = 0;
    /**
     * Comparison keys matched against par[3]; CompareConditionValue tests the same constants, so
     * both classes follow any change to these strings.
     */
    public static final String EQUALS = "VariablesTask.EQUALS";
    public static final String CONTAINS = "VariablesTask.CONTAINS";
    public static final String STARTS_WITH = "VariablesTask.STARTS_WITH";
    public static final String ENDS_WITH = "VariablesTask.ENDS_WITH";
    public static final String OLDER_THAN = "VariablesTask.OLDER_THAN";
    public static final String NEWER_THAN = "VariablesTask.NEWER_THAN";
    public static final String BETWEEN = "VariablesTask.BETWEEN";
    public static final String GREATER_THAN = "VariablesTask.GREATER_THAN";
    public static final String LESS_THAN = "VariablesTask.LESS_THAN";
    public static final String ASCENDING_ORDER = "VariablesTask.ASCENDING_ORDER";
    public static final String DESCENDING_ORDER = "VariablesTask.DESCENDING_ORDER";
    public static final Object REGEX = "regex";

    String header;
    String taskTitle;
    String taskType;
    String taskToRun;
    String variableName;
    String variableValue;
    String comparisonValue;
    File taskLogFile;
    /**
     * Raw task parameters in fixed positions: title, variable name, expected value, comparison
     * key, task to run.
     */
    String[] par;

    public void run()
    {
        // Thread entry point; since run returns nothing, the outcome is kept only in the exitCode
        // field.
        variablesTask(par);
    }

    public VariablesTask(String[] par)
    {
        this.par = par;
    }

    int variablesTask(String[] par)
    {
        exitCode = 0;

        taskType = "TaskTypes.VARIABLES";
        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";
        // The per-task log file is named after the task title inside the task-logs folder.
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

        // get data for this task
        if ((exitCode = loadTaskData(par)) == 100) return exitCode;

        // everything okay, monitor variable
        exitCode = MonitorVariable();
        // Only a met condition (-100) launches the follow-up task; All.none, compared ignoring
        // case, means no task is attached.
        if (exitCode == -100 && !taskToRun.equalsIgnoreCase("All.none"))
        {
            new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
        }
        return exitCode;
    }

    /**
     * Loads the task parameters
     *
     * @return code a value of 100 means the parameters could not be loaded
     */
    int loadTaskData(String[] par)
    {
        // Any failure, such as fewer than five parameters, maps to code 100, which makes
        // variablesTask return before monitoring.
        try
        {
            variableName = par[1];
            variableValue = par[2];
            // The expected value goes through the same parsing as a variable name containing $%,
            // so tokens in it are resolved before comparison.
            variableValue = GetVariables.parseVariables(variableValue);
            comparisonValue = par[3];
            taskToRun = par[4];
        }
        catch (Exception e)
        {
            Log.debug(e);
            return 100;
        }
        return 0;
    }

    void logResponseData(String message)
    {
        message = header + message;
        Log.log(Log.out, message);
        // Each message goes to the general log and, when a task log file is set, to that file as
        // well.
        if (taskLogFile != null) Log.log(taskLogFile, message);
    }

    int MonitorVariable()
    {
        try
        {

            // get the variable
            String propertyValue = variableName;
            // check if the property has a $% token in it and parse it
            if (variableName.contains("$%"))
            {
                // A name containing $% is parsed as a template; any other name is looked up
                // directly as a single variable.
                propertyValue = GetVariables.parseVariables(variableName);
            }
            else
                propertyValue = GetVariables.getValue(variableName);
            // log message including config property value
            logResponseData(Messages.getString("VariablesTask.varEqMsg") + " = " + variableName +
                    Messages.getString("VariablesTask.valEqMsg") + " = " + propertyValue);
// check for null
            if (propertyValue == null) return 2;

// do the comparison
            if (comparisonValue.equals(EQUALS))
            {
                // String tests are case-sensitive and put the variable's value on the left, so
                // CONTAINS means the variable contains the expected text.
                if (propertyValue.equals(variableValue)) return -100;
                else return 0;
            }
            else if (comparisonValue.equals(CONTAINS))
            {
                if (propertyValue.indexOf(variableValue) > -1) return -100;
                else return 0;
            }
            else if (comparisonValue.equals(STARTS_WITH))
            {
                if (propertyValue.startsWith(variableValue)) return -100;
                else return 0;
            }
            else if (comparisonValue.equals(ENDS_WITH))
            {
                if (propertyValue.endsWith(variableValue)) return -100;
                else return 0;
            }
            else if (comparisonValue.equals(OLDER_THAN) || comparisonValue.equals(NEWER_THAN))
            {
                // For OLDER_THAN and NEWER_THAN the expected value is a count and a unit, e.g. 5
                // h; an empty value or a non-integer count throws, and the outer catch returns 1.
                StringTokenizer st = new StringTokenizer(variableValue);
                int value = Integer.parseInt(st.nextToken());
                String field = "d";
                try
                {
                    // A missing unit only logs a warning and keeps the default d, so 5 alone means
                    // five days.
                    field = st.nextToken();
                }
                catch (Exception e)
                {
                    logResponseData(Messages.getString("VariablesTask.invPerErrMsg"));
                }
                int calendarField = Calendar.DATE;
                // m selects minutes and h hours; any other unit falls back to days.
                if (field.equals("m")) calendarField = Calendar.MINUTE;
                if (field.equals("h")) calendarField = Calendar.HOUR;

                // determine what format to get the last modified date in
                // and interpret the date of the last modified file parameter
                Date modified = new Date();
                DateFormat df = DateFormat.getDateTimeInstance();
                // The variable is tried as epoch milliseconds, then in the default date-time
                // format, then in the date-only format, and the task returns 1 only when all three
                // fail.
                try
                {
                    // try to get most accurate parsing first: millis in the config file
                    modified.setTime(Long.parseLong(propertyValue));
                }
                catch (Exception e)
                {
                    try
                    {
                        // try default format
                        modified = df.parse(propertyValue);
                    }
                    catch (Exception e1)
                    {
                        try
                        {
                            df = DateFormat.getDateInstance();
                            modified = df.parse(propertyValue);
                        }
                        catch (Exception e11)
                        {
                            Log.debug(e11);
                            logResponseData(Messages.getString("VariablesTask.parVarErrMsg"));
                            return 1;
                        }
                    }
                }
// get calendars for modified date and now and utilize Calendar add capabilities
                Calendar modifiedDate = Calendar.getInstance();
                modifiedDate.setTime(modified);
                Calendar now = Calendar.getInstance();
                // df is whichever format was last tried, so a date read by the date-only parse is
                // logged without a time.
                logResponseData(Messages.getString("VariablesTask.parDateMsg") + " = " + df.format(modified));
                if (comparisonValue.equals(NEWER_THAN))
                {
                    // NEWER_THAN shifts the modification time forward by the period and compares
                    // it with now: with 5 h, a date three hours old plus five hours lies in the
                    // future, so -100 is returned.
                    modifiedDate.add(calendarField, value);
                    if (modifiedDate.after(now)) return -100;
                    else return 0;
                }
                else if (comparisonValue.equals(OLDER_THAN))
                {
                    modifiedDate.add(calendarField, value);
                    // OLDER_THAN uses the same shifted date: a date five days old plus 2 d is
                    // before now, so it counts as older than two days.
                    if (modifiedDate.before(now)) return -100;
                    else return 0;
                }
            }
            // must be purely numeric
            int intPropertyValue = Integer.parseInt(propertyValue);
            int intVariableValue = Integer.parseInt(variableValue);
            if (comparisonValue.equals("="))
            {
                if (intPropertyValue == intVariableValue) return -100;
                else return 0;
            }
            else if (comparisonValue.equals("!="))
            {
                if (intPropertyValue != intVariableValue) return -100;
                else return 0;
            }
            else if (comparisonValue.equals(">"))
            {
                if (intPropertyValue > intVariableValue) return -100;
                else return 0;
            }
            else if (comparisonValue.equals("<"))
            {
                if (intPropertyValue < intVariableValue) return -100;
                else return 0;
            }
            else return 0;
        }
        catch (Exception e)
        {
            // Every exception ends here: the stack goes to the debug log, its message goes to the
            // task log, and the code is 1.
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            return 1;
        }
    }


}
