/*
 * Runs one prompt, command and response exchange as a small state machine. A task is PENDING until
 * setStatus(ACTIVE) arms the start-prompt timer. Received text moves it to RUNNING once the
 * command is sent. It becomes COMPLETE on the end prompt, a write failure, a disconnect, a timeout
 * or cancel. Only a normal end fires the end event and activates the next task, so a failure or
 * timeout halts the chain there. Status changes happen under the task's lock, and the first ending
 * to take the lock decides the outcome.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * TelnetTask models a Telnet interaction as prompts and a command, the way {@link com.elrorio.inet.ssh.SshTask}
 * does for SSH: it watches the received text for the start prompt, then sends the command, then
 * watches for the end prompt. A task is a {@link TelnetListener} of the script's Telnet while it
 * runs; when it ends it hands over to the next task of its {@link TelnetScript}.
 */
public class TelnetTask extends TelnetAdapter {

    /**
     * A new task is PENDING because the status field starts at zero.
     */
    public static final int PENDING = 0;
    public static final int ACTIVE = 1;
    public static final int RUNNING = 2;
    public static final int COMPLETE = 3;

    private static final int TIMER_PERIOD = 100;

    /**
     * These link the tasks of a chain; startNext activates next when this task ends normally.
     */
    TelnetTask previous;
    TelnetTask next;

    private final String name;
    private final String startPrompt;
    private final String command;
    private final String endPrompt;
    private boolean startPromptRegex;
    private boolean endPromptRegex;
    /**
     * Regex prompts are searched only in this many trailing characters of the buffered text, so a
     * match needing more characters than this is never found.
     */
    private int regexMatchLength = 20;
    private String terminator = "\n";
    /**
     * Both timeouts are in milliseconds; zero or less means waiting with no timer at all.
     */
    private long startPromptTimeout;
    private long endPromptTimeout;
    private boolean debug;
    private PrintStream debugStream = System.out;
    private TelnetScript script;
    /**
     * Holds every chunk received since activation; the start prompt is searched at its end.
     */
    private final StringBuilder output = new StringBuilder();
    private final StringBuilder response = new StringBuilder();
    /**
     * Volatile so getStatus and isComplete can read it without taking the lock.
     */
    private volatile int status;
    private volatile boolean timedOut;
    private long deadline;
    private Timer timer;

    public TelnetTask(String name, String startPrompt, String command, String endPrompt) {
        this.name = name;
        this.startPrompt = startPrompt;
        this.command = command;
        this.endPrompt = endPrompt;
    }

    public TelnetTask(String startPrompt, String command, String endPrompt) {
        this(null, startPrompt, command, endPrompt);
    }

    public String getName() {
        return name;
    }

    public String getStartPrompt() {
        return startPrompt;
    }

    public String getCommand() {
        return command;
    }

    public String getEndPrompt() {
        return endPrompt;
    }

    public void setScript(TelnetScript script) {
        this.script = script;
    }

    public void setTerminator(String terminator) {
        this.terminator = terminator;
    }

    public void setStartPromptRegex(boolean startPromptRegex) {
        this.startPromptRegex = startPromptRegex;
    }

    public void setEndPromptRegex(boolean endPromptRegex) {
        this.endPromptRegex = endPromptRegex;
    }

    public void setRegexMatchLength(int regexMatchLength) {
        this.regexMatchLength = regexMatchLength;
    }

    public void setStartPromptTimeout(long startPromptTimeout) {
        this.startPromptTimeout = startPromptTimeout;
    }

    public long getEndPromptTimeout() {
        return endPromptTimeout;
    }

