/*
 * Adds a WebDAV transport service to a named domain from the command line. main parses arguments
 * into the static CMD and prints usage if help is present. Otherwise createCommand turns the
 * domain option and two presence flags into an instance, which execute runs. process stops a
 * running domain and sets its transport services to the existing ones plus a
 * WebDavServiceDescriptor built from the two flags. It then restarts the domain only if it was
 * running before. Messages and option names come from strings built by xorDecode at class
 * initialisation.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceWebdavCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT =
    		new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * HTTP_OPT and HTTPS_OPT are value-less options; createCommand only tests whether each one is
     * present.
     */
    private static final SingleOption HTTP_OPT =
    		new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HTTPS_OPT =
    		new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT =
    		new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * CMD is shared static state and must receive setArguments in main before createCommand
     * queries it.
     */
    private static final CommandLine CMD =
    	new CommandLine(new Option[]{DOMAIN_OPT, HTTP_OPT, HTTPS_OPT, HELP_OPT});

    public static void main(String[] args) {
    	try {
    		CMD.setArguments(args);
    		if (CMD.isSet(HELP_OPT)) {
    			printUsage();
    			// Help exits with status 1 and never reaches createCommand or execute.
    			System.exit(1);
    		}
    		createCommand().execute();
    	} catch (Exception e) {
    		// Any exception from parsing or execution is reduced to a prefix plus its message, and
    		// main returns without rethrowing.
    		System.out.println(encodedStrings[0] + e.getMessage());
    	}
    }

    private static void printUsage() {
        System.out.println(encodedStrings[3]);
        System.out.println();
        System.out.println(encodedStrings[2]);
        System.out.println();
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[4]);
        System.out.println(encodedStrings[1]);
        System.out.println(encodedStrings[5]);
    }

    private static AbstractCommand createCommand() throws Exception {
    	String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[7]);
    	// With neither flag given, both booleans are false and a descriptor with both disabled is
    	// still created and added.
    	boolean httpEnabled = CMD.isSet(HTTP_OPT);
    	boolean httpsEnabled = CMD.isSet(HTTPS_OPT);
    	return new AddServiceWebdavCommand(getConfigFile(), domain, httpEnabled, httpsEnabled);
    }

    private String domain;
    private boolean enableHttp;
    private boolean enableHttps;

    public AddServiceWebdavCommand(String configFile, String domain, boolean enableHttp, boolean enableHttps) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.enableHttp = enableHttp;
        this.enableHttps = enableHttps;
    }

    /**
     * The domain's descriptor is fetched before stopping it, and the stop and start are paired
     * through domainRunning so that a domain that was stopped stays stopped.
     */
    protected void process() throws Exception {
        System.out.println(encodedStrings[9]);
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
        boolean domainRunning = isDomainRunning(domain);
        if (domainRunning) {
        	manager.stopDomain(domain);
        }
        // The new WebDAV descriptor is added to the current transport services, and the domain's
        // existing configurations are passed back with them.
        manager.setTransportServices(domain,
        		addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
        				new WebDavServiceDescriptor(enableHttp, enableHttps)),
        				domainDescriptor.getConfigurations());
        if (domainRunning) {
        	manager.startDomain(domain);
        }
        System.out.println(encodedStrings[8]);
    }

	/**
	 * XORs each character in place with one of five values picked by index modulo 5, then interns
	 * the result.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, charsLen = chars.length; i < charsLen; i++) {
			chars[i] ^= (0 == i % 5) ? 16
					: (1 == i % 5) ? 19
							: (2 == i % 5) ? 33
									: (3 == i % 5) ? 27
											: 43;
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
    		xorDecode(toXorChars(""))
    };
    /**
     * Only a one-character input gets the extra XOR with 0x2b; other lengths are returned as their
     * char array unchanged.
     */
    private static char[] toXorChars(final String s) {
    	final char[] sChars = s.toCharArray();
    	if (sChars.length == 1) {
    		sChars[0] = (char) (sChars[0] ^ 0x2b);
    	}
    	return sChars;
    }

}
