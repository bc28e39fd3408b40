/*
 * Holds the settings for an SSH transport: the logging level and stream, flags for MAC and server
 * key signature checks, the parts of the identification string, a key map, an algorithm factory
 * and a host key verifier. createLogger and createProtocolVersion read the fields at the moment
 * they are called, so setters only affect objects built after them. The two constructors set the
 * same defaults and differ only in how the AlgorithmFactory is built.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.LoggerLevel;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TransportConfiguration 
{
	private LoggerLevel loggerLevel;
	private PrintStream loggerStream;
	private boolean checkMac;
	private boolean checkServerKeySignature;
	private String banner;
	private String protocolVersion;
	private String softVersion;
	private String comments;
	/**
	 * Wrapped in a synchronized map at construction and never written by the code here; getKeys
	 * hands out a HashMap copy, so callers cannot change it through that copy.
	 */
	private final Map keys;
	private AlgorithmFactory algorithmFactory;
	private HostKeyVerifier hostKeyVerifier;

	public TransportConfiguration() 
	{
		loggerLevel = LoggerLevel.DEFAULT;
		loggerStream = System.out;
		checkMac = false;
		checkServerKeySignature = true;
		banner = "";
		protocolVersion = V_protocol;
		softVersion = V_soft;
		comments = "";
		keys = Collections.synchronizedMap(new HashMap());
		algorithmFactory = null;
		hostKeyVerifier = new NullHostKeyVerifier();
		algorithmFactory = new AlgorithmFactory();
	}

	public TransportConfiguration(String s, String s1, int i) 
	{
		loggerLevel = LoggerLevel.DEFAULT;
		loggerStream = System.out;
		checkMac = false;
		checkServerKeySignature = true;
		banner = "";
		protocolVersion = V_protocol;
		softVersion = V_soft;
		comments = "";
		keys = Collections.synchronizedMap(new HashMap());
		algorithmFactory = null;
		hostKeyVerifier = new NullHostKeyVerifier();
		// The three arguments are passed unchanged to AlgorithmFactory; no check is made on them
		// here.
		algorithmFactory = new AlgorithmFactory(s, s1, i);
	}

	public LoggerLevel getLoggerLevel() 
	{
		return loggerLevel;
	}

	/**
	 * Null is rejected here and in the other object setters, but the String setters accept null,
	 * which createProtocolVersion then passes on as is.
	 */
	public void setLoggerLevel(LoggerLevel level) 
	{
		ArgChecks.checkNotNull(level);
		loggerLevel = level;
	}

	public PrintStream getLoggerStream() 
	{
		return loggerStream;
	}

	public void setLoggerStream(PrintStream printstream) 
	{
		ArgChecks.checkNotNull(printstream);
		loggerStream = printstream;
	}

	/**
	 * Each call builds a new SshLogger from the level and stream current at that moment; a logger
	 * made earlier does not see later setter calls.
	 */
	public SshLogger createLogger() 
	{
		return new SshLogger(loggerLevel, loggerStream);
	}

	public boolean checkMac() 
	{
		return checkMac;
	}

	public void checkMac(boolean flag) 
	{
		checkMac = flag;
	}

	public boolean checkServerKeySignature() 
	{
		return checkServerKeySignature;
	}

	public void checkServerKeySignature(boolean flag) 
	{
		checkServerKeySignature = flag;
	}

	public String getBanner() 
	{
		return banner;
	}

	public void setBanner(String s) 
	{
		banner = s;
	}

	public String getProtocolVersion() 
	{
		return protocolVersion;
	}

	public void setProtocolVersion(String s) 
	{
		protocolVersion = s;
	}

	public String getSoftVersion() 
	{
		return softVersion;
	}

	public void setSoftVersion(String s) 
	{
		softVersion = s;
	}

	public String getComments() 
	{
		return comments;
	}

	public void setComments(String s) 
	{
		comments = s;
	}

	public ProtocolVersion createProtocolVersion() 
	{
		return new ProtocolVersion(banner, protocolVersion, softVersion, comments);
	}

	/**
	 * Returns a new HashMap on every call, so changes to the result do not reach the stored map.
	 */
	public Map getKeys() 
	{
		return new HashMap(keys);
	}

	public AlgorithmFactory getAlgorithmFactory() 
	{
		return algorithmFactory;
	}

	public void setAlgorithmFactory(AlgorithmFactory algorithmfactory) 
	{
		ArgChecks.checkNotNull(algorithmfactory);
		algorithmFactory = algorithmfactory;
	}

	public HostKeyVerifier getHostKeyVerifier() 
	{
		return hostKeyVerifier;
	}

	public void setHostKeyVerifier(HostKeyVerifier hostkeyverifier) 
	{
		ArgChecks.checkNotNull(hostkeyverifier);
		hostKeyVerifier = hostkeyverifier;
	}

	/**
	 * Both defaults are set once in the static block below, before any constructor runs.
	 */
	private static final String V_protocol;
	private static final String V_soft;

	// decodes the XOR-masked default version strings
	static 
	{
		char ac[] = "".toCharArray();
		// The key repeats every five characters by index modulo 5; for example, index 7 gives 7 %
		// 5 = 2, which uses key 119.
		for(int j = 0; j < ac.length; j++)
		{
			int key;
			switch(j % 5)
			{
			case 0:
				key = 4;
				break;

			case 1:
				key = 55;
				break;

			case 2:
				key = 119;
				break;

			case 3:
				key = 108;
				break;

			default:
				key = 44;
				break;
			}
			ac[j] = (char)(ac[j] ^ key);
		}
		V_protocol = (new String(ac)).intern();

		char ac2[] = "".toCharArray();
		for(int j = 0; j < ac2.length; j++)
		{
			int key;
			switch(j % 5)
			{
			case 0:
				key = 4;
				break;

			case 1:
				key = 55;
				break;

			case 2:
				key = 119;
				break;

			case 3:
				key = 108;
				break;

			default:
				key = 44;
				break;
			}
			ac2[j] = (char)(ac2[j] ^ key);
		}
		V_soft = (new String(ac2)).intern();
	}
}
