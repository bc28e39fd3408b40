/*
 * Builds SFTP and SSH sessions from named profiles stored in a properties file. Both connect and
 * connectSsh first record the task log file, then loadProfileData fills the instance fields from
 * keys formed as the profile name plus a suffix, then getSshParameters picks the authentication
 * form and adds the timeout and host-key check. Each stage catches its own failures, logs them and
 * appends them to the shared messages buffer; connect, connectSsh and getSshParameters signal
 * failure by returning null, so callers read getMessages for the reason. Because profile values
 * live in instance fields, each call overwrites those of the previous profile.
 */
package com.galbelor.engine.mods.sftp.elrorio;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.ssh.Ssh;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.security.Security;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SSH2/SFTP J connection functions.
 */
public class SSH2Connect_elrorio
{
	String host;
	String port;
	String username;
	String password;
	/**
	 * Only the exact text "true" selects private key authentication; any other value, including
	 * the default "false", uses the password alone.
	 */
	String usePvtKey;
	String pvtKeyFile;
	String pvtKeyPassword;
	String firewall;
	/**
	 * Only the exact text "true" sends the password together with the private key; the default
	 * NO_SECOND_AUTHENTICATION and any other value use the key alone.
	 */
	String secondAuthentication;
	/**
	 * An empty fingerprint makes doHostVerification skip the check.
	 */
	String hostFingerprint;
	String fireHost;
	String fireUser;
	String firePassword;
	String fireType;
	String firePort;
	
	public static final String SOCKS5 = "SOCKS5";
	public static final String SOCKS4 = "SOCKS4";
	public static final String HTTP = "HTTP";
	
	public static final String PRIVATE_KEY = "PRIVATE_KEY";
	public static final String PASSWORD_BASED = "PASSWORD_BASED";
	public static final String NO_SECOND_AUTHENTICATION = "NO_SECOND_AUTHENTICATION";
	
	/**
	 * Profile keys are the profile name followed by one of these suffixes, so for profile "prodA"
	 * the host is read from "prodA_host".
	 */
	public static final String timeoutKey = "_timeout";
	public static final String encodingKey = "_encoding";
	public static final String DEFAULT_ENCODING = "DEFAULT_ENCODING";
	
	public static final String SSH2 = "SSH2";
	public static final String SSH1 = "SSH1";
	
	public static final String firewallTypeKey = "_type";
	public static final String sendBufferSizeKey = "_sendBufferSize";
	public static final String recieveBufferSizeKey = "_receiveBufferSize";
	
	public static final String defaultsKey = "_sshDefaults";
	public static final String firewallKey = "_firewall";
	public static final String remDirKey = "_remDir";
	public static final String locDirKey = "_locDir";
	
	public static final String secondAuthenticationKey = "_secondAuthentication";
	public static final String pvtFilePasswordKey = "_pvtKeyPassword";
	public static final String pvtFileKey = "_pvtKeyFile";
	public static final String usePvtKeyKey = "_usePvtKey";
	public static final String hostFingerprintKey = "_hostFingerprint";
	
	public static final String passwordKey = "_password";
	public static final String usernameKey = "_username";
	public static final String portKey = "_port";
	public static final String hostKey = "_host";
	
	public static final String profileKey = "profile_";
	public static final String lastProfileKey = "last_profile";
	
	/**
	 * Held in milliseconds: loadProfileData multiplies the profile's seconds by 1000.
	 */
	private int timeout;
	/**
	 * Zero or below leaves the buffer size unset on the connection.
	 */
	private int sendBufferSize;
	private int recieveBufferSize;
	
	String encoding;
	/**
	 * Collects progress and error text across every call on this instance; no shown method clears
	 * it.
	 */
	StringBuffer messages;
	private Sftp sftp;
	/**
	 * When null, logResponseData writes to Log.out instead.
	 */
	private File taskLogFile;
	
