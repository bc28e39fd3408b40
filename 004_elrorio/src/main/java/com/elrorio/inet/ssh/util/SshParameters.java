/*
 * Holds the settings for one SSH connection: a ConnectionParameters for host, port, timeouts,
 * socket and proxy options; a User for name, password and key pair; an optional private key file
 * with its passphrase; and a host key verifier. Most accessors forward to the connectionParameters
 * or user object, so changes land in those shared instances. Setting a key file through the main
 * constructor or setPrivateKey(File, String) loads it into the user at once via loadPrivateKey.
 * Every other constructor chains down to the five-argument one.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

/**
 * Essential SSH connection parameters can be persisted with this class.
 */
public class SshParameters implements Serializable {
	/**
	 * Used by the constructors that take no port argument.
	 */
	private static final int DEFAULT_PORT = 22;
	/**
	 * Handed to ConnectionParameters by the six-argument constructor, which all the convenience
	 * constructors reach.
	 */
	private static final int DEFAULT_TIMEOUT = 30000;

	/**
	 * Target of all socket, connection and proxy accessors; the constructor and the setter both
	 * reject null.
	 */
	private ConnectionParameters connectionParameters;
	private User user;

	/**
	 * May be null, in which case loadPrivateKey does nothing.
	 */
	private File privateKeyFile;
	private String passphrase;

	private HostKeyVerifier hostKeyVerifier;

	/**
	 * Labels for toString plus a message at index 5 that both timeout setters share.
	 */
	private static final String[] STRINGS = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	/**
	 * The user must be assigned and both key fields set before loadPrivateKey runs, because it
	 * reads all three. An unreadable key file makes the constructor throw
	 * IllegalArgumentException.
	 */
	public SshParameters(ConnectionParameters connectionParameters, User user, File privateKeyFile, String passphrase, HostKeyVerifier hostKeyVerifier) {
        ArgChecks.checkNotNull(connectionParameters);
		this.connectionParameters = connectionParameters;
        ArgChecks.checkNotNull(user);
		this.user = user;

		this.privateKeyFile = privateKeyFile;
		this.passphrase = passphrase;
		
		ArgChecks.checkNotNull(hostKeyVerifier);
		this.hostKeyVerifier = hostKeyVerifier;
		loadPrivateKey();
	}

    /**
     * Create a new instance with the specified parameters.
     */
    public SshParameters(String hostname, int sshPort, String sshUsername,
                         String sshPublicKeyPassword, File sshPrivateKeyFile,
                         String sshPrivateKeyPassword) {
        // Installs a NullHostKeyVerifier; callers can replace it with setHostKeyVerifier.
        this(new ConnectionParameters(hostname, sshPort, (long) DEFAULT_TIMEOUT),
                new User(sshUsername, sshPublicKeyPassword), sshPrivateKeyFile, sshPrivateKeyPassword,
                new NullHostKeyVerifier());
    }

	/**
	 * Create a new instance with the specified parameters.
	 */
	public SshParameters(String hostname, int sshPort, String sshUsername, String sshPassword, File sshPrivateKeyFile) {
        this(hostname, sshPort, sshUsername, "", sshPrivateKeyFile, sshPassword);
    }

	/**
	 * Create a new instance with the specified parameters.
	 */
	public SshParameters(String hostname, String sshUsername, String sshPassword, File sshPrivateKeyFile) {
		this(hostname, DEFAULT_PORT, sshUsername, sshPassword, sshPrivateKeyFile);
	}
	
	/**
	 * Create a new instance with the specified parameters.
	 */
	public SshParameters(String hostname, int sshPort, String sshUsername, File sshPrivateKeyFile) {
		this(hostname, sshPort, sshUsername, "", sshPrivateKeyFile);
	}
	
	/**
	 * Create a new instance with the specified parameters.
	 */
	public SshParameters(String hostname, String sshUsername, File sshPrivateKeyFile) {
		this(hostname, DEFAULT_PORT, sshUsername, sshPrivateKeyFile);
	}

	/**
	 * Create a new instance with the specified parameters.
	 */
	public SshParameters(String hostname, int sshPort, String sshUsername, String sshPassword) {
		// Passes a null key file, so no key is loaded during construction.
		this(hostname, sshPort, sshUsername, sshPassword, null, "");
	}
	
	/**
	 * Create a new instance with the specified parameters.
	 */
	public SshParameters(String hostname, String sshUsername, String sshPassword) {
		this(hostname, DEFAULT_PORT, sshUsername, sshPassword);
	}

