/*
 * Adds an SFTP transport service to a managed domain from the command line. main loads the
 * arguments into the shared static CMD parser, prints usage and exits on the help option, and
 * otherwise builds a command through createCommand and calls execute on it. createCommand reads
 * the domain, host, port, authentication and optional key options. process loads the domain
 * descriptor, stops the domain if it is running, combines its transport services with a new
 * SftpServiceDescriptor through addService, saves them with the domain's existing configurations,
 * and restarts the domain only if it had been running.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.Event;

public class AddServiceSftpCommand extends AbstractCommand {

	private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption HOST_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption PORT_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption AUTHENTICATION_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption KEY_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final SingleOption HELP_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);

	/**
	 * One static parser is shared by main and createCommand, so setArguments must run before any
	 * isSet or value lookup reads these options.
	 */
	private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPT, HOST_OPT,
			PORT_OPT,AUTHENTICATION_OPT,HELP_OPT,KEY_OPT });

	/**
	 * Set once by the constructor from the parsed options and read only by process.
	 */
	private String domain;
	private String host;
	private int port;
	private String authentication;
	private String key;


	public static void main(String[] args) {
		try {
			
			CMD.setArguments(args);

			if (CMD.isSet(HELP_OPT)) {
				printUsage();
				// Exits with status 1 so that no command is built or executed after usage is
				// shown.
				System.exit(1);
			}

			createCommand().execute();

		} catch (Exception e) {
			// Any failure, including a missing required option, is printed with a prefix message
			// and main then returns without an explicit exit code.
			System.out.println(strings[0] + e.getMessage());
		}
	}

	private static void printUsage() {

		System.out.println(strings[14]);
		System.out.println();
		System.out.println(strings[9]);
		System.out.println();
		System.out.println(strings[11]);
		System.out.println(strings[10]);
		System.out.println(strings[8]);
		System.out.println(strings[13]);
		System.out.println(strings[7]);
		System.out.println(strings[12]);
	}

	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(CMD, DOMAIN_OPT, strings[5]);
		String host = getStringValue(CMD, HOST_OPT, strings[4]);
		// The fourth argument passes 22, the standard SSH port, as a Long; the returned Long is
		// narrowed to int for the descriptor.
		int port = getLongValue(CMD,PORT_OPT,strings[3], new Long(22)).intValue();
		String authentication = getStringValue(CMD, AUTHENTICATION_OPT, strings[6]);
		// The key option is optional: when absent an empty string is passed on to getKey in
		// process instead of failing.
		String key = CMD.isSet(KEY_OPT)?CMD.getOptionValue(KEY_OPT):"";
		return new AddServiceSftpCommand(getConfigFile(), domain,host,port,authentication,key);
	}

	public AddServiceSftpCommand(String configFile, String domain, String host, int port, String authentication, String key) throws ManagerException {
		super(configFile);
		this.domain = domain;
		this.host = host;
		this.port = port;
		this.authentication = authentication;
		this.key = key;
	}

	protected void process() throws Exception {
		boolean earlyExit = AbstractCommand.earlyExit;
		System.out.println(strings[2]);
		DomainDescriptor domainDesc = getDomainDescriptor(domain);
		// The running state is captured once, so the same flag decides both the stop here and the
		// restart below, and a stopped domain stays stopped.
		boolean running = isDomainRunning(domain);
		if (running) {
			manager.stopDomain(domain);
		}
		TransportServiceDescriptor[] services = domainDesc.findServiceDescriptors(TRANSPORT_SERVICES);
		TransportServiceDescriptor sftpService = new SftpServiceDescriptor(host,port,authentication,getKey(key));
		// The existing list and the new descriptor go through addService, and its result replaces
		// the whole transport service list written below.
		services = addService(services,sftpService);
		// The configurations are read back from the same descriptor and passed unchanged, so only
		// the transport services differ in the update.
		Configuration[] configurations = domainDesc.getConfigurations();
		manager.setTransportServices(domain, services, configurations);
		if (running) {
			manager.startDomain(domain);
		}
		System.out.println(strings[1]);
		if (!Event.enabled)
			return;
		AbstractCommand.earlyExit = !earlyExit;
	}

	// Single-character strings get an extra XOR before decoding.
	private static char[] toChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'p';
		}
		return chars;
	}

	// Decodes the characters in place with a rotating five-value XOR key.
	private static String decodeString(final char[] array) {
		for (int i = 0, length = array.length; length > i; ++i) {
			// The index modulo 5 picks the key value, so index 7 uses case 2 and index 10 uses
			// case 0.
			switch (i % 5) {
			case 0: {
				array[i] = (char) (array[i] ^ 0x12);
				break;
			}
			case 1: {
				array[i] = (char) (array[i] ^ '_');
				break;
			}
			case 2: {
				array[i] = (char) (array[i] ^ 'k');
				break;
			}
			case 3: {
				array[i] = (char) (array[i] ^ '=');
				break;
			}
			default: {
				array[i] = (char) (array[i] ^ 'p');
				break;
			}
			}
		}
		// Interning returns the pooled instance, so equal decoded texts share one String object.
		return new String(array).intern();
	}
	/**
	 * main, printUsage, createCommand and process all read entries by fixed index, so reordering
	 * this array changes which text each prints.
	 */
	private static final String[] strings = { decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")),
			decodeString(toChars("")) };

}