	public SSH2Connect_elrorio()
	{
		messages = new StringBuffer();
		
		try
		{
			logResponseData("Adding bouncy castle security provider");
			// Security.addProvider returns -1 rather than adding a second copy when a provider of
			// the same name is already installed, so building several instances keeps one
			// registration.
			Security.addProvider(new BouncyCastleProvider());
		}
		catch (Exception e)
		{
			logResponseData("Error: "+e.getMessage());
			messages.append(e.getMessage()+Paths.line);
		}
	}
	
	/**
	 * Sends one line to the task log when connect or connectSsh has set one, otherwise to the
	 * general log.
	 */
	void logResponseData(String message)
	{
		if (taskLogFile != null)
		{
			Log.log(taskLogFile, message);
		}
		else
		{
			Log.log(Log.out, message);
		}
	}
	
	public Sftp connect(String profile, File taskLogFile, String header, SftpListener sftpListener, boolean debug)
	{
		// Set before loading the profile so that errors raised while loading already go to this
		// task's log.
		this.taskLogFile = taskLogFile;
		loadProfileData(profile);
		logResponseData("Connecting to SSH2/SFTP-j Profile : "+profile);
		
		try
		{
			SshParameters sshParams = getSshParameters();
			// getSshParameters has already recorded the reason in messages.
			if(sshParams == null){return null;}
			
			sftp = new Sftp(sshParams);
			
			if(sftpListener != null)
			{
				sftp.addSftpListener(sftpListener);
			}
			
			sftp.setDebug(debug);
			
			//Report a non-default encoding
			if(!encoding.equals(DEFAULT_ENCODING) && !encoding.equals(""))
			{
				messages.append("Setting Encoding = "+encoding+Paths.line);
				logResponseData("Setting Encoding = "+encoding);
			}
			
			//Set the buffer sizes
			if(recieveBufferSize > 0)
			{
				try
				{
					sftp.setReceiveBufferSize(recieveBufferSize);
				}
				catch(Exception e)
				{
					messages.append("Error: Failed to set RecieveBufferSize"+Paths.line);
					logResponseData("Error: Failed to set RecieveBufferSize");
					Log.debug(e);
				}
			}
			
			if(sendBufferSize > 0)
			{
				try
				{
					sftp.setSendBufferSize(sendBufferSize);
				}
				catch(Exception e)
				{
					messages.append("Error: Failed to set SendBufferSize"+Paths.line);
					logResponseData("Error: Failed to set SendBufferSize");
					Log.debug(e);
				}
			}
			
			sftp.connect();
		}
		catch(Exception e)
		{
			Log.debug(e);
			// Exceptions without a message are written only to the debug log and add nothing to
			// messages.
			if(e.getMessage() != null)
			{
				messages.append(e.getMessage()+Paths.line);
				logResponseData(e.getMessage());
			}
			return null;
		}
		return sftp;
	}

