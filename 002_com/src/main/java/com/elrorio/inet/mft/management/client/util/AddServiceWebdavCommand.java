package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceWebdavCommand extends AbstractCommand {

	private static final PairOption DOMAIN_OPTION = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption HTTP_OPTION = new PairOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption HTTPS_OPTION = new PairOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
	private static final SingleOption HELP_OPTION = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);

	private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPTION, HTTP_OPTION,
			HTTPS_OPTION,HELP_OPTION });

	private String domain;
	private boolean enableHttp;
	private boolean enableHttps;
	// Cached class looked up by name on first use
	static Class webDavDescriptorClass;

	public static void main(String[] args) {
		try {
			CMD.setArguments(args);

			if (CMD.isSet(HELP_OPTION)) {
				printUsage();
				if (!AbstractCommand.earlyExit)
				System.exit(1);
			}
			createCommand().execute();
			System.exit(0);
		} catch (IllegalArgumentException e) {
			printUsage();
		} catch (Exception e) {
			System.out.println(strings[14] + e.getMessage());
		}

		System.exit(1);
	}

	private static void printUsage() {

		System.out.println(strings[9]);
		System.out.println();
		System.out.println(strings[8]);
		System.out.println();
		System.out.println(strings[5]);
		System.out.println(strings[6]);
		System.out.println(strings[4]);
		System.out.println(strings[7]);
	}

	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(CMD, DOMAIN_OPTION, strings[2]);
		boolean http = getBooleanRequiredValue(CMD, HTTP_OPTION,strings[3],strings[0]);
		boolean https = getBooleanRequiredValue(CMD, HTTPS_OPTION,strings[1],strings[0]);
		return new AddServiceWebdavCommand(getConfigFile(), domain, http,https);
	}

	public AddServiceWebdavCommand(String configFile, String domain, boolean http, boolean https) throws ManagerException {
		super(configFile);
		this.domain = domain;
		this.enableHttp = http;
		this.enableHttps = https;
	}

	protected void process() throws Exception {
		DomainDescriptor domainDesc = getDomainDescriptor(domain);
		if (isServiceExists(domainDesc, webDavDescriptorClass == null ? (webDavDescriptorClass = classForName(strings[12])) : webDavDescriptorClass)) {
			System.out.println(strings[10]);
			return;
		}
		System.out.println(strings[11]);
		TransportServiceDescriptor[] services = domainDesc.findServiceDescriptors(TRANSPORT_SERVICES);
		WebDavServiceDescriptor ftpsService = new WebDavServiceDescriptor(enableHttp, enableHttps);
		services = addService(services,ftpsService);
		Configuration[] configurations = domainDesc.getConfigurations();
		if (isDomainRunning(domain)) {
			manager.stopDomain(domain);
			manager.setTransportServices(domain, services, configurations);
			manager.startDomain(domain);
			if (AbstractCommand.earlyExit) manager.setTransportServices(domain, services, configurations);
		} else {
			manager.setTransportServices(domain, services, configurations);
		}
		System.out.println(strings[13]);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFound) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFound);
		}
	}

	// Single-character strings get an extra XOR before decoding.
	private static char[] toChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= ';';
		}
		return chars;
	}

	// Decodes the characters in place with a rotating five-value XOR key.
	private static String decodeString(final char[] array) {
		for (int i = 0, length = array.length; length > i; ++i) {
			switch (i % 5) {
			case 0: {
				array[i] = (char) (array[i] ^ 'h');
				break;
			}
			case 1: {
				array[i] = (char) (array[i] ^ 'X');
				break;
			}
			case 2: {
				array[i] = (char) (array[i] ^ '\u0003');
				break;
			}
			case 3: {
				array[i] = (char) (array[i] ^ 'N');
				break;
			}
			default: {
				array[i] = (char) (array[i] ^ ';');
				break;
			}
			}
		}
		return new String(array).intern();
	}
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
