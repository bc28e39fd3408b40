/*
 * Command-line tool that turns on HTTP access in the server's web configuration. main parses the
 * arguments into the shared static CommandLine, then createCommand reads a host and a port from it
 * and builds an instance, and execute runs it. process fetches the current web configuration
 * through the inherited manager, sets the HTTP address and port, enables HTTP, and sends the whole
 * configuration back. Every option name and every printed text comes from xorDecode at class load.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.ApplyWebConfigRequest;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.WebConfigurationRequest;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;

/**
 * Enables HTTP access to the server.
 * 
 */
public class EnableHttpCommand extends AbstractCommand {
	
	private static final PairOption HOST_OPT;
	private static final PairOption PORT_OPT;
	private static final SingleOption HELP_OPT;
	private static final CommandLine CMD;
	
	static {
		HOST_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")),false, Integer.MAX_VALUE); 
		PORT_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")),false, Integer.MAX_VALUE); 
		HELP_OPT = new SingleOption(xorDecode(toXorChars("")),false, Integer.MAX_VALUE);
		// CMD is static and shared, so setArguments must run before isSet or the value lookups in
		// createCommand read from it.
		CMD = new CommandLine(new Option[] {HOST_OPT, PORT_OPT, HELP_OPT});
	}
	
	private final String host;
	private final int port;
	
	/**
	 * Read by position: 0 prefixes any error in main, 1 and 2 go to the host and port lookups, 3
	 * to 7 make up the usage text, and 8 and 9 are printed before and after process does its work.
	 */
	private static final String[] messages = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
	
	/**
	 * Application entry point
	 * @param args args
	 */
	public static void main(String[] args) {
		try {
			CMD.setArguments(args);
			// With the help option set, only usage is printed and the JVM exits with status 1, so
			// no command is built or run.
			if(CMD.isSet(HELP_OPT)) {
				printUsage();
				System.exit(1);
			}
			
			AbstractCommand command = createCommand();
			command.execute();
		} catch(Exception e) {
			// Any failure from parsing, building or executing ends here and is printed as a single
			// line with the exception message.
			System.out.println(messages[0] + e.getMessage());
		}
	}
	
	private static void printUsage() {
		System.out.println(messages[4]);
		System.out.println();
		System.out.println(messages[7]);
		System.out.println();
		System.out.println(messages[3]);
		System.out.println(messages[6]);
		System.out.println(messages[5]);
	}
	
	private static AbstractCommand createCommand() throws Exception {
		String host = getStringValue(CMD, HOST_OPT, messages[1]);
		// The Long lookup is given 80 as its last argument, and the result is narrowed to an int
		// with intValue.
		int port = getLongValue(CMD, PORT_OPT, messages[2], new Long(80l)).intValue();
		return new EnableHttpCommand(getConfigFile(), host, port);
	}
	
	/**
	 * Creates command with given host and port
	 * @param host host
	 * @param port port
	 * @throws com.elrorio.inet.mft.management.client.api.ManagerException on error
	 */
	public EnableHttpCommand(String configFile, String host, int port) throws ManagerException {
		super(configFile);
		this.host = host;
		this.port = port;
	}

	protected void process() throws Exception {
		System.out.println(messages[8]);
		
		// The same context is shared by the read request and the apply request.
		CommonEventContext context = manager.getContext();		
		WebConfigurationRequest wcRequest = new WebConfigurationRequest(context);
		
		//get original configuration
		manager.executeRequest(wcRequest);
		// getConfiguration is called only after executeRequest has run the request, so it returns
		// the settings that are currently on the server.
		WebConfiguration webConfiguration = wcRequest.getConfiguration();
		
		//override http settings
		webConfiguration.setHttpAddress(host);
		webConfiguration.setHttpPort(port);
		// Only the three HTTP fields are changed; every other setting from the fetched
		// configuration is sent back unchanged.
		webConfiguration.setHttpEnabled(true);
		
		//apply changes
		ApplyWebConfigRequest awcRequest = new ApplyWebConfigRequest(context, webConfiguration, 
				wcRequest.getLoginResources(), wcRequest.getLogo());
		// The login resources and logo from the first request are passed back along with the
		// configuration, so applying it keeps them.
		manager.executeRequest(awcRequest);
		
		System.out.println(messages[9]);
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character string gets this extra XOR with 34. xorDecode then applies 38 at
		// index 0, so that character ends up XORed with both values.
		if (chars.length == 1) {
			chars[0] ^= 34;
		}
		return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0, n = chars.length; i < n; ++i) {
			int k;
			// The key cycles through five values by index mod 5. For example, index 7 gives 7 % 5
			// = 2, so that character is XORed with 64.
			switch (i%5) {
				case 0: k = 38; break;
				case 1: k = 120; break;
				case 2: k = 64; break;
				case 3: k = 70; break;
				default: k = 34;
			}
			chars[i] ^= k;
		}
		// The char array is changed in place and then interned, so equal decoded texts share one
		// String instance.
		return new String(chars).intern();
	}

}
