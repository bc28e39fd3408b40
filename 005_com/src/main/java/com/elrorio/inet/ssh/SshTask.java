package com.elrorio.inet.ssh;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Clock;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * SshTask allows an SSH interaction to be modeled in terms of prompts and responses.
 * </p>
 * The input stream is monitored until a start prompt is received. The command is then
 * sent and then monitored for either an end prompt, timeout or connection (channel) error.
 * Each event results in a call to one of the listener methods.
 */
public class SshTask implements Serializable {

    /** The pending state indicates the task has not yet been started. */
    public static final int PENDING = 0;

    /** The active state indicates the task is monitoring for a start prompt. */
    public static final int ACTIVE = 1;

    /** The running state indicates the task is monitoring for an end prompt. */
    public static final int RUNNING = 2;

    /** The complete state indicates the task has completed successfully. */
    public static final int COMPLETE = 3;

    /** Task state strings. */
    private static final String[] statusNames;

    /** Serialization version id. */
    private static final long serialVersionUID = 1141550602041941125L;

    /** The line separator. */
    private static final String lineSeparator = "\n";

    /** The default timeout. */
    private static final long defaultTimeout = 2 * 60 * 1000;

    /** The default regex match length. */
    private static final int defaultRegexMatchLength = 20;

    /** The default debug stream. */
    private static final PrintStream defaultDebugStream = System.out;

    /** The timer period. */
    private static final int timerPeriod = 500;

    /** The name of the task. */
    private String name;

    /** The prompt from the command-line for starting the task. */
    private String startPrompt;

    /** Determines whether the start prompt is a regular expression. */
    private boolean startPromptRegex;

    /** The command to run. */
    private String command;

    /** The prompt from the command-line that indicates the task has finished. */
    private String endPrompt;

    /** Indicates whether the end prompt is a regular expression. */
    private boolean endPromptRegex;

    /** Determines the length of text to use for regular expression matching. */
    private int regexMatchLength;

    /** The characters to use for a line terminator. */
    private String terminator;

    /** The character set to use for encoding output. */
    private String characterSet;

    /** The timeout in milliseconds to apply to the start prompt. */
    private long startPromptTimeout;

    /** The timeout in milliseconds to apply to the end prompt. */
    private long endPromptTimeout;

    /** Indicates whether debug messages should be logged. */
    private boolean debug;

    /** The stream to print debug messages to. */
    private transient PrintStream debugStream;

    /** The listener to notify of task events. */
    private transient Listener listener;

    /** The output stream to send the command to. */
    private transient OutputStream outputStream;

    /** The buffer of text aggregated before each command. */
    private StringBuilder output;

    /** The buffer of text received for each command. */
    private StringBuilder response;

    /** The compiled regular expression matching the start prompt. */
    private Pattern startPattern;

    /** The compiled regular expression matching the end prompt. */
    private Pattern endPattern;

    /** The current state of the task (pending, active, running or complete). */
    private volatile int status;

    /** The last exception thrown during execution, or null if none. */
    private volatile Exception error;

    /** Indicates whether a timeout occurred while waiting for a response. */
    private volatile boolean timedOut;

    /** The timeout time for the current task state. */
    private transient long deadline;

    /** The timer used to monitor for timeouts. */
    private transient Timer timer;

    /** The decoded string table. */
    private static final String[] strings;

    static {

        // Decodes the string table.
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\f';
        int offset = -1;
        outer:
        while (true) {
            int key = 102;
            offset++;
            String chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0007';
                                offset = -1;
                                break;
                        }
                        key = 58;
                        offset++;
                        chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 81;
                            break;
                        case 1:
                            mask = 87;
                            break;
                        case 2:
                            mask = 86;
                            break;
                        case 3:
                            mask = 121;
                            break;
                        case 4:
                            mask = 27;
                            break;
                        case 5:
                            mask = 124;
                            break;
                        default:
                            mask = 88;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        strings = decoded;
        statusNames = new String[] { strings[10], strings[7], strings[14], strings[1] };

    }

