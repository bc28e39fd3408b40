package com.elrorio.inet.ssh.util;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

/**
 * The SshParameters class contains the parameters for establishing SSH connection.
 */
public class SshParameters implements Serializable {
    private static final int defaultPort = 22;
    private static final int defaultTimeout = 30000;

    private ConnectionParameters connectionParameters;
    private User user;
    private File privateKeyFile;
    private String keyPassword;
    private HostKeyVerifier hostKeyVerifier;

    /**
     * Constructs SshParameters.
     *
     * @param connectionParameters connection params, not null
     * @param user A username and password for server authentication, not null.
     * @param privateKeyFile private key file for authentication. Passing <code>null</code>
     *                       as <code>privateKeyFile</code> means using username and password for authentication.
     * @param keyPassword password for private key. It will be ignored if <code>privateKeyFile</code> is not set.
     * Pass <code>null</code> if private key is not encrypted.
     * @param hostKeyVerifier the host key verifier, not null.
     */
    public SshParameters(
        ConnectionParameters connectionParameters,
        User user,
        File privateKeyFile,
        String keyPassword,
        HostKeyVerifier hostKeyVerifier) {
        ArgChecks.checkNotNull((Object) connectionParameters);
        this.connectionParameters = connectionParameters;
        ArgChecks.checkNotNull((Object) user);
        this.user = user;
        this.privateKeyFile = privateKeyFile;
        this.keyPassword = keyPassword;
        ArgChecks.checkNotNull((Object) hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
        loadKeyPair();
    }

    /**
     * Constructs SshParameters.
     *
     * @param host SSH server host, not null
     * @param port SSH server port
     * @param username A username for server authentication, not null.
     * @param password A password for server authentication.
     * @param privateKeyFile private key file for authentication. Passing <code>null</code>
     *                       as <code>privateKeyFile</code> means using username and password for authentication.
     * @param keyPassword password for private key. It will be ignored if <code>privateKeyFile</code> is not set.
     * Pass <code>null</code> if private key is not encrypted.
     */
    public SshParameters(String host, int port, String username, String password, File privateKeyFile, String keyPassword) {
        this(new ConnectionParameters(host, port, defaultTimeout), new User(username, password),
            privateKeyFile, keyPassword, new HostKeyFingerprintVerifier(new SshHostKeys(), true));
    }

    /**
     * Constructs SshParameters.
     *
     * @param host SSH server host, not null
     * @param port SSH server port
     * @param username A username for server authentication, not null.
     * @param keyPassword password for private key. It will be ignored if <code>privateKeyFile</code> is not set.
     * Pass <code>null</code> if private key is not encrypted.
     * @param privateKeyFile private key file for authentication. Passing <code>null</code>
     *                       as <code>privateKeyFile</code> means using username and password for authentication.
     */
    public SshParameters(String host, int port, String username, String keyPassword, File privateKeyFile) {
        this(host, port, username, "", privateKeyFile, keyPassword);
    }

    /**
     * Constructs SshParameters.
     *
     * @param host SSH server host, not null
     * @param username A username for server authentication, not null.
     * @param keyPassword password for private key. It will be ignored if <code>privateKeyFile</code> is not set.
     * @param privateKeyFile private key file for authentication. Passing <code>null</code>
     *                       as <code>privateKeyFile</code> means using username and password for authentication.
     */
    public SshParameters(String host, String username, String keyPassword, File privateKeyFile) {
        this(host, defaultPort, username, keyPassword, privateKeyFile);
    }

    /**
     * Constructs SshParameters.
     *
     * @param host SSH server host, not null
     * @param port SSH server port
     * @param username A username for server authentication, not null.
     * @param privateKeyFile private key file for authentication. Passing <code>null</code>
     *                       as <code>privateKeyFile</code> means using username and password for authentication.
     */
    public SshParameters(String host, int port, String username, File privateKeyFile) {
        this(host, port, username, "", privateKeyFile);
    }

    /**
     * Constructs SshParameters.
     *
     * @param host SSH server host, not null
     * @param username A username for server authentication, not null.
     * @param privateKeyFile private key file for authentication. Passing <code>null</code>
     *                       as <code>privateKeyFile</code> means using username and password for authentication.
     */
    public SshParameters(String host, String username, File privateKeyFile) {
        this(host, defaultPort, username, privateKeyFile);
    }

    /**
     * Constructs SshParameters.
     *
     * @param host SSH server host, not null
     * @param port SSH server port
     * @param username A username for server authentication, not null.
     * @param password A password for server authentication.
     */
    public SshParameters(String host, int port, String username, String password) {
        this(host, port, username, password, null, "");
    }

    /**
     * Constructs SshParameters.
     *
     * @param host SSH server host, not null
     * @param username A username for server authentication, not null.
     * @param password A password for server authentication.
     */
    public SshParameters(String host, String username, String password) {
        this(host, defaultPort, username, password);
    }

    /**
     * Constructs SshParameters.
     *
     * @param parameters parameters to copy from, not null
     */
    public SshParameters(SshParameters parameters) {
        this(new ConnectionParameters(parameters.connectionParameters), new User(parameters.user),
            parameters.privateKeyFile, parameters.keyPassword, parameters.hostKeyVerifier);
    }

    public ConnectionParameters getConnectionParameters() {
        return new ConnectionParameters(connectionParameters);
    }

    /**
     * Configures the values of the IP traffic class octet in the IP headers for packets sent through connection.
     * To set the value call before connecting.
     *
     * @param tc An <code>int</code> value for the bit set, must be between 0 and 255,
     *          and must be 0 <= <code>tc</code> <= 255.
     * @see Socket#setTrafficClass(int)
     */
    public void setSocketTrafficClass(int tc) {
        connectionParameters.setTrafficClass(tc);
    }

    /**
     * Returns the configured value of the IP traffic class for packets sent through connection.
     * To configure the value use {@link SshParameters#setSocketTrafficClass(int)}.
     *
     * {@link Socket#getTrafficClass()}
     */
    public int getSocketTrafficClass() {
        return connectionParameters.getTrafficClass();
    }

    /**
     * Configure whether {@link Socket socket} created to establish ssh connection should disable Nagle's algorithm
     * (<code>TCP_NODELAY = true</code>) or enable it (<code>TCP_NODELAY = false</code>).
     *
     * @param tcpNoDelay Pass <code>false</code> to enable Nagle's algorithm.
     * @see Socket#setTcpNoDelay(boolean)
     */
    public void setTcpNoDelay(boolean tcpNoDelay) {
        connectionParameters.setTcpNoDelay(tcpNoDelay);
    }

    /**
     * Get setting for <b>TCP_NODELAY</b> option which determines whether Nagle's algorithm is enabled or disabled.
     * To change the setting use {@link SshParameters#setTcpNoDelay(boolean)}.
     * Will return <code>true</code> when algorithm is disabled and <code>false</code> when is enabled.
     *
     * @see Socket#getTcpNoDelay()
     */
    public boolean getTcpNoDelay() {
        return connectionParameters.getTcpNoDelay();
    }

    public String getSshHostname() {
        return connectionParameters.getHost();
    }

    /**
     * Configure a host of SSH server the connection is established with.
     * To change the host value call before connecting.
     *
     * @param sshHostname SSH server host, not null.
     */
    public void setSshHostname(String sshHostname) {
        connectionParameters.setHost(sshHostname);
    }

    public int getSshPort() {
        return connectionParameters.getPort();
    }

    /**
     * Configure port of SSH server the connection is established with.
     * To change the port value call before connecting.
     *
     * @param sshPort port value, 0 <= <code>sshPort</code> <= 65535.
     */
    public void setSshPort(int sshPort) {
        connectionParameters.setPort(sshPort);
    }

    /**
     * Returns the time in milliseconds to wait for an connection.
     *
     * @return The time in milliseconds to wait for an connection.
     */
    public long getConnectionTimeout() {
        return connectionParameters.getConnectionTimeout();
    }

    /**
     * Configures the time in milliseconds to wait for connection to be established.
     *
     * @param time a <code>long</code> specifying the time to wait in milliseconds.
     * @see Socket#connect(SocketAddress, int)
     */
    public void setConnectionTimeout(long time) {
        connectionParameters.setConnectionTimeout(time);
    }

    /**
     * Returns the time in milliseconds to wait for data on network.
     *
     * @return The time in milliseconds to wait for data on network.
     */
    public long getReadingTimeout() {
        return connectionParameters.getSoTimeout();
    }

    /**
     * Configures the time in milliseconds to wait for data on network.
     *
     * @param time a <code>long</code> specifying the time to wait in milliseconds.
     * @see Socket#setSoTimeout(int)
     */
    public void setReadingTimeout(long time) {
        connectionParameters.setSoTimeout(time);
    }

    /**
     * Returns the proxy host, or <code>null</code> if no proxy host will be used.
     *
     * @return the proxy host, or <code>null</code> if no proxy host will be used.
     */
    public String getProxyHost() {
        return connectionParameters.getProxyHost();
    }

    /**
     * Configures the proxy host.
     *
     * @param proxyHost the proxy host.
     */
    public void setProxyHost(String proxyHost) {
        connectionParameters.setProxyHost(proxyHost);
    }

    /**
     * Returns the proxy port, or <code>0</code> if no proxy port will be used.
     *
     * @return the proxy port, or <code>0</code> if no proxy port will be used.
     */
    public int getProxyPort() {
        return connectionParameters.getProxyPort();
    }

    /**
     * Configures the proxy port.
     *
     * @param proxyPort the proxy port.
     */
    public void setProxyPort(int proxyPort) {
        connectionParameters.setProxyPort(proxyPort);
    }

    /**
     * Returns the proxy user Id, or <code>null</code> if no proxy user will be used.
     *
     * @return the proxy user Id, or <code>null</code> if no proxy user will be used.
     */
    public String getProxyUserId() {
        return connectionParameters.getProxyUserId();
    }

    /**
     * Configures the proxy user Id.
     *
     * @param proxyUserId the proxy user Id.
     */
    public void setProxyUserId(String proxyUserId) {
        connectionParameters.setProxyUserId(proxyUserId);
    }

    /**
     * Returns the proxy password, or <code>null</code> if no proxy password will be used.
     *
     * @return the proxy password, or <code>null</code> if no proxy password will be used.
     */
    public String getProxyPassword() {
        return connectionParameters.getProxyPassword();
    }

    /**
     * Configures the proxy password.
     *
     * @param proxyPassword the proxy password.
     */
    public void setProxyPassword(String proxyPassword) {
        connectionParameters.setProxyPassword(proxyPassword);
    }

    /**
     * Returns a <code>String</code> representing the proxy type in use.
     *
     * @return a <code>String</code> representing the proxy type in use.
     */
    public String getProxyType() {
        return connectionParameters.getProxyType();
    }

    /**
     * Configures the proxy type.
     *
     * @param proxyType a <code>String</code> representing the proxy type to use.
     */
    public void setProxyType(String proxyType) {
        connectionParameters.setProxyType(proxyType);
    }

    /**
     * Returns a copy of the {@code user}.
     *
     * @return {@link User}
     */
    public User getUser(){
        return new User(user);
    }

    /**
     * Returns a username for SSH server authentication.
     *
     * @return A username for SSH server authentication.
     */
    public String getSshUsername() {
        return user.getName();
    }

    /**
     * Configure a username for SSH server authentication.
     * This username will be used for authentication no matter if the username was set by this method or
     * in constructor.
     *
     * @param sshUsername A username for SSH server authentication, not null.
     */
    public void setSshUsername(String sshUsername) {
        user.setName(sshUsername);
    }

    /**
     * Returns a password for SSH server authentication.
     *
     * @return A password for SSH server authentication.
     * Returns <code>null</code> if password for authentication is not specified.
     */
    public String getSshPassword() {
        return user.getPassword();
    }

    /**
     * Configure a password for SSH server authentication.
     * This password will be used for authentication no matter if password was set by this method or
     * in constructor.
     *
     * @param sshPassword A password for SSH server authentication.
     * Pass <code>null</code> if password should be cleared.
     */
    public void setSshPassword(String sshPassword) {
        user.setPassword(sshPassword);
    }

    /**
     * Return a private key the user wants to use.
     *
     * @return File object represents a private key file or <code>null</code> if username and password
     * should be used for authentication.
     */
    public File getPrivateKey() {
        return privateKeyFile;
    }

    /**
     * Configure a private key the user wants to use.
     *
     * @param privateKeyFile a <code>File</code> represents a private key file.
     */
    public void setPrivateKey(File privateKeyFile){
        setPrivateKey(privateKeyFile, "");
    }

    /**
     * Configure a private key the user wants to use.
     *
     * @param privateKeyFile a <code>File</code> represents a private key file.
     * @param keyPassword the password used to decrypt the private key, null for no password.
     */
    public void setPrivateKey(File privateKeyFile, String keyPassword) {
      this.privateKeyFile = privateKeyFile;
      this.keyPassword = keyPassword;
      loadKeyPair();
    }

    /**
     * Configure a private key the user wants to use.
     *
     * @param privateKeyFileName a file name of a private key file, not null.
     * @throws IllegalArgumentException if a file doesn't exist or contains invalid data
     */
    public void setPrivateKey(String privateKeyFileName) {
        try {
            this.user.setKeyPair(privateKeyFileName, "");
        } catch (Exception e){
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Configure a private key the user wants to use.
     *
     * @param privateKeyFileName a file name of a private key file, not null.
     * @param keyPassword the password used to decrypt the private key, null for no password.
     * @throws IllegalArgumentException if a file doesn't exist or contains invalid data
     *  or keyPassword is bad
     */
    public void setPrivateKey(String privateKeyFileName, String keyPassword) {
        try {
            user.setKeyPair(privateKeyFileName, keyPassword);
        } catch (Exception e){
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Get a <code>KeyPair</code> the user wants to use.
     *
     * @return Java key pair object or <code>null</code> if key pair is not set.
     */
    public KeyPair getKeyPair() {
        return user.getKeyPair();
    }

    /**
     * Configure a <code>KeyPair</code> the user wants to use.
     */
    public void setPrivateKey(KeyPair keyPair){
        user.setKeyPair(keyPair);
    }

    /**
     * Returns a host key verifier.
     *
     * @return a host key verifier.
     */
    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    /**
     * Configures a host key verifier.
     *
     * @param hostKeyVerifier a host key verifier, not null.
     */
    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        ArgChecks.checkNotNull((Object) hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    /**
     * Configures a fingerprint based host key verifier.
     *
     * @param keys the fingerprints, not null.
     * @param addNewHosts if <code>true</code> new fingerprint will be added to the keys
     */
    public void setHostKeys(SshHostKeys keys, boolean addNewHosts) {
        setHostKeyVerifier(new HostKeyFingerprintVerifier(keys, addNewHosts));
    }

    /**
     * Returns string representation.
     *
     * @return string representation.
     */
    @Override
    public String toString() {
        return strings[4] + connectionParameters + strings[2] + user + strings[3] + privateKeyFile + strings[1] + (keyPassword == null ? null : "****") + '\'' + strings[0] + hostKeyVerifier + '}';
    }

    private void loadKeyPair() {
        try {
            if (privateKeyFile != null) {
                user.setKeyPair(privateKeyFile, keyPassword);
            }
        } catch (Exception e){
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    private static final String[] strings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };
    static String decode(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0, count = chars.length; i < count; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x39;
                    break;
                case 1:
                    key = 0x21;
                    break;
                case 2:
                    key = 0x47;
                    break;
                case 3:
                    key = 0x59;
                    break;
                default:
                    key = 0x23;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