    public void setEndPromptTimeout(long endPromptTimeout) {
        this.endPromptTimeout = endPromptTimeout;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public int getStatus() {
        return status;
    }

    /** ACTIVE starts the wait for the start prompt (and its timeout). */
    public synchronized void setStatus(int status) {
        this.status = status;
        if (status == ACTIVE) {
            startTimer(startPromptTimeout);
            // The start event fires after the timer is armed, and only when a script is set; other
            // statuses are stored with no side effects.
            if (script != null) {
                script.fireTaskStart(this);
            }
        }
    }

    public boolean isComplete() {
        return status == COMPLETE;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    /** The text received after the command, up to and including the end prompt. */
    public synchronized String getResponse() {
        return response.toString();
    }

    /** Sends the command and starts waiting for the end prompt. */
    public void execute() {
        synchronized (this) {
            // A task already ended by a prompt, failure, timeout or cancel is not run again.
            if (isComplete()) {
                return;
            }
            if (command != null) {
                send();
                return;
            }
            status = COMPLETE;
            stopTimer();
        }
        // This runs after the lock is released, so the end event and the next task's activation
        // happen without this task's lock held.
        finish();
    }

    private synchronized void send() {
        status = RUNNING;
        // The end-prompt timer starts before the write, so time spent writing counts against
        // endPromptTimeout. script must be set here, since its telnet supplies the stream.
        startTimer(endPromptTimeout);
        try {
            ((TelnetOutputStream) script.telnet.getOutputStream()).println(command, terminator);
            log(command);
        } catch (IOException e) {
            // This is called while the lock is held; because status is not yet COMPLETE, the task
            // is reported as failed.
            fail(e);
        }
    }

    /**
     * Ends the task silently: no event fires and the next task is not started.
     */
    public void cancel() {
        synchronized (this) {
            if (isComplete()) {
                return;
            }
            status = COMPLETE;
            stopTimer();
        }
        detach();
    }

    @Override
    public void dataReceived(TelnetDataReceivedEvent event) {
        boolean completed = false;
        synchronized (this) {
            String data = event.getData();
            // Text that arrives while the task is PENDING or COMPLETE is dropped.
            if (status == ACTIVE) {
                output.append(data);
                // Whatever follows the start prompt in the same chunk stays in output and never
                // reaches response.
                if (matches(output, startPrompt, startPromptRegex)) {
                    if (command != null) {
                        send();
                    } else {
                        status = COMPLETE;
                        stopTimer();
                        completed = true;
                    }
                }
            } else if (status == RUNNING) {
                response.append(data);
                // The whole response is checked each time, so an end prompt split across chunks is
                // still found.
                if (matches(response, endPrompt, endPromptRegex)) {
                    status = COMPLETE;
                    stopTimer();
                    completed = true;
                }
            }
        }
        if (completed) {
            finish();
        }
    }

    private void finish() {
        // Only a normal end reaches this method; failures and timeouts skip it and so never start
        // the next task.
        log(response.toString());
        detach();
        if (script != null) {
            script.fireTaskEnd(this);
        }
        startNext();
    }

    @Override
    public void disconnected(TelnetDisconnectedEvent event) {
        if (!isComplete()) {
            // String.valueOf turns a null host name into the text "null" instead of throwing.
            fail(new IOException(String.valueOf(event.getHostname())));
        }
    }

    private boolean matches(StringBuilder text, String prompt, boolean regex) {
        if (prompt == null) {
            return true;
        }
        if (regex) {
            // Example: with 50 characters buffered and the default window of 20, the pattern is
            // searched in characters 30 to 49 only.
            int start = Math.max(0, text.length() - regexMatchLength);
            return Pattern.compile(prompt).matcher(text.substring(start)).find();
        }
        // A plain prompt must end the text exactly: "login: " matches "Welcome\nlogin: " but not
        // "login: x", because the last occurrence must start at length minus prompt length.
        return text.length() >= prompt.length() && text.lastIndexOf(prompt) == text.length() - prompt.length();
    }

    private void startNext() {
        TelnetTask following = next;
        if (following == null || script == null) {
            return;
        }
        // Activation arms the next task's start timer and fires its start event before it is
        // registered for text.
        following.setStatus(ACTIVE);
        script.telnet.addTelnetListener(following);
        // With no start prompt there is nothing to wait for, so the command is sent at once.
        if (following.getStartPrompt() == null) {
            following.execute();
        }
    }

    private void fail(Exception e) {
        synchronized (this) {
            if (isComplete()) {
                return;
            }
            status = COMPLETE;
            stopTimer();
        }
        detach();
        if (script != null) {
            script.fireTaskFailed(this, e);
        }
    }

    private void timeOut() {
        synchronized (this) {
            // Ticks come every 100 ms, so a timeout is noticed up to one tick after the deadline;
            // earlier ticks do nothing.
            if (isComplete() || System.currentTimeMillis() < deadline) {
                return;
            }
            timedOut = true;
            status = COMPLETE;
            stopTimer();
        }
        detach();
        if (script != null) {
            script.fireTaskTimeout(this);
        }
    }

    private void detach() {
        if (script != null) {
            script.telnet.removeTelnetListener(this);
        }
    }

    private void startTimer(long timeout) {
        // Any running timer is cancelled first, so arming the end-prompt timer replaces the
        // start-prompt one.
        stopTimer();
        if (timeout <= 0) {
            return;
        }
        deadline = System.currentTimeMillis() + timeout;
        // A daemon timer, so it does not keep the JVM running; each start creates a new timer
        // thread.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeOut();
            }
        }, TIMER_PERIOD, TIMER_PERIOD);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void log(String message) {
        if (debug && debugStream != null && message != null) {
            debugStream.println(message);
        }
    }
}