    /**
     * Creates a new SSH task.
     *
     * @param name               the name of the task
     * @param startPrompt        the prompt from the command-line for starting the task
     * @param startPromptRegex   true if the start prompt is a regular expression
     * @param command            the command to run
     * @param endPrompt          the prompt from the command-line that indicates the task has finished
     * @param endPromptRegex     true if the end prompt is a regular expression
     * @param regexMatchLength   the length of text to use for regular expression matching
     * @param terminator         the characters to use for a line terminator
     * @param characterSet       the character set to use for encoding output, null for default
     * @param startPromptTimeout the timeout in milliseconds to apply to the start prompt
     * @param endPromptTimeout   the timeout in milliseconds to apply to the end prompt
     *
     * @throws NullPointerException       if either name, endPrompt or terminator are null
     */
    public SshTask(String name, String startPrompt, boolean startPromptRegex,
                   String command, String endPrompt, boolean endPromptRegex,
                   int regexMatchLength, String terminator, String characterSet,
                   long startPromptTimeout, long endPromptTimeout) {

        super();

        ArgChecks.requireNonNull((Object) name);

        this.name = name;
        this.startPrompt = startPrompt;
        this.startPromptRegex = startPromptRegex;
        this.command = command;
        ArgChecks.requireNonNull((Object) endPrompt);
        this.endPrompt = endPrompt;
        this.endPromptRegex = endPromptRegex;
        this.regexMatchLength = regexMatchLength;
        ArgChecks.requireNonNull((Object) terminator);
        this.terminator = terminator;
        this.characterSet = characterSet;
        this.startPromptTimeout = startPromptTimeout;
        this.endPromptTimeout = endPromptTimeout;

        this.debugStream = defaultDebugStream;
        this.status = PENDING;

        this.output = new StringBuilder();
        this.response = new StringBuilder();

    }

    /**
     * Creates a new SSH task with default regex match length, line terminator and timeout values.
     *
     * @param name             the name of the task
     * @param startPrompt      the prompt from the command-line for starting the task
     * @param startPromptRegex true if the start prompt is a regular expression
     * @param command          the command to run
     * @param endPrompt        the prompt from the command-line that indicates the task has finished
     * @param endPromptRegex   true if the end prompt is a regular expression
     *
     * @throws NullPointerException     if either name or endPrompt are null
     */
    public SshTask(String name, String startPrompt, boolean startPromptRegex,
                   String command, String endPrompt, boolean endPromptRegex) {

        this(name, startPrompt, startPromptRegex, command,
             endPrompt, endPromptRegex, defaultRegexMatchLength,
             lineSeparator, null, defaultTimeout, defaultTimeout);

    }

    /**
     * Creates a new SSH task with default regex match length and timeout values.
     *
     * @param name        the name of the task
     * @param startPrompt the prompt from the command-line for starting the task
     * @param command     the command to run
     * @param endPrompt   the prompt from the command-line that indicates the task has finished
     */
    public SshTask(String name, String startPrompt, String command, String endPrompt) {

        this(name, startPrompt, false, command, endPrompt, false);

    }

    /**
     * Creates a new SSH task with a randomly generated name and default regex match length and timeout values.
     *
     * @param startPrompt the prompt from the command-line for starting the task
     * @param command     the command to run
     * @param repeatToken the prompt from the command-line that indicates the task has finished
     */
    public SshTask(String startPrompt, String command, String repeatToken) {

        this(UUID.randomUUID().toString(), startPrompt, command, repeatToken);

    }

    /**
     * Returns the name of the task.
     *
     * @return the name of the task
     */
    public String getName() {

        return name;

    }

    /**
     * Returns the prompt from the command-line for starting the task.
     *
     * @return the prompt from the command-line for starting the task
     */
    public String getStartPrompt() {

        return startPrompt;

    }

    /**
     * Determines whether the start prompt is a regular expression.
     *
     * @return true if the start prompt is a regular expression
     */
    public boolean isStartPromptRegex() {

        return startPromptRegex;

    }

    /**
     * Sets whether the start prompt is a regular expression.
     *
     * @param startPromptRegex true if the start prompt is a regular expression
     */
    public void setStartPromptRegex(boolean startPromptRegex) {

        this.startPromptRegex = startPromptRegex;

    }

    /**
     * Returns the command to run.
     *
     * @return the command to run
     */
    public String getCommand() {

        return command;

    }

    /**
     * Returns the prompt from the command-line that indicates the task has finished.
     *
     * @return the prompt from the command-line that indicates the task has finished
     */
    public String getEndPrompt() {

        return endPrompt;

    }

