/*
 * Runs the commands of a parsed transfer script: each command object reaches one visitor method,
 * which resolves its text arguments and then works on the local file system, a child process, or
 * the current remote client. Resolving strips quotes, expands variables and unescapes. Connection
 * settings live in fields that option, prompt and assign commands fill. connect builds a fresh
 * client of one of three types from those fields, so a setting changed afterwards reaches the live
 * client only where a setter or command forwards it. The same object listens to the file helper
 * and to each client, and turns their events into log lines that appear only in verbose mode.
 */
package com.elrorio.ant;

import com.elrorio.FaultEvent;
import com.elrorio.NoticeEvent;
import com.elrorio.StatusEvent;

import com.elrorio.ftcl.command.DisconnectCommand;
import com.elrorio.ftcl.command.StatusCommand;
import com.elrorio.ftcl.command.UserCommand;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.serial.ProgressEvent;

import com.elrorio.util.PasswordField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Executes script commands against the configured client and logs the
 * events reported by the clients and by the local file operations.
 */
public class ScriptRunner implements CommandVisitor, com.elrorio.FileOperationListener,
		com.elrorio.inet.format.FtpListener, com.elrorio.inet.transfer.TransferListener {
	/**
	 * Holds a FtpClient, a TransferContext, an FtpContext or null. Every client command tests the
	 * runtime type with instanceof, so a new client type needs a branch in each of those methods.
	 */
	private Object client;
	private String host;
	private String user;
	private String password;
	private String localDir;
	/**
	 * -1 means no port was set: the factory methods then skip setPort and leave the client at its
	 * own default.
	 */
	private int port = -1;
	/**
	 * Kept in seconds; the factory methods multiply by 1000 when they hand it to a client, so the
	 * default 60 becomes 60000.
	 */
	private int timeoutSeconds = 60;
	/**
	 * Starts as System.out, which closeLog leaves open; any stream set through setLogPath or
	 * setLogStream is closed there instead.
	 */
	private PrintStream logStream = System.out;
	private boolean verbose = true;
	/**
	 * Changed only through setSandboxed, which refuses to enable it on some operating systems, so
	 * a true value here has passed that check.
	 */
	private boolean sandboxed = false;
	/**
	 * createClient reads the start of this value to choose the client type, and createSftpClient
	 * compares it with exact entries to choose the connection type.
	 */
	private String transferMode = strings[78];
	private boolean binaryMode = true;
	/**
	 * Starts equal to the entry that setConnectMode matches for passive mode; only setConnectMode
	 * acts on it, and getAction returns it.
	 */
	private String action = strings[42];
	private File localRoot = null;
	private String logPath;
	/**
	 * Script variables by name. Hashtable rejects null keys and values with NullPointerException,
	 * so storing a null name or value throws; the command methods wrap that throw in
	 * TaskException.
	 */
	private Hashtable variables = new Hashtable();
	/**
	 * The helper for local copy, move and delete. The constructor registers this object as its
	 * listener, so those operations produce log lines.
	 */
	private com.elrorio.FileOperations fileOps = new com.elrorio.FileOperations();
	/**
	 * Static, so the table is filled when the class loads, before any instance initializer reads
	 * entries 78 and 42 from it. Members use entries only by index, and one entry can serve as a
	 * message prefix, option name or mode name in several places.
	 */
	private static final String[] strings = { decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")),
			decrypt(charsOf("")), decrypt(charsOf("")), decrypt(charsOf("")) };

	public ScriptRunner() {
		// Registered once per instance. Without this call, copy, move and delete through fileOps
		// would still run but produce no events here.
		fileOps.addListener(this);
	}

	/**
	 * setVariable
	 * 
	 * @param symbol
	 *            String
	 * @param value
	 *            String
	 */
	public void setVariable(String symbol, String value) {
		// A later call with the same name replaces the earlier value. applyOption,
		// applyBooleanOption and applyIntOption all record their values through this method, so a
		// variable with an option's name always mirrors the last value applied to it.
		variables.put(symbol, value);
	}

	/**
	 * getVariable
	 * 
	 * @param symbol
	 *            String
	 * @return String
	 */
	public String getVariable(String symbol) {
		// Returns null for a name that was never set. expandVariables then appends that null, and
		// StringBuffer writes it as the four letters "null".
		return (String) variables.get(symbol);
	}

	/**
	 * resolve
	 * 
	 * @param text
	 *            String
	 * @return String
	 */
	private String resolve(String text) {
		// Quotes come off before expansion, so variable markers inside a quoted argument are still
		// expanded, and the unescape pass at the end of expansion runs on the unquoted text.
		text = stripQuotes(text);
		return expandVariables(text);
	}

	/**
	 * stripQuotes
	 * 
	 * @param text
	 *            String
	 * @return String
	 */
	public static String stripQuotes(String text) {
		// A null argument comes back as null. expandVariables also returns null for null, so
		// resolve passes a missing argument through unchanged.
		String stripped = null;

		if (text != null) {
			// The checks need the same delimiter at both ends, in either of two delimiter styles;
			// text that matches neither style is returned unchanged.
			if (text.startsWith("")&&text.endsWith("") || text.startsWith("")&&text.endsWith("")) {
				// Drops only the first and last characters: a matching value of length 5 becomes
				// substring(1, 4), its three inner characters. A matching value of length 2 or
				// less becomes the empty string.
				if (text.length() > 2)
					stripped = text.substring(1, text.length() - 1);
				else
					stripped = "";
			} else
				stripped = text;
		}
		return stripped;
	}

	/**
	 * createFtpClient
	 */
	public void createFtpClient() {
		// Builds an FtpClient from the current fields. The client keeps copies of these settings,
		// so later changes to host, user, password, port, timeout or binary mode take effect only
		// when connect builds the next client.
		com.elrorio.inet.format.FtpClient ftpClient = new com.elrorio.inet.format.FtpClient();

		// Registered before any connect, so events from the very first operation reach the
		// handlers below.
		ftpClient.addListener(this);
		ftpClient.setHost(host);
		ftpClient.setUser(user);
		ftpClient.setPassword(password);
		if (port != -1)
			ftpClient.setPort(port);

		// Seconds become milliseconds here; a timeout of 30 reaches the client as 30000.
		ftpClient.setTimeout(timeoutSeconds * 1000);
		ftpClient.setVerbose(verbose);
		ftpClient.setLogStream(logStream);
		if (localRoot != null)
			ftpClient.setLocalDir(localRoot);

		ftpClient.setBinaryMode(binaryMode);
		// The reference is stored last, so the other setters that forward to a live client see a
		// fully configured one. Nothing here disconnects a previous client.
		client = ftpClient;
	}

	/**
	 * createSftpClient
	 */
	public void createSftpClient() {
		com.elrorio.inet.ftp2.FtpContext sftpClient = new com.elrorio.inet.ftp2.FtpContext();

		// The connection type comes from exact equality with four entries, two of which share
		// DEFAULT_CONNECTION_TYPE. Any other mode text leaves the type that FtpContext has after
		// construction.
		if (transferMode.equals(strings[35]) || transferMode.equals(strings[32]))
			sftpClient.setConnectionType(com.elrorio.inet.ftp2.FtpContext.DEFAULT_CONNECTION_TYPE);
		else if (transferMode.equals(strings[33]))
			sftpClient.setConnectionType(com.elrorio.inet.ftp2.FtpContext.ALTERNATE_CONNECTION_TYPE);
		else if (transferMode.equals(strings[34]))
			sftpClient.setConnectionType(com.elrorio.inet.ftp2.FtpContext.OTHER_CONNECTION_TYPE);

		sftpClient.addListener(this);
		sftpClient.setHost(host);
		sftpClient.setUser(user);
		sftpClient.setPassword(password);
		if (port != -1)
			sftpClient.setPort(port);

		sftpClient.setTimeout(timeoutSeconds * 1000);
		sftpClient.setVerbose(verbose);
		sftpClient.setLogStream(logStream);
		if (localRoot != null)
			sftpClient.setLocalDir(localRoot);

		sftpClient.setBinaryMode(binaryMode);
		client = sftpClient;
	}

	/**
	 * createHttpClient
	 */
	public void createHttpClient() {
		// This factory reads localDir, the string that setLocalDir checked for existence. The
		// other factories ignore it. Host, user, password and port go into the settings object,
		// not the client. binaryMode is not passed to this client.
		com.elrorio.inet.keys.SftpConnectionSettings connectionSettings = new com.elrorio.inet.keys.SftpConnectionSettings(
				host, user, password);
		if (localDir != null)
			connectionSettings.setLocalDir(new File(localDir));

		if (port != -1)
			connectionSettings.setPort(port);

		com.elrorio.inet.session.TransferContext httpClient = new com.elrorio.inet.session.TransferContext(
				connectionSettings);
		httpClient.addListener(this);
		httpClient.setTimeout(timeoutSeconds * 1000);
		httpClient.setVerbose(verbose);
		httpClient.setLogStream(logStream);
		// localRoot is set on the client too, so a TransferContext can receive both a local
		// directory from the settings and a local root.
		if (localRoot != null)
			httpClient.setLocalDir(localRoot);

		client = httpClient;
	}

	/**
	 * createClient
	 */
	public void createClient() {
		// Cleared first: if a factory's constructor throws, client stays null instead of keeping
		// the previous instance.
		client = null;
		// Prefix tests run in this order and the first match wins. Entry 48 selects
		// TransferContext, entry 35 selects FtpContext, and any other mode, including an unknown
		// one, falls through to FtpClient.
		if (transferMode.startsWith(strings[48])) {
			createHttpClient();

			return;
		} else if (transferMode.startsWith(strings[35])) {
			createSftpClient();

			return;
		}
		createFtpClient();
	}

	/**
	 * handlePassThrough
	 * 
	 * @param command
	 *            PassThroughCommand
	 * @param value
	 *            Object
	 * @return Object
	 */
	public Object handlePassThrough(PassThroughCommand command, Object value) {
		// The command is accepted and ignored; null matches what every visitor method here
		// returns.
		return null;
	}

	/**
	 * handleBlank
	 * 
	 * @param command
	 *            BlankCommand
	 * @param value
	 *            Object
	 * @return Object
	 */
	public Object handleBlank(BlankCommand command, Object value) {
		// Blank commands cause no action.
		return null;
	}

	/**
	 * handleVoid
	 * 
	 * @param command
	 *            VoidCommand
	 * @param value
	 *            Object
	 * @return Object
	 */
	public Object handleVoid(VoidCommand command, Object value) {
		// Void commands cause no action.
		return null;
	}

	/**
	 * runProcess
	 * 
	 * @param command
	 *            ExecCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object runProcess(ExecCommand command, Object value) throws TaskException {
		// The lower-cased property value picks the prefix rule below. System.getProperty and this
		// call sit outside the try, so their exceptions reach the caller without TaskException
		// wrapping.
		String os = System.getProperty(strings[25]).toLowerCase();
		String cmd = resolve(command.getCommand());

		// On operating systems whose name starts with entry 26, the command gets entry 22 in
		// front. A command that already starts with entry 24 is left as written, so it is not
		// prefixed twice.
		if (os.startsWith(strings[26]) && !cmd.startsWith(strings[24]))
			cmd = strings[22] + cmd;

		Runtime runtime = Runtime.getRuntime();
		BufferedReader stdOutput;
		BufferedReader errOutput;
		int exitCode = -1;

		try {
			// Runtime.exec(String) splits the command at whitespace, so a single argument that
			// contains spaces arrives as several arguments.
			Process process = runtime.exec(cmd);
			// The method waits for the process to end before it reads any output, so lines are
			// logged only after the process has finished.
			process.waitFor();

			stdOutput = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			errOutput = new BufferedReader(new InputStreamReader(process
					.getErrorStream()));

			// All standard output is logged first and standard error after it, so the order in
			// which the process wrote lines to the two streams is lost.
			String line = stdOutput.readLine();

			while (line != null) {
				logLine(line);
				line = stdOutput.readLine();
			}

			line = errOutput.readLine();
			while (line != null) {
				logLine(line);
				line = errOutput.readLine();
			}

			exitCode = process.exitValue();
		} catch (Exception ex) {
			// Any failure, including an interrupted wait, becomes TaskException. The message uses
			// the command text as written in the script, not the resolved and prefixed one.
			throw new TaskException(strings[23] + command.getCommand() + strings[27]
					+ ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * copyFile
	 * 
	 * @param command
	 *            CopyFileCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object copyFile(CopyFileCommand command, Object value) throws TaskException {
		// Both paths resolve against the process working directory; localRoot plays no part in
		// local copy or move.
		File src = new File(resolve(command.getSource()));
		File dest = new File(resolve(command.getTarget()));

		try {
			// fileOps reports its progress to the listener registered in the constructor, so a
			// successful copy can log lines before this method returns.
			fileOps.copy(src, dest);
		} catch (Exception ex) {
			// The message names only the source path, followed by the separator entry 9 and the
			// cause's message; entry 9 serves as that separator in most error messages here.
			throw new TaskException(strings[15] + src + strings[9]
					+ ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * moveFile
	 * 
	 * @param command
	 *            MoveFileCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object moveFile(MoveFileCommand command, Object value) throws TaskException {
		File src = new File(resolve(command.getSource()));
		File dest = new File(resolve(command.getTarget()));

		try {
			// Same path handling as copyFile; only the helper call and the message prefix differ.
			fileOps.move(src, dest);
		} catch (Exception ex) {
			throw new TaskException(strings[72] + src + strings[9]
					+ ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * setHostName
	 * 
	 * @param command
	 *            HostNameCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object setHostName(HostNameCommand command, Object value) throws TaskException {
		// The name is resolved before the try, so a failure inside resolve reaches the caller
		// unwrapped.
		String hostName = resolve(command.getHostName());

		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).applyHostName(hostName);

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				// For a TransferContext the host name is not applied; only a fixed line is logged,
				// and only when verbose.
				logLine(strings[81]);

				return null;
			}

			// With no client, or one of another type, the command does nothing and returns null.
			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).applyHostName(hostName);
		} catch (Exception ex) {
			throw new TaskException(strings[80] + hostName + strings[9]
					+ ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * printLine
	 * 
	 * @param command
	 *            PrintCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object printLine(PrintCommand command, Object value) throws TaskException {
		try {
			// The text goes through logLine, so a print command produces no output when verbose is
			// off.
			logLine(resolve(command.getText()));
		} catch (Exception ex) {
			throw new TaskException(ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * storeVariable
	 * 
	 * @param command
	 *            StoreVariableCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object storeVariable(StoreVariableCommand command, Object value)
			throws TaskException {
		try {
			// Name and value are stored as written. They pass neither through resolve nor through
			// applyOption, so storing a connection option's name here changes no setting.
			setVariable(command.getName(), command.getValue());
		} catch (Exception ex) {
			throw new TaskException(ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * storeValue
	 * 
	 * @param command
	 *            StoreValueCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object storeValue(StoreValueCommand command, Object value)
			throws TaskException {
		try {
			// Same behavior as storeVariable; the two command types are handled identically.
			setVariable(command.getName(), command.getValue());
		} catch (Exception ex) {
			throw new TaskException(ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * promptInput
	 * 
	 * @param command
	 *            PromptInputCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object promptInput(PromptInputCommand command, Object value)
			throws TaskException {
		try {
			// The option name is used as written; only the prompt text is resolved.
			String option = command.getOption();
			String prompt = resolve(command.getPrompt());
			BufferedReader in = new BufferedReader(new InputStreamReader(
					System.in));
			// The prompt goes to System.out whatever logStream or verbose are set to.
			System.out.print(prompt);
			// readLine returns null at end of input. A null value in a named-option branch is
			// stored as the setting, while the fallback branch of applyOption throws
			// NullPointerException, which becomes TaskException here.
			applyOption(option, in.readLine());
		} catch (Exception ex) {
			throw new TaskException(ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * promptPassword
	 * 
	 * @param command
	 *            PromptPasswordCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object promptPassword(PromptPasswordCommand command, Object value)
			throws TaskException {
		try {
			String option = command.getOption();
			String prompt = resolve(command.getPrompt());
			// The password is read from System.in with the prompt handed to PasswordField, then
			// applied like any other option value.
			PasswordField pf = new PasswordField();
			applyOption(option, String.valueOf(pf.getPassword(System.in, prompt)));
		} catch (Exception ex) {
			throw new TaskException(ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * assignVariable
	 * 
	 * @param command
	 *            AssignCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object assignVariable(AssignCommand command, Object value)
			throws TaskException {
		try {
			// Unlike storeVariable, the value is resolved and runs through applyOption, so
			// assigning a connection option's name changes that setting.
			applyOption(command.getOption(), resolve(command.getValue()));
		} catch (Exception ex) {
			throw new TaskException(ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * applyOption
	 */
	private void applyOption(String option, String value) throws TaskException {
		// Compares the option name with fixed entries in order, so option must not be null. Each
		// named branch calls one setter; setLogPath, setLocalDir and setSandboxed can throw
		// TaskException before the value is recorded.
		if (option.equals(strings[53]))
			setHost(value);
		else if (option.equals(strings[54]))
			setUser(value);
		else if (option.equals(strings[51]))
			setPassword(value);
		else if (option.equals(strings[49]))
			setLogPath(value);
		else if (option.equals(strings[47]))
			setLocalDir(value);
		else if (option.equals(strings[55]))
			applyLineEnding(value);
		else if (option.equals(strings[50])) {
			// Setting the transfer mode also recomputes sandboxed: it is enabled when the mode
			// starts with entry 35 or 48, the same prefixes createClient uses for the two
			// non-FtpClient types. Enabling it can throw on some operating systems.
			setTransferMode(value);
			if (value.startsWith(strings[35])
					|| value.startsWith(strings[48]))
				setSandboxed(true);
			else
				setSandboxed(false);
		} else {
			try {
				// Any option not named above gets a numeric try; parse failures, including
				// overflow beyond the int range, are ignored, and the value is then kept as text.
				int intValue = Integer.parseInt(value);
				applyIntOption(option, intValue);
			} catch (Exception ex) {
			}

			// Only exact matches of the two entries count as boolean words. Boolean.valueOf then
			// yields true only for the text "true", ignoring case.
			if (value.equals(strings[56]) || value.equals(strings[52])) {
				boolean booleanValue = Boolean.valueOf(value).booleanValue();
				applyBooleanOption(option, booleanValue);
			}
		}

		// Runs on every path that does not throw, so the variable ends up holding the raw text.
		// Applying "30" stores "30" in applyIntOption and then again here.
		setVariable(option, value);
	}

	/**
	 * applyBooleanOption
	 */
	private void applyBooleanOption(String option, boolean value)
			throws TaskException {
		// Entry 89 toggles sandboxing and also switches the transfer mode to entry 48, even when
		// the value is false.
		if (option.equals(strings[89])) {
			setSandboxed(value);
			setTransferMode(strings[48]);
		} else if (option.equals(strings[88]))
			setVerbose(value);
		else if (option.equals(strings[90]))
			setBinaryMode(value);

		// Records "true" or "false" under the option's name, so later expansion of that variable
		// sees the canonical word rather than the text the script used.
		setVariable(option, new Boolean(value).toString());
	}

	/**
	 * applyIntOption
	 */
	public void applyIntOption(String option, int value) {
		// The port branch records the value and returns early; the other branches reach the same
		// record call at the end, so each path stores the number once.
		if (option.equals(strings[7])) {
			setPort(value);
			setVariable(option, Integer.toString(value));

			return;
		} else if (option.equals(strings[6]))
			setTimeout(value);

		setVariable(option, Integer.toString(value));
	}

	/**
	 * setOption
	 * 
	 * @param command
	 *            SetOptionCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object setOption(SetOptionCommand command, Object value)
			throws TaskException {
		// The option name is used as written; only the value is resolved.
		String option = command.getOption();
		String stringValue = resolve(command.getValue());
		try {
			// Tests run boolean first, then integer, then text, so a value of "true" never reaches
			// the named string options in applyOption.
			if (isBooleanString(stringValue)) {
				boolean booleanValue = Boolean.valueOf(stringValue)
						.booleanValue();

				applyBooleanOption(option, booleanValue);

				return null;
			}

			// A numeric value goes straight to applyIntOption. For example "21" under the host
			// option's name only records a variable and leaves host unchanged.
			if (isInteger(stringValue)) {
				int intValue = Integer.parseInt(stringValue);

				applyIntOption(option, intValue);

				return null;
			}
			// Only values that are neither boolean words nor ints reach the named options and the
			// transfer-mode logic.
			applyOption(option, stringValue);
		} catch (Exception ex) {
			throw new TaskException(ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * isInteger
	 * 
	 * @param value
	 *            String
	 * @return boolean
	 */
	private boolean isInteger(String value) {
		// Follows Integer.parseInt: a leading sign is allowed, and spaces, decimals, null and
		// out-of-range numbers such as "2147483648" give false.
		boolean result = true;

		try {
			Integer.parseInt(value);
		} catch (Exception ex) {
			result = false;
		}

		return result;
	}

	/**
	 * isBooleanString
	 * 
	 * @param value
	 *            String
	 * @return boolean
	 */
	private boolean isBooleanString(String value) {
		// A case-sensitive exact match; null, and boolean words spelled differently, give false.
		if ((value != null)
				&& (value.equals(strings[56]) || value.equals(strings[52])))
			return true;

		return false;
	}

	/**
	 * applyUser
	 * 
	 * @param command
	 *            UserCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object applyUser(UserCommand command, Object value) throws TaskException {
		// Resolved before the try; the error message repeats the user name between entries 79 and
		// 9.
		String userName = resolve(command.getUserName());

		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).applyUser(userName);

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).applyUser(userName);

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).applyUser(userName);
		} catch (Exception ex) {
			throw new TaskException(strings[79] + userName + strings[9]
					+ ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * changeLocalRoot
	 * 
	 * @param command
	 *            LocalRootCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object changeLocalRoot(LocalRootCommand command,
			Object value) throws TaskException {
		// localRoot changes before the client is tested, so the new root holds for local commands
		// and for the next connect even when no client exists.
		localRoot = new File(resolve(command.getPath()));
		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).setLocalDir(localRoot);

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).setLocalDir(localRoot);

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).setLocalDir(localRoot);
		} catch (Exception ex) {
			throw new TaskException(ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * connect
	 * 
	 * @param command
	 *            ConnectCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object connect(ConnectCommand command, Object value) throws TaskException {
		// Every connect builds a new client from the current fields, so settings made since the
		// last connect take effect here.
		createClient();
		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).connect();

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).connect();

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).connect();
		} catch (Exception ex) {
			// The stack trace goes to standard error before wrapping, so a connect failure appears
			// there even when logging is not verbose.
			ex.printStackTrace();
			throw new TaskException(strings[31] + ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * disconnect
	 * 
	 * @param command
	 *            DisconnectCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object disconnect(DisconnectCommand command, Object value)
			throws TaskException {
		try {
			// The client reference is kept after disconnecting; a following client command reaches
			// the disconnected instance until connect replaces it.
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).disconnect();

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).disconnect();

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).disconnect();
		} catch (Exception ex) {
			throw new TaskException(strings[84] + ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * setWorkingDir
	 * 
	 * @param command
	 *            WorkingDirCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object setWorkingDir(WorkingDirCommand command, Object value)
			throws TaskException {
		// The directory is passed as resolved text; with no client nothing happens and no error is
		// raised.
		String directory = resolve(command.getDirectory());
		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).setWorkingDir(directory);

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).setWorkingDir(directory);

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).setWorkingDir(directory);
		} catch (Exception ex) {
			throw new TaskException(strings[59] + directory + strings[9]
					+ ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * setOptionFlag
	 * 
	 * @param command
	 *            OptionFlagCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object setOptionFlag(OptionFlagCommand command, Object value)
			throws TaskException {
		String option = resolve(command.getOption());
		try {
			// The flag is always set to true; this command cannot clear an option on the client.
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).setOptionFlag(option, true);

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).setOptionFlag(option, true);

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext) {
				((com.elrorio.inet.ftp2.FtpContext) client).setOptionFlag(option, true);
			}
		} catch (Exception ex) {
			throw new TaskException(strings[83] + option + strings[9]
					+ ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * deleteLocalFile
	 * 
	 * @param command
	 *            DeleteLocalFileCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object deleteLocalFile(DeleteLocalFileCommand command, Object value)
			throws TaskException {
		File file = null;
		// The lookup order is localRoot/name if it exists, then name against the working directory
		// if it exists, then a pattern delete. With root "/data" and "a.txt", "/data/a.txt" is
		// tried first.
		String filename = resolve(command.getFileName());

		try {
			if (localRoot != null) {
				file = new File(localRoot, filename);
				if (file.exists()) {
					fileOps.delete(file);
					return null;
				}

				file = new File(filename);
				if (file.exists()) {
					fileOps.delete(file);

					return null;
				}
				// When neither exact path exists, the name goes to deleteMatching with localRoot
				// as the base directory.
				fileOps.deleteMatching(localRoot, filename);
			} else {
				file = new File(filename);
				if (file.exists()) {
					fileOps.delete(file);

					return null;
				}
				// Without a local root the base passed is null, and deleteMatching decides what
				// that base means.
				fileOps.deleteMatching(null, filename);
			}
		} catch (Exception ex) {
			// The message shows the last path tried, so it names the working-directory path even
			// when the matching delete failed.
			throw new TaskException(strings[38]
					+ file.getAbsolutePath() + strings[9] + ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * deleteLocalPath
	 * 
	 * @param command
	 *            DeleteLocalPathCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object deleteLocalPath(DeleteLocalPathCommand command, Object value)
			throws TaskException {
		File file = null;
		String path = resolve(command.getPath());

		try {
			if (localRoot != null) {
				// Same first two steps as deleteLocalFile, but there is no pattern fallback: the
				// second path is deleted whether it exists or not.
				file = new File(localRoot, path);
				if (file.exists()) {
					fileOps.delete(file);

					return null;
				}

				file = new File(path);
				fileOps.delete(file);
			} else {
				file = new File(path);
				fileOps.delete(file);
			}
		} catch (IOException ex) {
			// Only IOException is wrapped; other exceptions from fileOps reach the caller
			// unchanged.
			throw new TaskException(strings[37]
					+ file + strings[9] + ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * setRemoteName
	 * 
	 * @param command
	 *            RemoteNameCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object setRemoteName(RemoteNameCommand command, Object value)
			throws TaskException {
		// The name is handed on as resolved text; the client decides what a remote name means.
		String filename = resolve(command.getFileName());
		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).setRemoteName(filename);

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).setRemoteName(filename);

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).setRemoteName(filename);
		} catch (Exception ex) {
			throw new TaskException(strings[58] + filename
					+ strings[9] + ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * setProxy
	 * 
	 * @param command
	 *            ProxyCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object setProxy(ProxyCommand command, Object value) throws TaskException {
		// The address is passed unchanged as resolved text; the message on failure repeats it.
		String address = resolve(command.getAddress());
		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).setProxy(address);

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).setProxy(address);

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).setProxy(address);
		} catch (Exception ex) {
			throw new TaskException(strings[36] + address
					+ strings[9] + ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * makeDir
	 * 
	 * @param command
	 *            MakeDirCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object makeDir(MakeDirCommand command, Object value) throws TaskException {
		// The failure message carries only entry 86 and the cause, not the directory name.
		String directory = resolve(command.getDirectory());
		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).makeDir(directory);

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).makeDir(directory);

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).makeDir(directory);
		} catch (Exception ex) {
			throw new TaskException(strings[86] + ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * putFile
	 * 
	 * @param command
	 *            PutFileCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object putFile(PutFileCommand command, Object value)
			throws TaskException {
		// Each client branch picks the local file the same way: localRoot/name if it exists,
		// otherwise the name as given, which resolves against the process working directory.
		String localFilename = resolve(command.getLocalFile());
		String remoteFilename = resolve(command.getRemoteFile());
		File file = null;

		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				com.elrorio.inet.format.FtpClient ftp = (com.elrorio.inet.format.FtpClient) client;

				// With root "/data" and "a.txt", "/data/a.txt" is sent if present, else "a.txt".
				if (localRoot != null) {
					file = new File(localRoot, localFilename);
					if (!file.exists())
						file = new File(localFilename);
				} else
					file = new File(localFilename);

				// A null, empty or all-space remote name selects the overload without a target
				// name, and the client decides the remote name.
				if (remoteFilename == null
						|| remoteFilename.trim().length() == 0){
					ftp.putFile(file, true);
					return null;
				}
				ftp.putFile(file, remoteFilename, true);
			} else if (client instanceof com.elrorio.inet.session.TransferContext) {
				com.elrorio.inet.session.TransferContext http = (com.elrorio.inet.session.TransferContext) client;

				if (localRoot != null) {
					file = new File(localRoot, localFilename);
					if (!file.exists())
						file = new File(localFilename);
				} else
					file = new File(localFilename);

				if (remoteFilename == null
						|| remoteFilename.trim().length() == 0){
					http.putFile(file, true);
					
					return null;
				}
				http.putFile(file, remoteFilename, true);
			} else if (client instanceof com.elrorio.inet.ftp2.FtpContext) {
				com.elrorio.inet.ftp2.FtpContext sftp = (com.elrorio.inet.ftp2.FtpContext) client;

				if (localRoot != null) {
					file = new File(localRoot, localFilename);
					if (!file.exists())
						file = new File(localFilename);
				} else
					file = new File(localFilename);

				if (remoteFilename == null
						|| remoteFilename.trim().length() == 0){
					sftp.putFile(file, true);
					
					return null;
				}
				sftp.putFile(file, remoteFilename, true);
			} else
				throw new TaskException(strings[13]);
		} catch (Exception ex) {
			// The catch also receives the TaskException raised for a missing client, so that
			// message arrives wrapped a second time behind entry 14 and the local name.
			throw new TaskException(strings[14] + localFilename
					+ strings[9] + ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * getFile
	 * 
	 * @param command
	 *            GetFileCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object getFile(GetFileCommand command, Object value)
			throws TaskException {
		// The File is built from the remote name, with the same localRoot lookup as putFile, and a
		// blank local name selects the one-argument overload.
		String remoteFilename = resolve(command.getRemoteFile());
		String localFilename = resolve(command.getLocalFile());
		File file = null;

		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				com.elrorio.inet.format.FtpClient ftp = (com.elrorio.inet.format.FtpClient) client;

				if (localRoot != null) {
					file = new File(localRoot, remoteFilename);
					if (!file.exists())
						file = new File(remoteFilename);
				} else
					file = new File(remoteFilename);

				if (localFilename == null
						|| localFilename.trim().length() == 0){
					ftp.getFile(file);
					
					return null;
				}
				ftp.getFile(file, localFilename);
			} else if (client instanceof com.elrorio.inet.session.TransferContext) {
				com.elrorio.inet.session.TransferContext http = (com.elrorio.inet.session.TransferContext) client;

				if (localRoot != null) {
					file = new File(localRoot, remoteFilename);
					if (!file.exists())
						file = new File(remoteFilename);
				} else
					file = new File(remoteFilename);

				if (localFilename == null
						|| localFilename.trim().length() == 0)	{
					http.getFile(file);
					
					return null;
				}
				http.getFile(file, localFilename);
			} else if (client instanceof com.elrorio.inet.ftp2.FtpContext) {
				com.elrorio.inet.ftp2.FtpContext sftp = (com.elrorio.inet.ftp2.FtpContext) client;

				if (localRoot != null) {
					file = new File(localRoot, remoteFilename);
					if (!file.exists())
						file = new File(remoteFilename);
				} else
					file = new File(remoteFilename);

				if (localFilename == null
						|| localFilename.trim().length() == 0)	{
					sftp.getFile(file);
					
					return null;
				}
				sftp.getFile(file, localFilename);
			} else
				throw new TaskException(strings[77]);
		} catch (Exception ex) {
			// The message prefers the absolute path of the File that was built, and falls back to
			// the remote name when the failure came before any File existed.
			throw new TaskException(strings[76]
					+ (file != null ? file.getAbsolutePath() : remoteFilename)
					+ strings[9] + ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * deleteRemote
	 * 
	 * @param command
	 *            DeleteRemoteCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object deleteRemote(DeleteRemoteCommand command, Object value)
			throws TaskException {
		// The remote name becomes a File through the same localRoot lookup as putFile, and each
		// branch then hands that File to the client call coded for its type.
		String filename = resolve(command.getFileName());
		File file = null;
		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				com.elrorio.inet.format.FtpClient ftp = (com.elrorio.inet.format.FtpClient) client;

				if (localRoot != null) {
					file = new File(localRoot, filename);
					if (!file.exists())
						file = new File(filename);
				} else
					file = new File(filename);
				ftp.getFile(file);
			} else if (client instanceof com.elrorio.inet.session.TransferContext) {
				com.elrorio.inet.session.TransferContext http = (com.elrorio.inet.session.TransferContext) client;

				if (localRoot != null) {
					file = new File(localRoot, filename);
					if (!file.exists())
						file = new File(filename);
				} else
					file = new File(filename);
				http.deleteRemote(file);
			} else if (client instanceof com.elrorio.inet.ftp2.FtpContext) {
				com.elrorio.inet.ftp2.FtpContext sftp = (com.elrorio.inet.ftp2.FtpContext) client;

				if (localRoot != null) {
					file = new File(localRoot, filename);
					if (!file.exists())
						file = new File(filename);
				} else
					file = new File(filename);
				sftp.deleteRemote(file);
			} else
				throw new TaskException(strings[10]);
		} catch (Exception ex) {
			throw new TaskException(strings[11]
					+ (file != null ? file.getAbsolutePath() : filename)
					+ strings[9] + ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * removeRemoteFile
	 * 
	 * @param command
	 *            RemoveRemoteFileCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object removeRemoteFile(RemoveRemoteFileCommand command, Object value)
			throws TaskException {
		// Unlike deleteRemote, the name goes to the client as resolved text, with no local path
		// lookup.
		String filename = resolve(command.getFileName());
		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).removeRemoteFile(filename);

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).removeRemoteFile(filename);

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext) {
				((com.elrorio.inet.ftp2.FtpContext) client).removeRemoteFile(filename);

				return null;
			}

			// Raised inside the try, so the caller sees it wrapped behind entry 20.
			throw new TaskException(strings[21]);
		} catch (Exception ex) {
			throw new TaskException(strings[20] + ex.getMessage(), ex);
		}
	}

	/**
	 * setConnectMode
	 * 
	 * @param command
	 *            ConnectModeCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object setConnectMode(ConnectModeCommand command, Object value)
			throws TaskException {
		// The mode is stored before the null test, so it is kept even with no client; a later
		// connect does not read this field.
		action = resolve(command.getMode());
		try {
			if (client == null)
				return null;

			if (client instanceof com.elrorio.inet.format.FtpClient) {
				// Entry 40 selects active mode and entry 42 passive mode; any other text changes
				// nothing on the client.
				if (action.equals(strings[40])) {
					((com.elrorio.inet.format.FtpClient) client).setActiveMode();
					
					return null;
				}

				if (!action.equals(strings[42]))
					return null;
				((com.elrorio.inet.format.FtpClient) client).setPassiveMode();
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				if (action.equals(strings[40])) {
					((com.elrorio.inet.session.TransferContext) client).setActiveMode();
					
					return null;
				}

				if (!action.equals(strings[42]))
					return null;
				((com.elrorio.inet.session.TransferContext) client).setPassiveMode();
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext) {
				if (action.equals(strings[40])) {
					((com.elrorio.inet.ftp2.FtpContext) client).setActiveMode();
					
					return null;
				}

				// The FtpContext branch tests the same two entries as the branches above.
				if (action.equals(strings[42]))
					((com.elrorio.inet.ftp2.FtpContext) client).setPassiveMode();
			}

		} catch (Exception ex) {
			throw new TaskException(strings[41] + ex.getMessage(),
					ex);
		}

		return null;
	}

	/**
	 * renameLocalFile
	 * 
	 * @param command
	 *            RenameCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object renameLocalFile(RenameCommand command, Object value)
			throws TaskException {
		// With a local root, both names resolve under it when the old file exists there. Otherwise
		// both names are used as given.
		File file = null;
		String newName = null;
		String oldName = resolve(command.getOldName());
		String name = resolve(command.getNewName());
		boolean result = false;

		try {
			if (localRoot != null) {
				file = new File(localRoot, oldName);
				File newFile = new File(localRoot, name);

				// For example, root "/data", old "a", new "b": "/data/a" becomes "/data/b" if
				// present, else "a" becomes "b" in the working directory.
				if (file.exists()) {
					result = file.renameTo(newFile);
				} else {
					file = new File(oldName);
					newName = name;
					newFile = new File(newName);
					result = file.renameTo(new File(name));
				}
			} else {
				file = new File(oldName);
				result = file.renameTo(new File(name));
			}
		} catch (Exception ex) {
			throw new TaskException(strings[61]
					+ file.getAbsolutePath() + strings[9] + ex.getMessage(), ex);
		}

		// File.renameTo reports failure by returning false, not by throwing, so the result must be
		// tested here.
		if (!result)
			throw new TaskException(strings[60] + oldName
					+ strings[62] + name);

		return null;
	}

	/**
	 * changeRemoteMode
	 * 
	 * @param command
	 *            ChangeModeCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object changeRemoteMode(ChangeModeCommand command, Object value)
			throws TaskException {
		// Mode and name are passed to the client as resolved text; the message repeats only the
		// mode.
		String mode = resolve(command.getMode());
		String filename = resolve(command.getFileName());
		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).changeRemoteMode(mode, filename);

				return null;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).changeRemoteMode(mode, filename);

				return null;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).changeRemoteMode(mode, filename);
		} catch (Exception ex) {
			throw new TaskException(strings[75] + mode
					+ strings[9] + ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * printStatus
	 * 
	 * @param command
	 *            StatusCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object printStatus(StatusCommand command, Object value)
			throws TaskException {
		// A null name selects the no-argument status call on TransferContext and FtpContext; the
		// FtpClient branch calls the same one-argument method in both cases.
		String filename = resolve(command.getFileName());
		String status = null;

		try {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				if (filename != null)
					status = ((com.elrorio.inet.format.FtpClient) client).getStatus(filename);
				else
					status = ((com.elrorio.inet.format.FtpClient) client).getStatus(filename);
			} else if (client instanceof com.elrorio.inet.session.TransferContext) {
				if (filename != null)
					status = ((com.elrorio.inet.session.TransferContext) client).getStatus(filename);
				else
					status = ((com.elrorio.inet.session.TransferContext) client).getStatus();
			} else if (client instanceof com.elrorio.inet.ftp2.FtpContext) {
				if (filename != null)
					status = ((com.elrorio.inet.ftp2.FtpContext) client).getStatus(filename);
				else
					status = ((com.elrorio.inet.ftp2.FtpContext) client).getStatus();
			}
		} catch (Exception ex) {
			throw new TaskException(strings[73] + ex.getMessage(), ex);
		}

		// If no client matched, status is still null and PrintStream.println writes "null" (only
		// in verbose mode).
		logLine(status);

		return null;
	}

	/**
	 * pauseFor
	 * 
	 * @param command
	 *            PauseCommand
	 * @param value
	 *            Object
	 * @throws TaskException
	 * @return Object
	 */
	public Object pauseFor(PauseCommand command, Object value)
			throws TaskException {
		// The seconds come from the command as an int; no variable expansion applies.
		int seconds = command.getSeconds();

		try {
			// Seconds times 1000 must fit an int and be non-negative. A negative result makes
			// Thread.sleep throw IllegalArgumentException, which is not caught here. An interrupt
			// ends the pause early and is ignored.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException ex) {
		}

		return null;
	}

	/**
	 * isVerbose
	 * 
	 * @return boolean
	 */
	public boolean isVerbose() {
		return verbose;
	}

	/**
	 * getHost
	 * 
	 * @return String
	 */
	public String getHost() {
		return host;
	}

	/**
	 * getLocalRoot
	 * 
	 * @return File
	 */
	public File getLocalRoot() {
		return localRoot;
	}

	/**
	 * getLogPath
	 * 
	 * @return String
	 */
	public String getLogPath() {
		return logPath;
	}

	/**
	 * getAction
	 * 
	 * @return String
	 */
	public String getAction() {
		return action;
	}

	/**
	 * isBinaryMode
	 * 
	 * @return boolean
	 */
	public boolean isBinaryMode() {
		return binaryMode;
	}

	/**
	 * getPassword
	 * 
	 * @return String
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * getPort
	 * 
	 * @return int
	 */
	public int getPort() {
		return port;
	}

	/**
	 * isSandboxed
	 * 
	 * @return boolean
	 */
	public boolean isSandboxed() {
		return sandboxed;
	}

	/**
	 * getUser
	 * 
	 * @return String
	 */
	public String getUser() {
		return user;
	}

	/**
	 * getTransferMode
	 * 
	 * @return String
	 */
	public String getTransferMode() {
		return transferMode;
	}

	/**
	 * setVerbose
	 * 
	 * @param newVerbose
	 *            boolean
	 */
	public void setVerbose(boolean newVerbose) {
		// Unlike most setters, this one forwards the new value to a live client at once.
		verbose = newVerbose;
		if (client != null)
			try {
				if (client instanceof com.elrorio.inet.format.FtpClient) {
					((com.elrorio.inet.format.FtpClient) client).setVerbose(verbose);

					return;
				}

				if (client instanceof com.elrorio.inet.session.TransferContext) {
					((com.elrorio.inet.session.TransferContext) client).setVerbose(verbose);

					return;
				}

				if (client instanceof com.elrorio.inet.ftp2.FtpContext)
					((com.elrorio.inet.ftp2.FtpContext) client).setVerbose(verbose);
			} catch (Exception ex) {
				// Errors while forwarding are printed and swallowed, so the field keeps the new
				// value even if the client did not.
				ex.printStackTrace();
			}
	}

	/**
	 * setHost
	 * 
	 * @param newHost
	 *            String
	 */
	public void setHost(String newHost) {
		// Not forwarded; the new host takes effect at the next connect.
		host = newHost;
	}

	/**
	 * applyLineEnding
	 * 
	 * @param eol
	 *            String
	 */
	public void applyLineEnding(String eol) {
		// Only a TransferContext receives a line ending; for other clients, or a value that
		// matches none of the three entries, nothing changes.
		if (client instanceof com.elrorio.inet.session.TransferContext)
			if (eol.equals(strings[18]))
				((com.elrorio.inet.session.TransferContext) client).setLineEnding(strings[17]);
			else if (eol.equals(strings[19]))
				((com.elrorio.inet.session.TransferContext) client).setLineEnding("\r");
			else if (eol.equals(strings[16]))
				((com.elrorio.inet.session.TransferContext) client).setLineEnding("\n");
	}

	/**
	 * setLocalRoot
	 * 
	 * @param newLocalRoot
	 *            File
	 */
	public void setLocalRoot(File newLocalRoot) {
		localRoot = newLocalRoot;
	}

	/**
	 * setLogPath
	 * 
	 * @param newLogPath
	 *            String
	 * @throws TaskException
	 */
	public void setLogPath(String newLogPath) throws TaskException {
		// The path is stored before the stream is opened, so getLogPath returns it even when
		// opening fails.
		logPath = newLogPath;
		File logPathDir = new File(logPath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(logPath));
		} catch (FileNotFoundException fnfe) {
			// When the file cannot be opened, a directory is created at the path itself, and
			// TaskException is thrown only if that fails.
			if (!logPathDir.mkdirs())
				throw new TaskException(strings[74]
						+ logPathDir.getAbsolutePath());
		} catch (IOException ioe) {
			throw new TaskException(strings[74] + logPathDir.getAbsolutePath());
		}

		// The previous stream is not closed here; only closeLog closes the current one.
		setLogStream(new PrintStream(fos));
	}

	/**
	 * setLogStream
	 * 
	 * @param newLogStream
	 *            PrintStream
	 */
	public void setLogStream(PrintStream newLogStream) {
		// Forwarded to a live client so later client output goes to the same stream.
		logStream = newLogStream;
		if (client != null) {
			if (client instanceof com.elrorio.inet.format.FtpClient) {
				((com.elrorio.inet.format.FtpClient) client).setLogStream(logStream);

				return;
			}

			if (client instanceof com.elrorio.inet.session.TransferContext) {
				((com.elrorio.inet.session.TransferContext) client).setLogStream(logStream);

				return;
			}

			if (client instanceof com.elrorio.inet.ftp2.FtpContext)
				((com.elrorio.inet.ftp2.FtpContext) client).setLogStream(logStream);

		}
	}

	/**
	 * setAction
	 * 
	 * @param newAction
	 *            String
	 */
	public void setAction(String newAction) {
		// Stores the mode only; unlike setConnectMode, it never touches the client.
		action = newAction;
	}

	/**
	 * setBinaryMode
	 * 
	 * @param newBinaryMode
	 *            boolean
	 */
	public void setBinaryMode(boolean newBinaryMode) {
		// Read only by the factory methods at the next connect.
		binaryMode = newBinaryMode;
	}

	/**
	 * setPassword
	 * 
	 * @param newPassword
	 *            String
	 */
	public void setPassword(String newPassword) {
		password = newPassword;
	}

	/**
	 * setPort
	 * 
	 * @param newPort
	 *            int
	 */
	public void setPort(int newPort) {
		// A value of -1 restores the client's own default at the next connect.
		port = newPort;
	}

	/**
	 * setTimeout
	 * 
	 * @param newTimeoutSeconds
	 *            int
	 */
	public void setTimeout(int newTimeoutSeconds) {
		// Seconds; the factories convert to milliseconds.
		timeoutSeconds = newTimeoutSeconds;
	}

	/**
	 * setSandboxed
	 * 
	 * @param newSandboxed
	 *            boolean
	 * @throws TaskException
	 */
	public void setSandboxed(boolean newSandboxed) throws TaskException {
		// Only enabling is checked: the operating system property is compared with five name
		// prefixes, and a match throws without changing the field. Disabling always succeeds.
		if (newSandboxed) {
			String operatingSystem = System.getProperty(strings[67]);

			if (operatingSystem.startsWith(strings[65])
					|| operatingSystem.startsWith(strings[69])
					|| operatingSystem.startsWith(strings[68])
					|| operatingSystem.startsWith(strings[64])
					|| operatingSystem.startsWith(strings[66]))
				throw new TaskException(strings[70] + operatingSystem
						+ strings[71]);
		}
		sandboxed = newSandboxed;
	}

	/**
	 * setUser
	 * 
	 * @param newUser
	 *            String
	 */
	public void setUser(String newUser) {
		// Not forwarded; applyUser is the command that changes the user on a live client.
		user = newUser;
	}

	/**
	 * expandVariables
	 * 
	 * @param origValue
	 *            String
	 * @return String
	 */
	public String expandVariables(String origValue) {
		// Expands one marker pair per pass and recurses until none remains, then unescapes the
		// result once.
		if (origValue != null) {
			StringBuffer temp = new StringBuffer();
			int i = origValue.indexOf(strings[8]);
			// j is the first closing delimiter at or after the start marker, so the name is the
			// text between them.
			int j = origValue.indexOf("", origValue.indexOf(
					strings[8]));
			if (i != -1 && j != -1) {
				// The name starts two characters past the marker and ends before j, and the
				// closing character is dropped. With i = 4 and j = 10, the name is substring(6,
				// 10) and the text resumes at index 11.
				temp.append(origValue.substring(0, i));
				temp.append(getVariable(origValue.substring(i + 2, j)));
				temp.append(origValue.substring(j + 1));
				// The substituted value is scanned again, so a marker inside a variable's value is
				// also expanded on the next pass.
				return expandVariables(temp.toString());
			}
			temp.append(origValue);
			// Runs after all substitution, so escape sequences that come from variable values are
			// turned into characters too.
			return unescape(temp.toString());
		}
		return null;
	}

	/**
	 * unescape
	 * 
	 * @param value
	 *            String
	 */
	public static String unescape(String value) {
		// Scans left to right and turns two-character escapes into single characters: for input
		// a\tb the result is a, a tab, then b.
		StringBuffer result = new StringBuffer(value.length());

		// reading past the end stops the scan and keeps what was built so far
		try {
			for (int i = 0; i < value.length(); i++) {
				// Each escape branch advances i an extra step so the escaped character is not
				// copied again.
				if (value.charAt(i) == '\\'
						&& value.charAt(i + 1) == '"') {
					result.append("");
					i++;
				} else if (value.charAt(i) == '\\'
						&& value.charAt(i + 1) == 'r') {
					result.append("\r");
					i++;
				} else if (value.charAt(i) == '\\'
						&& value.charAt(i + 1) == 'n') {
					result.append("\n");
					i++;
				} else if (value.charAt(i) == '\\'
						&& value.charAt(i + 1) == 't') {
					result.append("\t");
					i++;
				} else if (value.charAt(i) == '\\'
						&& value.charAt(i + 1) == '\\') {
					result.append("");
					i++;
				} else
					result.append(value.charAt(i));
			}
		} catch (Exception ex) {
		}

		// Characters not part of an escape are copied as they are.
		return result.toString();
	}

	/**
	 * logLine
	 * 
	 * @param string
	 *            String
	 */
	public void logLine(String string) {
		// All script and event output goes through this gate; with verbose off nothing reaches
		// logStream.
		if (verbose)
			logStream.println(string);
	}

	/**
	 * logFault
	 * 
	 * @param fault
	 *            FaultEvent
	 */
	public void logFault(FaultEvent fault) {
		// Fault, notice and status lines share the prefix style, with entry 45 separating source
		// and target.
		logLine(strings[87] + fault.getSource()
				+ strings[45] + fault.getTarget());
	}

	/**
	 * logNotice
	 * 
	 * @param notice
	 *            NoticeEvent
	 */
	public void logNotice(NoticeEvent notice) {
		logLine(strings[85] + notice.getSource());
	}

	/**
	 * logStatus
	 * 
	 * @param status
	 *            StatusEvent
	 */
	public void logStatus(StatusEvent status) {
		logLine(strings[82] + status.getSource()
				+ strings[45] + status.getTarget());
	}

	/**
	 * deleteDir
	 * 
	 * @param event
	 *            DeleteDirEvent
	 */
	public void deleteDir(com.elrorio.inet.format.DeleteDirEvent event) {
		// The handlers below receive events from FtpClient and from fileOps and turn each event
		// into one log line.
		logLine(strings[30] + event.getName());
	}

	/**
	 * deleteFile
	 * 
	 * @param event
	 *            DeleteFileEvent
	 */
	public void deleteFile(com.elrorio.inet.format.DeleteFileEvent event) {
		logLine(strings[29] + event.getName());
	}

	/**
	 * renameFile
	 * 
	 * @param event
	 *            RenameFileEvent
	 */
	public void renameFile(com.elrorio.inet.format.RenameFileEvent event) {
		logLine(strings[57] + event.getSourcePath()
				+ strings[45] + event.getNewPath());
	}

	/**
	 * createDir
	 * 
	 * @param event
	 *            CreateDirEvent
	 */
	public void createDir(com.elrorio.inet.format.CreateDirEvent event) {
		logLine(strings[39] + event.getDirectory());
	}

	/**
	 * changeDir
	 * 
	 * @param event
	 *            ChangeDirEvent
	 */
	public void changeDir(com.elrorio.inet.format.ChangeDirEvent event) {
		logLine(strings[5] + event.getDirectory());
	}

	/**
	 * commandSent
	 * 
	 * @param event
	 *            CommandSentEvent
	 */
	public void commandSent(com.elrorio.inet.format.CommandSentEvent event) {
	}

	/**
	 * connected
	 * 
	 * @param event
	 *            ConnectedEvent
	 */
	public void connected(com.elrorio.inet.format.ConnectedEvent event) {
		logLine(strings[12] + event.getHost());
	}

	/**
	 * connectionLost
	 * 
	 * @param event
	 *            ConnectionLostEvent
	 */
	public void connectionLost(com.elrorio.inet.format.ConnectionLostEvent event) {
	}

	/**
	 * disconnected
	 * 
	 * @param event
	 *            DisconnectedEvent
	 */
	public void disconnected(com.elrorio.inet.format.DisconnectedEvent event) {
		logLine(strings[28] + event.getHost());
	}

	/**
	 * download
	 * 
	 * @param event
	 *            DownloadEvent
	 */
	public void download(com.elrorio.inet.format.DownloadEvent event) {
		// Start and end values from the event are placed between entries 3, 0 and 2, the same
		// layout the upload line uses.
		logLine(strings[4] + event.getName()
				+ strings[3] + event.getStart() + strings[0]
				+ event.getEnd() + strings[2]);
	}

	/**
	 * progress
	 * 
	 * @param event
	 *            ProgressEvent
	 */
	public void progress(com.elrorio.inet.format.ProgressEvent event) {
	}

	/**
	 * listing
	 * 
	 * @param event
	 *            ListingEvent
	 */
	public void listing(com.elrorio.inet.format.ListingEvent event) {
	}

	/**
	 * responseReceived
	 * 
	 * @param event
	 *            ResponseReceivedEvent
	 */
	public void responseReceived(com.elrorio.inet.format.ResponseReceivedEvent event) {
	}

	/**
	 * upload
	 * 
	 * @param event
	 *            UploadEvent
	 */
	public void upload(com.elrorio.inet.format.UploadEvent event) {
		logLine(strings[1] + event.getName()
				+ strings[3] + event.getSize() + strings[0]
				+ event.getTime() + strings[2]);
	}

	/**
	 * connected
	 * 
	 * @param event
	 *            TransferConnectedEvent
	 */
	public void connected(com.elrorio.inet.transfer.TransferConnectedEvent event) {
		// The handlers below serve TransferContext events and share prefixes with their
		// counterparts above, so both client types log alike.
		logLine(strings[12] + event.getHost());
	}

	/**
	 * deleteDir
	 * 
	 * @param event
	 *            TransferDeleteDirEvent
	 */
	public void deleteDir(com.elrorio.inet.transfer.TransferDeleteDirEvent event) {
		logLine(strings[30] + event.getDirectory());
	}

	/**
	 * deleteFile
	 * 
	 * @param event
	 *            TransferDeleteFileEvent
	 */
	public void deleteFile(com.elrorio.inet.transfer.TransferDeleteFileEvent event) {
		logLine(strings[29] + event.getFileName());
	}

	/**
	 * renameFile
	 * 
	 * @param event
	 *            TransferRenameEvent
	 */
	public void renameFile(com.elrorio.inet.transfer.TransferRenameEvent event) {
		logLine(strings[46] + event.getOldName()
				+ strings[45] + event.getNewName());
	}

	/**
	 * createDir
	 * 
	 * @param event
	 *            TransferCreateDirEvent
	 */
	public void createDir(com.elrorio.inet.transfer.TransferCreateDirEvent event) {
		logLine(strings[63] + event.getDirectory());
	}

	/**
	 * changeDir
	 * 
	 * @param event
	 *            TransferChangeDirEvent
	 */
	public void changeDir(com.elrorio.inet.transfer.TransferChangeDirEvent event) {
		logLine(strings[5] + event.getDirectory());
	}

	/**
	 * dirListing
	 * 
	 * @param event
	 *            TransferListingEvent
	 */
	public void dirListing(com.elrorio.inet.transfer.TransferListingEvent event) {
	}

	/**
	 * download
	 * 
	 * @param event
	 *            TransferDownloadEvent
	 */
	public void download(com.elrorio.inet.transfer.TransferDownloadEvent event) {
		// Size and time take the slots that the other download handler fills with start and end.
		logLine(strings[4] + event.getName()
				+ strings[3] + event.getSize() + strings[0]
				+ event.getTime() + strings[2]);
	}

	/**
	 * disconnected
	 * 
	 * @param event
	 *            TransferDisconnectedEvent
	 */
	public void disconnected(com.elrorio.inet.transfer.TransferDisconnectedEvent event) {
		logLine(strings[28] + event.getHost());
	}

	/**
	 * progress
	 * 
	 * @param event
	 *            TransferProgressEvent
	 */
	public void progress(com.elrorio.inet.transfer.TransferProgressEvent event) {
	}

	/**
	 * upload
	 * 
	 * @param event
	 *            TransferUploadEvent
	 */
	public void upload(com.elrorio.inet.transfer.TransferUploadEvent event) {
		logLine(strings[1] + event.getName()
				+ strings[3] + event.getSize() + strings[0]
				+ event.getTime() + strings[2]);
	}

	/**
	 * getLocalDir
	 * 
	 * @return String
	 */
	public String getLocalDir() {
		return localDir;
	}

	/**
	 * setLocalDir
	 * 
	 * @param directory
	 *            String
	 * @throws TaskException
	 */
	public void setLocalDir(String directory) throws TaskException {
		// The directory must already exist; it is stored only for the next TransferContext built
		// by connect.
		File dir = new File(directory);

		if (!dir.exists())
			throw new TaskException(strings[44]
					+ dir.getAbsolutePath() + strings[43]);

		localDir = directory;
	}

	/**
	 * closeLog
	 */
	public void closeLog() {
		// System.out is never closed here; any other current stream is.
		if (logStream != System.out)
			logStream.close();
	}

	/**
	 * setTransferMode
	 * 
	 * @param mode
	 *            String
	 */
	public void setTransferMode(String mode) {
		// No check of the value and no change to sandboxed, unlike the transfer-mode option in
		// applyOption; it matters only at the next connect.
		transferMode = mode;
	}

	/**
	 * Turns an entry into a mutable array that decrypt changes in place.
	 */
	private static char[] charsOf(String s) {
		char[] chars = s.toCharArray();
		// A one-character entry is XORed with the backslash character here and then again by
		// decrypt with its position key.
		if (chars.length == 1)
			chars[0] ^= '\\';
		return chars;
	}

	// strings are stored XOR-encoded with a repeating five-character key
	private static String decrypt(char[] chars) {
		// Works in place; position i uses key slot i % 5, so position 7 uses slot 2.
		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= (i % 5) == 0 ? ')' : (i % 5) == 1 ? ')'
					: (i % 5) == 2 ? '|' : (i % 5) == 3 ? (char)27
					: '\\';
		// The result is interned, so equal entries share one String instance.
		return (new String(chars)).intern();
	}
}
