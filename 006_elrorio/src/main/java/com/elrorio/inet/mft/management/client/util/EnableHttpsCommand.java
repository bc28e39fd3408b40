/*
 * Command-line tool that turns on HTTPS access in the server's web configuration. main parses the
 * arguments into the shared static CommandLine, then createCommand reads a host, a port and an
 * optional key and builds an instance, and execute runs it. process fetches the current web
 * configuration through the inherited manager. It sets the HTTPS address, port and key alias,
 * enables HTTPS, and applies the whole configuration again. Option names and printed texts are
 * produced by xorDecode at class load.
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
 * Enables HTTPS access to the server.
 * 
 */
public class EnableHttpsCommand extends AbstractCommand {
	
	private static final PairOption HOST_OPT;
	private static final PairOption PORT_OPT;
	private static final PairOption KEY_OPT;
	private static final SingleOption HELP_OPT;
	private static final CommandLine CMD;
	
	static {
		HOST_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")),false, Integer.MAX_VALUE); 
		PORT_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")),false, Integer.MAX_VALUE); 
		KEY_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")),false, Integer.MAX_VALUE);
		HELP_OPT = new SingleOption(xorDecode(toXorChars("")),false, Integer.MAX_VALUE);
		// CMD holds four options. It must receive setArguments in main before createCommand reads
		// any of them.
		CMD = new CommandLine(new Option[] {HOST_OPT, KEY_OPT, PORT_OPT, HELP_OPT});
	}
	
	private final String key;
	private final String host;
	private final int port;
	
	/**
	 * Read by position: 4 prefixes errors in main, 0 and 1 go to the port and host lookups, 2 and
	 * 3 are printed around process, and 5 to 10 form the usage text.
	 */
	private static final String[] messages = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
	
	/**
	 * Application entry point
	 * @param args args
	 */
	public static void main(String[] args) {
		try {
			CMD.setArguments(args);
			// The help option short-circuits everything: usage is printed and the JVM exits with
			// status 1 before any command is built.
			if(CMD.isSet(HELP_OPT)) {
				printUsage();
				System.exit(1);
			}
			
			AbstractCommand command = createCommand();
			command.execute();
		} catch(Exception e) {
			// Exceptions from parsing, building and executing are caught together and printed with
			// messages[4] in front.
			System.out.println(messages[4] + e.getMessage());
		}
	}
	
	private static void printUsage() {
		System.out.println(messages[10]);
		System.out.println();
		System.out.println(messages[6]);
		System.out.println();
		System.out.println(messages[7]);
		System.out.println(messages[9]);
		System.out.println(messages[8]);
		System.out.println(messages[5]);
	}
	
	private static AbstractCommand createCommand() throws Exception {
		String host = getStringValue(CMD, HOST_OPT, messages[1]);

		// The port lookup is passed 443 as its last argument, and the resulting Long is narrowed
		// to an int.
		int port = getLongValue(CMD, PORT_OPT, messages[0], new Long(443l)).intValue();

		// The key option is optional; when it is absent, the empty string is stored and later
		// passed to getKey.
		String key = (CMD.isSet(KEY_OPT)) ?
				CMD.getOptionValue(KEY_OPT) :
				"";
		return new EnableHttpsCommand(getConfigFile(), host, port, key);
	}
	
	/**
	 * Creates command with given host and port
	 * @param host host
	 * @param port port
	 * @throws com.elrorio.inet.mft.management.client.api.ManagerException on error
	 */
	public EnableHttpsCommand(String configFile, String host, int port, String key) throws ManagerException {
		super(configFile);
		this.host = host;
		this.port = port;
		this.key = key;
	}

	protected void process() throws Exception {
		System.out.println(messages[2]);
		
		CommonEventContext context = manager.getContext();		
		WebConfigurationRequest wcRequest = new WebConfigurationRequest(context);
		
		//get original configuration
		manager.executeRequest(wcRequest);
		// executeRequest must run before getConfiguration, so the changes below are applied on top
		// of the server's current settings.
		WebConfiguration webConfiguration = wcRequest.getConfiguration();
		
		//override https settings
		webConfiguration.setHttpsAddress(host);
		webConfiguration.setHttpsPort(port);
		webConfiguration.setHttpsEnabled(true);
		// The stored key is not set directly; it first goes through the inherited getKey, and
		// whatever that returns becomes the key alias.
		webConfiguration.setKeyAlias(getKey(key));
		
		//apply changes
		ApplyWebConfigRequest awcRequest = new ApplyWebConfigRequest(context, webConfiguration, 
				wcRequest.getLoginResources(), wcRequest.getLogo());
		// The apply request resends the login resources and logo obtained by the read request, so
		// applying the change carries them over as they were fetched.
		manager.executeRequest(awcRequest);
		
		System.out.println(messages[3]);
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input gets this first XOR with 2. xorDecode then XORs index 0 with
		// 34 as well.
		if (chars.length == 1) {
			chars[0] ^= 2;
		}
		return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0, n = chars.length; i < n; ++i) {
			int k;
			// Keys repeat every five characters. For example, index 6 gives 6 % 5 = 1, so that
			// character is XORed with 124.
			switch (i%5) {
				case 0: k = 34; break;
				case 1: k = 124; break;
				case 2: k = 127; break;
				case 3: k = 35; break;
				default: k = 2;
			}
			chars[i] ^= k;
		}
		// The array is decoded in place, and the interned String is returned.
		return new String(chars).intern();
	}

}