    /**
     * Determines whether the end prompt is a regular expression.
     *
     * @return true if the end prompt is a regular expression, false otherwise
     */
    public boolean isEndPromptRegex() {

        return endPromptRegex;

    }

    /**
     * Sets whether the end prompt is a regular expression.
     *
     * @param endPromptRegex true if the end prompt is a regular expression
     */
    public void setEndPromptRegex(boolean endPromptRegex) {

        this.endPromptRegex = endPromptRegex;

    }

    /**
     * Returns the length of text to use for regular expression matching.
     *
     * @return the length of text to use for regular expression matching
     */
    public int getRegexMatchLength() {

        return regexMatchLength;

    }

    /**
     * Sets the length of text to use for regular expression matching.
     *
     * @param regexMatchLength the length of text to use for regular expression matching
     */
    public void setRegexMatchLength(int regexMatchLength) {

        this.regexMatchLength = regexMatchLength;

    }

    /**
     * Returns the characters to use for a line terminator.
     *
     * @return the line terminator
     */
    public String getTerminator() {

        return terminator;

    }

    /**
     * Sets the line terminator to use for the command.
     *
     * @param terminator the line terminator
     *
     * @throws NullPointerException if terminator is null
     */
    public void setTerminator(String terminator) {

        ArgChecks.requireNonNull((Object) terminator);

        this.terminator = terminator;

    }

    /**
     * Sets the character set to use for encoding output.
     *
     * @param characterSet the character set to use for encoding output, null for default
     */
    public void setCharacterSet(String characterSet) {

        this.characterSet = characterSet;
    }

    /**
     * Returns the character set to use for encoding output.
     *
     * @return the character set to use for encoding output, null for default
     */
    public String getCharacterSet() {

        return characterSet;

    }

    /**
     * Returns the timeout in milliseconds to apply to the start prompt.
     *
     * @return the timeout in milliseconds to apply to the start prompt
     */
    public long getStartPromptTimeout() {

        return startPromptTimeout;

    }

    /**
     * Sets the timeout in milliseconds to apply to the start prompt.
     *
     * @param startPromptTimeout the timeout in milliseconds to apply to the start prompt
     */
    public void setStartPromptTimeout(long startPromptTimeout) {

        this.startPromptTimeout = startPromptTimeout;

    }

    /**
     * Returns the timeout in milliseconds to apply to the end prompt.
     *
     * @return the timeout in milliseconds to apply to the end prompt
     */
    public long getEndPromptTimeout() {

        return endPromptTimeout;

    }

    /**
     * Sets the timeout in milliseconds to apply to the end prompt.
     *
     * @param endPromptTimeout the timeout in milliseconds to apply to the end prompt
     */
    public void setEndPromptTimeout(long endPromptTimeout) {

        this.endPromptTimeout = endPromptTimeout;

    }

    /**
     * Returns whether debug messages will be logged.
     *
     * @return true if debug messages will be logged, false otherwise
     */
    public boolean getDebug() {

        return debug;

    }

    /**
     * Sets whether debug messages will be logged.
     *
     * @param debug true if debug messages should be logged, false otherwise
     */
    public void setDebug(boolean debug) {

        this.debug = debug;

    }

    /**
     * Sets the stream to print debug statements to.
     *
     * @param debugStream the print stream to use for debug output
     *
     * @throws NullPointerException if debugStream is null
     */
    public void setDebugStream(PrintStream debugStream) {

        ArgChecks.requireNonNull(debugStream);
        this.debugStream = debugStream;

    }

    /**
     * Returns the stream to print debug statements to.
     *
     * @return the print stream to use for debug output
     */
    public PrintStream getDebugStream() {

        return debugStream;

    }

    /**
     * Returns the current state of the task (pending, active, running or complete).
     *
     * @return the task state
     */
    public int getStatus() {

        return status;

    }

    /**
     * Returns the string associated with the specified state.
     *
     * @param status the status to find the string for
     *
     * @return the string associated with the specified state, or a placeholder string if invalid
     */
    public String getStatusString(int status) {

        return status >= 0 && status < statusNames.length ? statusNames[status] :
            strings[8];

    }

    /**
     * Returns whether this task is pending (waiting for activation).
     *
     * @return true if the task is pending, false otherwise
     */
    public boolean isPending() {

        return status == PENDING;

    }

