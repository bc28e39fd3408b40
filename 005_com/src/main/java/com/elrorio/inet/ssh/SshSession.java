package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Time;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class SshSession {

    private static final String DEFAULT_SHELL_PROMPT = "$";
    private static final String DEFAULT_COMMAND_TERMINATOR = "\n";
    private static final int DEFAULT_POLLING_INTERVAL = 100;
    private static final int DEFAULT_REGEX_MATCH_LENGTH = 20;

    private Ssh ssh;
    private String shellPrompt;
    private boolean promptRegex;
    private int regexMatchLength;
    private String commandTerminator;
    private String characterSet;
    private int pollingInterval;
    private volatile boolean interrupted;

    private OutputStream outputStream;

    public SshSession(SshParameters sshParameters, Ssh ssh) {
        // The parameters are used only by the constructor that builds the Ssh. Here the defaults
        // are a "$" prompt, no regex, a 20-character regex match length, a "\n" terminator, UTF-8
        // at send time and 100 ms polling.
        this(ssh, DEFAULT_SHELL_PROMPT, false, DEFAULT_REGEX_MATCH_LENGTH, DEFAULT_COMMAND_TERMINATOR, null, DEFAULT_POLLING_INTERVAL);
    }

    public SshSession(SshParameters sshParameters) {
        this(sshParameters, new Ssh(sshParameters));
    }

    public SshSession(final String host, final int port, final String login, final String password) {
        this(new SshParameters(host, port, login, password));
    }

    public SshSession(final String host, final String login, final String password) {
        // 22 is the standard SSH port.
        this(host, 22, login, password);
    }

    public SshSession(Ssh ssh, String shellPrompt, boolean promptRegex, int regexMatchLength, String commandTerminator, String characterSet, int pollingInterval) {
        ArgChecks.checkNotNull(ssh);
        this.ssh = ssh;
        ArgChecks.checkNotNull((Object) shellPrompt);
        this.shellPrompt = shellPrompt;
        this.promptRegex = promptRegex;
        this.regexMatchLength = regexMatchLength;
        ArgChecks.checkNotNull((Object) commandTerminator);
        this.commandTerminator = commandTerminator;
        this.characterSet = characterSet;
        this.pollingInterval = pollingInterval;
    }

    public synchronized Ssh getSsh() {
        return ssh;
    }

    /**
     * Replacing the Ssh does not reset outputStream, which still points to the old connection's
     * stream until connect runs again.
     */
    public synchronized void setSsh(Ssh ssh) {
        ArgChecks.checkNotNull(ssh);
        this.ssh = ssh;
    }

    public synchronized String getShellPrompt() {
        return shellPrompt;
    }

    public synchronized void setShellPrompt(String shellPrompt) {
        setShellPrompt(shellPrompt, false);
    }

    public synchronized void setShellPrompt(String shellPrompt, boolean isRegex) {
        ArgChecks.checkNotNull((Object) shellPrompt);
        this.shellPrompt = shellPrompt;
        // Setting the prompt always resets the regex flag too, so the one-argument form turns
        // regex matching off.
        this.promptRegex = isRegex;
    }

    public synchronized String getCommandTerminator() {
        return commandTerminator;
    }

    public synchronized void setCommandTerminator(String commandTerminator) {
        ArgChecks.checkNotNull((Object) commandTerminator);
        this.commandTerminator = commandTerminator;
    }

    public synchronized boolean getEcho() {
        return ssh.getEcho();
    }

    public synchronized void setEcho(boolean echo) {
        ssh.setEcho(echo);
    }

    public synchronized int getRegexMatchLength() {
        return regexMatchLength;
    }

    public synchronized void setRegexMatchLength(int regexMatchLength) {
        this.regexMatchLength = regexMatchLength;
    }

    public synchronized String getCharacterSet() {
        return characterSet;
    }

    public synchronized void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public synchronized int getPollingInterval() {
        return pollingInterval;
    }

    public synchronized void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public synchronized boolean getDebug() {
        return ssh.getDebug();
    }

    public synchronized void setDebug(boolean debug) {
        ssh.setDebug(debug);
    }

    public synchronized void setDebugStream(PrintStream debugStream) {
        ssh.setDebugStream(debugStream);
    }

    public synchronized PrintStream getDebugStream() {
        return ssh.getDebugStream();
    }

    public synchronized void addSshListener(SshListener listener) {
        ssh.addSshListener(listener);
    }

    public synchronized void removeSshListener(SshListener listener) {
        ssh.removeSshListener(listener);
    }

    /**
     * Establishes ssh connection and logs into shell using shell prompt previously set by
     * <code>setShellPrompt</code>. Uses <code>timeout</code> as timeout for both shell prompts
     * and ssh timeout (see <code>Ssh</code>).
     *
     * @param timeout in milliseconds
     * @throws SshException
     */
    public synchronized void connect(int timeout) throws SshException {
            // The task and script are set up before ssh.connect() so the script, built on this
            // Ssh, is in place from the start and the first prompt after login is not missed.
            SshTask task = createTask(shellPrompt, null, shellPrompt, promptRegex, timeout);
            SshScript script = new SshScript(ssh);
            script.addTask(task);
            // A timeout of 0 or less keeps whatever timeout the Ssh already has. A positive value
            // sets both the connection timeout and the prompt timeouts.
            if ((timeout > 0)) ssh.setTimeout(timeout);
            ssh.connect();
            // sendRaw writes to this stream, so any send method called before connect has no
            // stream to write to.
            outputStream = ssh.getOutputStream();
            try {
                awaitTask(task);
            } finally {
                // Always clears the script and removes it as a listener, even after a timeout or
                // error. Otherwise a stale script would keep receiving the data meant for later
                // tasks.
                disposeScript(script);
            }
    }

    /**
     * Establishes ssh connection and logs into shell using shell prompt previously set by
     * <code>setShellPrompt</code>. No timeout is applied.
     *
     * @throws SshException
     */
    public synchronized void connect() throws SshException {
        connect(0);
    }

    /**
     * Disconnects the underlying ssh client from the ssh server.
     */
    public synchronized void disconnect() {
        ssh.disconnect();
    }

    /**
     * Sends given text as is with NO command terminator appended.
     *
     * @param text text to send
     * @throws IOException
     */
    public synchronized void sendRaw(String text) throws IOException {
            // With no character set given, UTF-8 is used. A name that Charset does not recognise
            // makes Charset.forName throw, and nothing is sent.
            byte[] bytes = characterSet != null ?
                    text.getBytes(Charset.forName(characterSet)) : text.getBytes(StandardCharsets.UTF_8);
            outputStream.write(bytes);
            outputStream.flush();
    }

    /**
     * Sends given text with command terminator specified by <code>setCommandTerminator</code>
     * method appended.
     *
     * @param command command to send
     * @throws IOException
     */
    public synchronized void sendNoWait(String command) throws IOException {
        // Example: with the default terminator, "ls" is sent as the three bytes 'l', 's', '\n'.
        sendRaw(command + commandTerminator);
    }

    /**
     * Sends given <code>command</code> with command terminator specified by <code>setCommandTerminator</code>
     * method and waits for <code>expectedResponse</code> using the regex match length property and the
     * <code>regex</code> parameter. Specified <code>timeout</code> is a <code>expectedResponse</code> response timeout.
     *
     * @param command          command to send
     * @param expectedResponse expected response from remote side
     * @param regex            is expected response treated as regular expression
     * @param timeout          in milliseconds
     * @return response received between command sent and received response
     * @throws SshException
     */
    public synchronized String sendWait(String command, String expectedResponse, boolean regex, long timeout) throws SshException {
        SshTask task = createTask(null, command, expectedResponse, regex, timeout);
        SshScript script = new SshScript(ssh);
        script.addTask(task);
        try {
            awaitTask(task);
            return task.getResponse();
        } finally {
            // The script is removed only after the task response has been read in the try block,
            // so the returned text is the full response.
            disposeScript(script);
        }
    }

    /**
     * Sends given <code>command</code> with command terminator specified by <code>setCommandTerminator</code>
     * method and waits for <code>expectedResponse</code>. Specified <code>timeout</code> is a <code>expectedResponse</code>
     * response timeout.
     *
     * @param command          command to send
     * @param expectedResponse expected response from remote side
     * @param timeout          in milliseconds
     * @return received response
     * @throws SshException
     */
    public synchronized String sendWait(String command, String expectedResponse, long timeout) throws SshException {
        return sendWait(command, expectedResponse, false, timeout);
    }

    /**
     * Sends given <code>command</code> with command terminator specified by <code>setCommandTerminator</code>
     * method and waits for <code>expectedResponse</code> using <code>regex</code> parameter. No response
     * timeout is set on the task.
     *
     * @param command          command to send
     * @param expectedResponse expected response from remote side
     * @param regex            is expected response treated as regular expression
     * @return received response
     * @throws SshException
     */
    public synchronized String sendWait(String command, String expectedResponse, boolean regex) throws SshException {
        return sendWait(command, expectedResponse, regex, -1);
    }

    /**
     * Sends given <code>command</code> with command terminator specified by <code>setCommandTerminator</code>
     * method and waits for <code>expectedResponse</code>. No response timeout is set on the task.
     *
     * @param command          command to send
     * @param expectedResponse expected response from remote side
     * @return received response
     * @throws SshException
     */
    public synchronized String sendWait(String command, String expectedResponse) throws SshException {
        return sendWait(command, expectedResponse, false);
    }

    /**
     * Sends given <code>command</code> and waits for <code>expectedResponse</code> without specified
     * timeout. It actually executes <code>sendWait</code> method.
     *
     * @param command          command to send
     * @param expectedResponse expected response from remote side
     * @return String received response
     * @throws SshException
     */
    public synchronized String send(String command, String expectedResponse) throws SshException {
        return sendWait(command, expectedResponse);
    }

    /**
     * Sends command to remote side and searches for a shell prompt recieved from the remote
     * side. If <code>timeout</code> is exceeded then throws an <code>SshTaskTimeoutException</code>.
     *
     * @param command command to send
     * @return received response
     * @throws SshException
     */
    public synchronized String send(String command, long timeout) throws SshException {
        // Waits for the current shell prompt with its regex flag, read at call time. A later
        // setShellPrompt affects only later sends.
        return sendWait(command, shellPrompt, promptRegex, timeout);
    }

    /**
     * Sends command to remote side and searches for a shell prompt recieved from the remote
     * side without specified timeout.
     *
     * @param command command to send
     * @return response received
     * @throws SshException
     */
    public synchronized String send(String command) throws SshException {
        // 0 means no timeout, because createTask ignores any value that is not positive.
        return send(command, 0);
    }


    /**
     * Interrupts the task being awaited on this session; the task is cancelled.
     * Can be called from another thread.
     */
    public void interrupt() {
        // Not synchronized on purpose: every waiting method holds the session lock, so a
        // synchronized interrupt could not run until the wait ended. The volatile field makes the
        // write visible to the polling thread.
        interrupted = true;
    }

    /**
     * A null startPrompt (as sendWait passes) gives a task with no start prompt. A null command
     * (as connect passes) gives a task that sends nothing and only waits for the prompt.
     */
    private SshTask createTask(String startPrompt, String command, String endPrompt, boolean isRegex, long timeout) {
        SshTask task = new SshTask(startPrompt, command, endPrompt);
        // The same regex flag covers both prompts. For connect, the start prompt and end prompt
        // are both the shell prompt.
        task.setStartPromptRegex(isRegex);
        task.setEndPromptRegex(isRegex);
        task.setRegexMatchLength(regexMatchLength);
        task.setTerminator(commandTerminator);
        task.setCharacterSet(characterSet);
        // Zero or a negative value leaves the task timeouts unset, which is why the send overloads
        // pass 0 or -1 to mean no timeout.
        if (timeout > 0) {
            task.setStartPromptTimeout(timeout);
            task.setEndPromptTimeout(timeout);
        }
        task.setDebug(ssh.getDebug());
        task.setDebugStream(ssh.getDebugStream());
        return task;
    }

    private void awaitTask(SshTask task) throws SshException {
            // Polls rather than blocks: the loop ends when the task completes, interrupt() sets
            // the flag, or the connection drops. A dropped connection with no error and no timeout
            // on the task falls through and returns normally.
            while (!task.isComplete() && !(interrupted || !ssh.isConnected())) {
                // The polling interval is how long each check of the task sleeps, so it is the
                // most extra delay after a task completes before the wait notices.
                Time.millis(pollingInterval).sleepSafe();
            }
            // The flag is cleared right after cancelling, so one interrupt() call only cancels the
            // task being awaited now and does not affect the next one.
            if (interrupted) {
                task.cancel();
                interrupted = false;
            }
            // An error is checked before a timeout, so a task that has both reports the
            // SshException and not the SshTaskTimeoutException.
            if (task.getError() != null)
                throw new SshException(task.getError());
            if (task.isTimedOut())
                throw new SshTaskTimeoutException(task);
    }

    private void disposeScript(SshScript script) {
        script.clear();
        ssh.removeSshListener(script);
    }

    private void printDebug(String message) {
        ssh.getDebugStream().println(message);
    }
}