	/**
	 * Copy constructor.
	 */
	public SshParameters(SshParameters source) {
		// Builds new ConnectionParameters and User objects from the source's, so later setter
		// calls on either instance stay separate. The verifier and file are shared by reference,
		// and the file is loaded again into the new user.
		this(
			new ConnectionParameters(source.connectionParameters),
			new User(source.user), 
			source.privateKeyFile, 
			source.passphrase,
			source.hostKeyVerifier
		);
	}
	
	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}
	
	/**
	 * Socket and proxy setters called afterwards act on this new object.
	 */
	public void setConnectionParameters(ConnectionParameters connectionParameters) {
        ArgChecks.checkNotNull(connectionParameters);
		this.connectionParameters = connectionParameters;
	}
	
	// socket options
	
	public int getSocketTrafficClass() {
		return connectionParameters.getTrafficClass();
	}
	
	public void setSocketTrafficClass(int trafficClass) {
		connectionParameters.setTrafficClass(trafficClass);
	}

	public boolean getTcpNoDelay() {
		return connectionParameters.getTcpNoDelay();
	}

	public void setTcpNoDelay(boolean tcpNoDelay) {
		connectionParameters.setTcpNoDelay(tcpNoDelay);
	}
	
	// connection parameters
	
	public String getSshHostname() {
		return connectionParameters.getHost();
	}
	
	public void setSshHostname(String sshHostname) {
		connectionParameters.setHost(sshHostname);
	}
	
	public int getSshPort() {
		return connectionParameters.getPort();
	}

	public void setSshPort(int sshPort) {
		connectionParameters.setPort(sshPort);
	}

	public long getConnectionTimeout() {
		return connectionParameters.getConnectionTimeout();
	}
	
	public void setConnectionTimeout(long connectionTimeout) {
        // Accepts only 0 to Integer.MAX_VALUE. For example, -1 or 3000000000L is rejected before
        // connectionParameters changes.
        ArgChecks.checkInRange(connectionTimeout, 0L, Integer.MAX_VALUE, STRINGS[5]);
		connectionParameters.setConnectionTimeout(connectionTimeout);
	}

	public long getReadingTimeout() {
		return connectionParameters.getSoTimeout();
	}

	public void setReadingTimeout(long readingTimeout) {
        ArgChecks.checkInRange(readingTimeout, 0L, Integer.MAX_VALUE, STRINGS[5]);
		connectionParameters.setSoTimeout(readingTimeout);
	}
	
	// proxy parameters
	
	public String getProxyHost() {
		return connectionParameters.getProxyHost();
	}

	public void setProxyHost(String proxyHost) {
		connectionParameters.setProxyHost(proxyHost);
	}

	public int getProxyPort() {
		return connectionParameters.getProxyPort();
	}

	public void setProxyPort(int proxyPort) {
		connectionParameters.setProxyPort(proxyPort);
	}

	public String getProxyUserId() {
		return connectionParameters.getProxyUserId();
	}

	public void setProxyUserId(String proxyUserId) {
		connectionParameters.setProxyUserId(proxyUserId);
	}

	public String getProxyPassword() {
		return connectionParameters.getProxyPassword();
	}

	public void setProxyPassword(String proxyPassword) {
		connectionParameters.setProxyPassword(proxyPassword);
	}

	public String getProxyType() {
		return connectionParameters.getProxyType();
	}

	public void setProxyType(String proxyType) {
		connectionParameters.setProxyType(proxyType);
	}

	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
        ArgChecks.checkNotNull(user);
		this.user = user;
	}

	public String getSshUsername() {
		return user.getName();
	}

	/**
	 * Mutates the User held here, so anyone else holding that User sees the change.
	 */
	public void setSshUsername(String sshUsername) {
		this.user.setName(sshUsername);
	}

	public String getSshPassword() {
		return user.getPassword();
	}
	
	public void setSshPassword(String sshPassword) {
		this.user.setPassword(sshPassword);
	}

	// key pair and corresponding passphrase

	public File getPrivateKey() {
		return privateKeyFile;
	}
	
	public void setPrivateKey(File privateKey) {
        setPrivateKey(privateKey, "");
	}

    public void setPrivateKey(File privateKey, String sshPrivateKeyPassword) {
        this.privateKeyFile = privateKey;
        this.passphrase = sshPrivateKeyPassword;
        // Loads the key immediately. Passing a null file skips loading, so any key pair already
        // set on the user stays in place.
        loadPrivateKey();
    }

	/**
	 * Sets the key pair from string content without touching privateKeyFile or passphrase, so
	 * toString still reports the old file. Checked failures become IllegalArgumentException.
	 */
	public void setPrivateKey(String source) {
		try {
			user.setKeyPair(source, "");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setPrivateKey(String source, String passphrase) {
		try {
			user.setKeyPair(source, passphrase);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public KeyPair getKeyPair() {
		return user.getKeyPair();
	}

	public void setKeyPair(KeyPair keyPair) {
		// Like setPrivateKey(String), this leaves the file and passphrase fields unchanged.
		user.setKeyPair(keyPair);
	}

	// host key verification

	public HostKeyVerifier getHostKeyVerifier() {
		return hostKeyVerifier;
	}
	
	public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
		ArgChecks.checkNotNull(hostKeyVerifier);
		this.hostKeyVerifier = hostKeyVerifier;
	}
	
	@Override
	public String toString() {
		// A non-null passphrase is shown only as ****. A null one becomes the text null through
		// string concatenation.
		return STRINGS[2] + connectionParameters +
            STRINGS[1] + user +
            STRINGS[4] + privateKeyFile +
            STRINGS[3] + (passphrase == null ? null : "****") + '\'' +
            STRINGS[0] + hostKeyVerifier +
            '}';
	}
	
	/**
	 * Runs after every change of key file, so a bad file or passphrase surfaces where it was set,
	 * not at connect time.
	 */
	private void loadPrivateKey() {
        try {
            if (privateKeyFile != null) {
                user.setKeyPair(privateKeyFile, passphrase);
            }
        } catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Reverses the XOR masking applied to the embedded string constants.
	 */
	private static String decode(String masked) {
		// XORs each char with one of five values chosen by index % 5. For example, index 7 gives 7
		// % 5 = 2 and uses 14, and index 10 cycles back to 59. Applying the same value twice
		// restores a char, so the one routine both masks and unmasks.
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 14;
					break;
				case 3:
					mask = 119;
					break;
				default:
					mask = 41;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		// Returns the interned string, so equal results share one instance.
		return new String(chars).intern();
	}
}