    /**
     * Returns whether this task is active and waiting for a start prompt.
     *
     * @return true if the task is active, false otherwise
     */
    public boolean isActive() {

        return status == ACTIVE;

    }

    /**
     * Returns whether this task is running and waiting for an end prompt.
     *
     * @return true if the task is running, false otherwise
     */
    public boolean isRunning() {

        return status == RUNNING;

    }

    /**
     * Returns whether this task is complete.
     *
     * @return true if the task is complete, false otherwise
     */
    public boolean isComplete() {

        return status == COMPLETE;

    }

    /**
     * Returns the text buffered from the channel after the command was sent.
     *
     * @return the response to the command
     */
    public String getResponse() {

        return response.toString();

    }

    /**
     * Determines whether a timeout occurred while waiting for a response.
     *
     * @return true if a timeout has occurred, false otherwise
     */
    public boolean isTimedOut() {

        return timedOut;

    }

    /**
     * Returns the last exception thrown during execution, or null if none.
     *
     * @return the last exception thrown, or null if none
     */
    public Exception getError() {

        return error;

    }

    /**
     * Activates the task, setting the state to active and starting the timeout timer.
     *
     * @param listener     the listener to notify of task events
     * @param outputStream the stream to send data to
     * @param initial      the initial output buffer
     * @param terminator   the new line terminator
     *
     * @throws NullPointerException if listener or outputStream are null
     */
    public synchronized void activate(Listener listener, OutputStream outputStream,
                                      String initial, String terminator) {

        ArgChecks.requireNonNull(listener);
        this.listener = listener;
        ArgChecks.requireNonNull(outputStream);
        this.outputStream = outputStream;

        if (terminator != null) { this.terminator = terminator; }
        this.output = new StringBuilder(initial);
        response = new StringBuilder();

        startPattern = !startPromptRegex ? null : (startPrompt == null ? null :
            Pattern.compile(startPrompt));
        endPattern = !endPromptRegex ? null : (endPrompt == null ? null :
            Pattern.compile(endPrompt));

        timedOut = false;
        error = null;
        setStatus(ACTIVE);

        deadline = Clock.fromNow(startPromptTimeout);
        startTimer();

        if (matchesStartPrompt()) {

            log(startPrompt == null ? "" : String.format(strings[13], startPrompt, output));

            sendCommand();

        }  // end if

    }  // end activate(Listener, OutputStream, String, String)

    /**
     * Notifies this task of new data.
     *
     * @param datum the data item received
     */
    public synchronized void onData(char datum) {

        if (isActive()) { processOutput(datum); }
        else if (isRunning()) { processResponse(datum); }

    }

    /**
     * Notifies this task of the end of the output stream.
     */
    public synchronized void onEof() {

        error = new EOFException();
        setStatus(COMPLETE);
        stopTimer();

        listener.onTaskError(this, new Exception(strings[9]));

    }  // end onEof()

    /**
     * Cancels the task, setting the status to complete and stopping the timer.
     */
    public void cancel() {

        synchronized (this) {

            if (isComplete()) { return; }

            log(String.format(strings[12], command == null ? strings[11] : command));

            setStatus(COMPLETE);
            stopTimer();

        }  // end synchronized

        if (listener == null) { return; }
        listener.onTaskCancelled(this);

    }  // end cancel()

    /**
     * Checks for a timeout condition.
     */
    private void checkTimeout() {

        if (isComplete()) {

            synchronized (this) {

                stopTimer();

            }  // end synchronized

            return;

        }  // fi

        if (Clock.hasReached(deadline)) {

            synchronized (this) {

                timedOut = true;
                setStatus(COMPLETE);
                stopTimer();

            }  // end synchronized

            listener.onTaskTimeout(this);

        }  // fi

    }  // end checkTimeout()

    /**
     * Sends the command to the output stream.
     */
    private void sendCommand() {

        String text = command;
        if (text == null) {

            complete();
            return;

        }  // fi

        log(String.format(strings[5], command));

        setStatus(RUNNING);
        text += terminator;

        try {

            byte[] data = characterSet == null ?
                text.getBytes(StandardCharsets.UTF_8) :
                text.getBytes(Charset.forName(characterSet));

            outputStream.write(data);
            outputStream.flush();
            deadline = Clock.fromNow(endPromptTimeout);

        }  // try
        catch (Exception exception) {

            setStatus(COMPLETE);
            stopTimer();
            listener.onTaskError(this, exception);

        }  // end catch

    }  // end sendCommand()