	/**
	 * Loads the profile and builds an Ssh object from its parameters; no connect method is called
	 * on it here.
	 */
	public Ssh connectSsh(String profile, File taskLogFile, String header)
	{
		try
		{
			this.taskLogFile = taskLogFile;
			loadProfileData(profile);
			messages.append("Connecting to SSH2/SFTP-j Profile : "+profile+Paths.line);
			logResponseData("Connecting to SSH2/SFTP-j Profile : "+profile);
			
			SshParameters sshParams = getSshParameters();
			if(sshParams == null){return null;}
			
			Ssh ssh = new Ssh(sshParams);
			return ssh;
		}
		catch(Exception e)
		{
			Log.debug(e);
			// Unlike connect, a null exception message is still appended, which adds the text
			// "null".
			messages.append(e.getMessage()+Paths.line);
			logResponseData(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Chooses one of four SshParameters forms. For example, usePvtKey "true", secondAuthentication
	 * "true" and an empty key password give host, port, username, password and key file; usePvtKey
	 * "false" gives host, port, username and password. A non-numeric port makes Integer.parseInt
	 * throw, which is caught and turns into a null result.
	 */
	private SshParameters getSshParameters()
	{
		SshParameters sshParams;
		try
		{
			if(usePvtKey.equals("true"))
			{
				if(this.secondAuthentication.equals("true"))
				{
					if(pvtKeyPassword.length() == 0)
					{
						sshParams = new SshParameters(host, Integer.parseInt(port), username, password, new File(pvtKeyFile));
					}
					else
						sshParams = new SshParameters(host, Integer.parseInt(port), username, password, new File(pvtKeyFile), pvtKeyPassword);
				}
				else
				{
					if(pvtKeyPassword.length() == 0)
						sshParams = new SshParameters(host, Integer.parseInt(port), username, new File(pvtKeyFile));
					else
						sshParams = new SshParameters(host, Integer.parseInt(port), username, new File(pvtKeyFile), pvtKeyPassword);
				}
			}
			else
			{
				sshParams = new SshParameters(host, Integer.parseInt(port), username, password);
			}
			
			//Set the timeout (in ms)
			messages.append("Setting Timeout (ms) = "+Integer.toString(timeout)+Paths.line);
			logResponseData("Setting Timeout (ms) = "+Integer.toString(timeout));
			sshParams.setConnectionTimeout(timeout);
			
			//Verify the host key against the profile fingerprint
			doHostVerification(sshParams);
			
			return sshParams;
		}
		catch (Exception e)
		{
			Log.debug(e);
			messages.append(e.getMessage()+Paths.line);
			logResponseData(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Perform an SSH2 host fingerprint security check
	 * @param sshParams 
	 */
	public void doHostVerification(SshParameters sshParams)
	{
		if(hostFingerprint.length() == 0)
		{
			messages.append("Host fingerprint not entered in profile.  Skipping host verification"+Paths.line);
			logResponseData("Host fingerprint not entered in profile.  Skipping host verification");
			return;
		}
		
		try
		{
			SshHostKeys sshHostKeys = new SshHostKeys(new SshHostKeys.Entry[0]);
			InetAddress address = InetAddress.getByName(host);
			sshHostKeys.put(address, hostFingerprint);
	
			HostKeyFingerprintVerifier keyVerifier = new HostKeyFingerprintVerifier(sshHostKeys);
			sshParams.setHostKeyVerifier(keyVerifier);
			
			return;
		}
		catch(UnknownHostException e)
		{
			messages.append("Error in host fingerprint verification:  Host unknown: "+host+Paths.line);
			logResponseData("Error in host fingerprint verification:  Host unknown: "+host);
		}
	}
	
	/**
	 * Use a host key verifier that only reports whether the host name or address changed,
	 * unless a host fingerprint is entered in the profile, in which case the fingerprint is verified
	 * @param sshParams
	 */
	public void useHostKeyVerificationService(SshParameters sshParams)
	{
		if(hostFingerprint != null && hostFingerprint.length() > 0)
		{
			doHostVerification(sshParams);
			return;
		}
		
		sshParams.setHostKeyVerifier(new HostKeyVerificationService()
		{
			public void assertKeyValid(InetAddress address, PublicKey publicKey)
			{
				messages.append("Host address = "+address.getHostAddress()+Paths.line);
				messages.append("Host name = "+address.getHostName()+Paths.line);
				
				if(address.getHostAddress().equals(host) || address.getHostName().equals(host))
				{
					messages.append("Host is the same."+Paths.line);
					logResponseData("Host is the same.");
				}
				else
				{
					messages.append("Host name or address changed. "+Paths.line);
					logResponseData("Host name or address changed. ");
				}
			}
		});
	}
	
	/**
	 * Rereads the profile file on every call. Variable expansion applies to host, port, username,
	 * the key file and both passwords, but not to the flags, fingerprint, timeout or buffer sizes.
	 * Passwords are decoded after expansion, so a variable that expands to a "***" value is
	 * decoded too.
	 */
	private void loadProfileData(String profile)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_ELRORIO_FILEPATH,null);
			
			host =  props.getProperty(profile+hostKey,"");
			host = GetVariables.parseVariables(host);
			
			port =  props.getProperty(profile+portKey,"22");
			port = GetVariables.parseVariables(port);
			
			username =  props.getProperty(profile+usernameKey,"");
			username = GetVariables.parseVariables(username);
			
			//passwords stored with a *** prefix are encoded
			password =  props.getProperty(profile+passwordKey,"");
			password = GetVariables.parseVariables(password);
			if(password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			
			usePvtKey =  props.getProperty(profile+usePvtKeyKey,"false");
			
			pvtKeyFile =  props.getProperty(profile+pvtFileKey,"");
			pvtKeyFile = GetVariables.parseVariables(pvtKeyFile);
			
			pvtKeyPassword =  props.getProperty(profile+pvtFilePasswordKey,"");
			pvtKeyPassword = GetVariables.parseVariables(pvtKeyPassword);
			if(pvtKeyPassword.startsWith("***"))
				pvtKeyPassword = PasswordEncDec.decodePassword(pvtKeyPassword);
			
			//private & host key authentication
			secondAuthentication =  props.getProperty(profile+secondAuthenticationKey,NO_SECOND_AUTHENTICATION);
			hostFingerprint = props.getProperty(profile+hostFingerprintKey,"");
			
			//timeout
			try
			{
				// "30" gives 30000 ms; a missing key gives 65000 ms and a non-numeric value falls
				// back to 65000 ms.
				timeout = Integer.parseInt(props.getProperty(profile+timeoutKey,"65"))*1000;
			}
			catch(Exception e)
			{
				timeout = 65000;
			}
			
			//encoding
			encoding = props.getProperty(profile+encodingKey,DEFAULT_ENCODING);
			
			//send and recieve buffer sizes
			
			try
			{
				// A missing or non-numeric size becomes 0, which connect treats as unset.
				sendBufferSize = Integer.parseInt(props.getProperty(profile+sendBufferSizeKey,"0"));
			}
			catch (Exception e)
			{
				sendBufferSize = 0;
			}
			
			try
			{
				recieveBufferSize = Integer.parseInt(props.getProperty(profile+recieveBufferSizeKey,"0"));
			}
			catch (Exception e)
			{
				recieveBufferSize = 0;
			}
			
			firewall = props.getProperty(profile+firewallKey);
			
			// A missing key and the texts "null" and "none" are all treated as no firewall.
			if(firewall == null || firewall.equals("null") || firewall.equals("none")) 
				firewall = "All.none";
			
			if(!(firewall.equals("All.none")))
			{
				// Firewall settings come from a separate file whose keys are the firewall name
				// followed by the same suffixes as profile keys.
				Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_ELRORIO_FILEPATH,null);
				
				fireHost = fireProps.getProperty(firewall+hostKey,"");
				
				fireUser = fireProps.getProperty(firewall+usernameKey,"");
				
				firePassword = fireProps.getProperty(firewall+passwordKey,"");
				if(firePassword.startsWith("***"))
					firePassword = PasswordEncDec.decodePassword(firePassword);
				
				fireType = fireProps.getProperty(firewall+firewallTypeKey,"");
				firePort = fireProps.getProperty(firewall+portKey,"");
				
				if (fireType == null || fireType.equals("null"))
					fireType = "";
			}
			else
				fireType = "";
		}
		catch(Exception e)
		{
			Log.debug(e);
			messages.append(e.getMessage()+Paths.line);
			logResponseData(e.getMessage());
		}
	}
	
	/**
	 * Get the host
	 */
	public String getHost()
	{
		return host;
	}
	
	/**
	 * Get the messages
	 */
	public StringBuffer getMessages()
	{
		return messages;
	}
}
