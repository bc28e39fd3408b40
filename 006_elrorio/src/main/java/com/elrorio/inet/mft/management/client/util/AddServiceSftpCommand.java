/*
 * Adds an SFTP transport service to a named domain from the command line. main parses the
 * arguments into the shared static CMD. It prints usage when the help option is present; otherwise
 * it builds an instance through createCommand and runs it with the inherited execute. process
 * reads the domain's descriptor and stops the domain if it is running. It then sets the transport
 * services to the current ones plus a new SftpServiceDescriptor, and restarts the domain only if
 * it was running before. Option names and printed messages come from strings built by xorDecode
 * when the class is initialised.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceSftpCommand extends AbstractCommand {

    /**
     * Every option here is built from two decoded name strings, with the same false and
     * Integer.MAX_VALUE arguments for each.
     */
    private static final PairOption DOMAIN_OPT =
    		new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final PairOption HOST_OPT =
    		new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final PairOption PORT_OPT =
    		new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final PairOption AUTHENTICATION_OPT =
    		new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final PairOption KEY_OPT =
    		new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT =
    		new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * CMD is static and shared by all methods, so setArguments in main must run before
     * createCommand reads any option value from it.
     */
    private static final CommandLine CMD =
    	new CommandLine(new Option[]{DOMAIN_OPT, HOST_OPT, PORT_OPT, AUTHENTICATION_OPT, HELP_OPT, KEY_OPT});

    public static void main(String[] args) {
    	try {
    		CMD.setArguments(args);
    		if (CMD.isSet(HELP_OPT)) {
    			printUsage();
    			// After usage is printed the process exits with status 1, and no command is
    			// created or executed.
    			System.exit(1);
    		}
    		createCommand().execute();
    	} catch (Exception e) {
    		// Failures from parsing, option lookup or execute all end here; only a prefix and the
    		// exception message are printed, with no stack trace, and main then returns normally.
    		System.out.println(encodedStrings[14] + e.getMessage());
    	}
    }

    private static void printUsage() {
        System.out.println(encodedStrings[11]);
        System.out.println();
        System.out.println(encodedStrings[12]);
        System.out.println();
        System.out.println(encodedStrings[13]);
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[8]);
    }

    private static AbstractCommand createCommand() throws Exception {
    	String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[2]);
    	String host = getStringValue(CMD, HOST_OPT, encodedStrings[3]);
    	// 22 is passed to getLongValue as the default port value; intValue keeps only the low 32
    	// bits of the long, so for example 4294967318 becomes 22.
    	int port = getLongValue(CMD, PORT_OPT, encodedStrings[1], new Long(22)).intValue();
    	String authentication = getStringValue(CMD, AUTHENTICATION_OPT, encodedStrings[0]);
    	// An absent key option gives an empty string rather than null, and process later passes
    	// that string through getKey.
    	String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT) : "";
    	return new AddServiceSftpCommand(getConfigFile(), domain, host, port, authentication, key);
    }

    private String domain;
    private String host;
    private int port;
    private String authentication;
    private String key;

    public AddServiceSftpCommand(String configFile, String domain, String host, int port, String authentication, String key) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.authentication = authentication;
        this.key = key;
    }

    /**
     * The descriptor is read before any stop, and domainRunning records the state at the start so
     * that only a domain that was running gets started again.
     */
    protected void process() throws Exception {
        System.out.println(encodedStrings[5]);
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
        boolean domainRunning = isDomainRunning(domain);
        if (domainRunning) {
        	manager.stopDomain(domain);
        }
        // addService combines the domain's current transport services with the new descriptor, and
        // the domain's existing configurations are passed back with them.
        manager.setTransportServices(domain,
        		addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
        				new SftpServiceDescriptor(host, port, authentication, getKey(key))),
        				domainDescriptor.getConfigurations());
        if (domainRunning) {
        	manager.startDomain(domain);
        }
        System.out.println(encodedStrings[4]);
    }

	/**
	 * Each character is XORed in place with one of five values chosen by its index modulo 5, so
	 * the caller's array is changed; the resulting string is interned.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, charsLen = chars.length; i < charsLen; i++) {
			chars[i] ^= (0 == i % 5) ? 90
					: (1 == i % 5) ? 18
							: (2 == i % 5) ? 13
									: (3 == i % 5) ? 68
											: 119;
		}
		return new String(chars).intern();
	}
    private static final String[] encodedStrings = new String[]{
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars(""))
    };
    /**
     * A one-character input gets an extra XOR with 0x77 before xorDecode sees it; inputs of any
     * other length come back as their plain char array.
     */
    private static char[] toXorChars(final String s) {
    	final char[] sChars = s.toCharArray();
    	if (sChars.length == 1) {
    		sChars[0] = (char) (sChars[0] ^ 0x77);
    	}
    	return sChars;
    }

}