    /**
     * Processes standard output received while waiting for the start prompt.
     *
     * @param datum the data item received
     */
    private void processOutput(char datum) {

        output.append(datum);

        if (!matchesStartPrompt()) { return; }
        log(String.format(strings[2], startPrompt, output));

        sendCommand();

    }  // end processOutput(char)

    /**
     * Processes output received while waiting for the end prompt.
     *
     * @param datum the data item received
     */
    private void processResponse(char datum) {

        response.append(datum);

        if (!matchesEndPrompt()) { return; }
        log(String.format(strings[15], endPrompt, response));

        complete();

    }  // end processResponse(char)

    /**
     * Determines whether the output buffer contains the start prompt.
     *
     * @return true if the start prompt has been received, false otherwise
     */
    private boolean matchesStartPrompt() {

        if (startPrompt == null) { return true; }

        if (startPattern != null) {

            int start = output.length() <= regexMatchLength ? 0 :
                output.length() - regexMatchLength;
            String slice = output.substring(start);
            return slice.length() > 0 && startPattern.matcher(slice).find();

        }  // fi

        int start = output.length() <= startPrompt.length() ? 0 :
            output.length() - startPrompt.length();
        String slice = output.substring(start);

        return slice.length() > 0 && slice.equals(startPrompt);

    }  // end matchesStartPrompt()

    /**
     * Determines whether the response buffer contains the end prompt.
     *
     * @return true if the end prompt has been received, false otherwise
     */
    private boolean matchesEndPrompt() {

        if (endPattern != null) {

            int start = response.length() <= regexMatchLength ? 0 :
                response.length() - regexMatchLength;
            String slice = response.substring(start);
            return slice.length() > 0 && endPattern.matcher(slice).find();

        }  // fi

        int start = response.length() <= endPrompt.length() ? 0 :
            response.length() - endPrompt.length();
        String slice = response.substring(start);

        return slice.length() > 0 && slice.equals(endPrompt);

    }  // end matchesEndPrompt()

    /**
     * Completes the task.
     */
    private void complete() {

        setStatus(COMPLETE);
        stopTimer();
        listener.onTaskCompleted(this);

    }  // end complete()

    /**
     * Sets the state of the task.
     *
     * @param status the new task state
     */
    private void setStatus(int status) {

        this.status = status;

        log(String.format(strings[3],
            command == null ? strings[4] : command,
            statusNames[this.status]));

    }  // end setStatus(int)

    /**
     * Starts the timeout timer.
     */
    private void startTimer() {

        stopTimer();
        timer = new Timer(String.format(strings[6], name), true);

        timer.schedule(new TimerTask() {

            public void run() { checkTimeout(); }

        }, timerPeriod, timerPeriod);

    }  // end startTimer()

    /**
     * Stops the timeout timer.
     */
    private void stopTimer() {

        if (timer == null) { return; }
        timer.cancel();
        timer = null;

    }  // end stopTimer()

    /**
     * Logs the given message if debugging is enabled.
     *
     * @param message the message to log
     */
    private void log(String message) {

        if (!debug || message.isEmpty()) { return; }

        debugStream.println(String.format(strings[0], name, message));

    }  // end log(String)

    /**
     * Initializes the task after deserialization.
     *
     * @param in the stream to read from
     *
     * @throws IOException            if reading from the stream fails
     * @throws ClassNotFoundException if a serialized class cannot be found
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        in.defaultReadObject();
        debugStream = defaultDebugStream;

    }  // end readObject(ObjectInputStream)

    /**
     * Used to receive task events.
     */
    public interface Listener {

        /**
         * Called when a task has completed.
         *
         * @param task the task that has completed
         */
        void onTaskCompleted(SshTask task);

        /**
         * Called when a task has been cancelled.
         *
         * @param task the task that has been cancelled
         */
        void onTaskCancelled(SshTask task);

        /**
         * Called when a task has encountered an error.
         *
         * @param task  the task that encountered an error
         * @param error the error that was experienced
         */
        void onTaskError(SshTask task, Exception error);

        /**
         * Called when a timeout has been reached.
         *
         * @param task the task for which the timeout has been reached
         */
        void onTaskTimeout(SshTask task);

    }  // end interface Listener

}  // end class SshTask
