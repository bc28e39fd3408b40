package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

/**
 * Value object that contains all of the parameters required to define a SSH connection.<br>
 * These include:<br>
 * <ol>
 *  <li>proxy type</li>
 *  <li>proxy hostname</li>
 *  <li>proxy port</li>
 *  <li>proxy username</li>
 *  <li>proxy password</li>
 *  <li>SSH server hostname</li>
 *  <li>SSH port</li>
 *  <li>connection timeout</li>
 *  <li>read timeout</li>
 *  <li>socket traffic class</li>
 *  <li>TCP no-delay flag</li>
 *  <li>host key verification</li>
 *  <li>username</li>
 *  <li>password</li>
 *  <li>key pair</li>
 *  <li>public key algorithm</li>
 *  <li>client authentication</li>
 * </ol>
 */
public class SshParameters implements Serializable {

    private static final KeyPairAssembler keyPairAssembler;

    private String proxyType;
    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private String hostname;
    private int port;
    private long connectionTimeout;
    private long readingTimeout;
    private Integer socketTrafficClass;
    private Boolean tcpNoDelay;
    private HostKeyVerificationService hostKeyVerifier;
    private String username;
    private String password;
    private KeyPair keyPair;
    private PublicKeyAlgorithm publicKeyAlgorithm;
    private ClientAuthentication clientAuthentication;

    private static KeyPair loadKeyPair(File anKeyFile, String aPassphrase) {
        try {
            return keyPairAssembler.restoreKeyPair(anKeyFile, aPassphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[10], e);
        }
    }

    /**
     * Construct a new SSH parameter set with all parameters specified (including proxy parameters).
     * 
     * @param aProxyType             proxy type.
     * @param aProxyHost             proxy host.
     * @param aProxyPort             proxy port.
     * @param aProxyUsername         proxy username.
     * @param aProxyPassword         proxy password.
     * @param aSshHostname           SSH host name.
     * @param aSshPort               SSH host port. 
     * @param aConnectionTimeoutMs   connection timeout in ms.
     * @param aReadingTimeoutMs      read timeout in ms.
     * @param aSocketTrafficClass    socket traffic class.
     * @param aTcpNoDelay            whether or not the underlying socket will be configured with TCP_NODELAY.
     * @param aHostKeyVerifier       host key verifier.
     * @param aSshUsername           SSH username.
     * @param aSshPassword           SSH password (can be <code>null</code> when a key pair is supplied).
     * @param aKeyPair               key pair (can be <code>null</code> when a password is supplied).
     * @param aPublicKeyAlgorithm    public key algorithm.
     * @param aClientAuthentication  client authentication.
     */
    public SshParameters(String aProxyType, String aProxyHost, int aProxyPort,
            String aProxyUsername, String aProxyPassword, String aSshHostname,
            int aSshPort, long aConnectionTimeoutMs, long aReadingTimeoutMs,
            Integer aSocketTrafficClass, Boolean aTcpNoDelay, HostKeyVerificationService aHostKeyVerifier, String aSshUsername,
            String aSshPassword, KeyPair aKeyPair, PublicKeyAlgorithm aPublicKeyAlgorithm,
            ClientAuthentication aClientAuthentication) {
        proxyType = aProxyType;
        proxyHost = aProxyHost;
        proxyPort = aProxyPort;
        proxyUsername = aProxyUsername;
        proxyPassword = aProxyPassword;
        ArgChecks.checkNotNull((Object) aSshHostname);
        hostname = aSshHostname;
        port = aSshPort;
        connectionTimeout = aConnectionTimeoutMs;
        readingTimeout = aReadingTimeoutMs;
        socketTrafficClass = aSocketTrafficClass;
        tcpNoDelay = aTcpNoDelay;
        ArgChecks.checkNotNull(aHostKeyVerifier);
        hostKeyVerifier = aHostKeyVerifier;
        ArgChecks.checkNotNull((Object) aSshUsername);
        username = aSshUsername;
        password = aSshPassword;
        keyPair = aKeyPair;
        publicKeyAlgorithm = aPublicKeyAlgorithm;
        clientAuthentication = aClientAuthentication;
    }

    /**
     * Construct a new SSH parameter set with all parameters specified, the key pair being loaded from a file.
     * 
     * @param aProxyType             proxy type.
     * @param aProxyHost             proxy host.
     * @param aProxyPort             proxy port.
     * @param aProxyUsername         proxy username.
     * @param aProxyPassword         proxy password.
     * @param aSshHostname           SSH host name.
     * @param aSshPort               SSH host port. 
     * @param aConnectionTimeoutMs   connection timeout in ms.
     * @param aReadingTimeoutMs      read timeout in ms.
     * @param aSocketTrafficClass    socket traffic class.
     * @param aTcpNoDelay            whether or not the underlying socket will be configured with TCP_NODELAY.
     * @param aHostKeyVerifier       host key verifier.
     * @param aSshUsername           SSH username.
     * @param aSshPassword           SSH password (can be <code>null</code> when a key pair is supplied).
     * @param aKeyFile               private key file (can be <code>null</code> when a password is supplied).
     * @param aPassPhrase            passphrase.
     * @param aPublicKeyAlgorithm    public key algorithm.
     * @param aClientAuthentication  client authentication.
     */
    public SshParameters(String aProxyType, String aProxyHost, int aProxyPort,
            String aProxyUsername, String aProxyPassword, String aSshHostname,
            int aSshPort, long aConnectionTimeoutMs, long aReadingTimeoutMs,
            Integer aSocketTrafficClass, Boolean aTcpNoDelay, HostKeyVerificationService aHostKeyVerifier, String aSshUsername,
            String aSshPassword, File aKeyFile, String aPassPhrase, PublicKeyAlgorithm aPublicKeyAlgorithm,
            ClientAuthentication aClientAuthentication) {
        this(aProxyType, aProxyHost, aProxyPort, aProxyUsername, aProxyPassword,
            aSshHostname, aSshPort, aConnectionTimeoutMs, aReadingTimeoutMs,
            aSocketTrafficClass, aTcpNoDelay, aHostKeyVerifier, aSshUsername, aSshPassword,
            aKeyFile != null ? loadKeyPair(aKeyFile, aPassPhrase) : null,
            aPublicKeyAlgorithm, aClientAuthentication);
    }

    /**
     * Construct a new SSH parameter set with mandatory parameters specified (and leniant default values for other parameters).
     * 
     * @param aSshHostname           SSH host name.
     * @param aSshPort               SSH host port. 
     * @param aSshUsername           SSH username.
     * @param aSshPassword           SSH password (can be <code>null</code> when a key pair is supplied).
     * @param aKeyPair               key pair (can be <code>null</code> when a password is supplied).
     */
    public SshParameters(String aSshHostname, int aSshPort, String aSshUsername,
            String aSshPassword, KeyPair aKeyPair) {
        this(null, null, 0, null, null, aSshHostname, aSshPort, defaultTimeout,
            defaultTimeout, null, true, HostKeyVerificationService.NULL, aSshUsername, aSshPassword, aKeyPair,
            aKeyPair != null ? PublicKeyAlgorithm.algorithmFor(aKeyPair.getPublic()) : PublicKeyAlgorithm.RSA, null);
    }

    /**
     * Construct a new SSH parameter set with mandatory parameters specified (and leniant default values for other parameters).
     * 
     * @param aSshHostname           SSH host name.
     * @param aSshUsername           SSH username.
     * @param aSshPassword           SSH password (can be <code>null</code> when a key pair is supplied).
     * @param aKeyPair               key pair (can be <code>null</code> when a password is supplied).
     */
    public SshParameters(String aSshHostname, String aSshUsername,
            String aSshPassword, KeyPair aKeyPair) {
        this(aSshHostname, defaultPort, aSshUsername, aSshPassword, aKeyPair);
    }

    /**
     * Constructs a new SSH parameter set with mandatory parameters specified (and leniant default values
     * for other parameters).
     * 
     * @param sshHostname
     *            SSH host name.
     * @param sshPort
     *            SSH port number.
     * @param sshUsername
     *            SSH username.
     * @param sshPassword
     *            SSH password (optional, can be <code>null</code> when a key pair is supplied).
     * @param key
     *            key file.
     * @param passphrase
     *            passphrase (optional, specify an empty string if the key has no passphrase).
     */
    public SshParameters(String sshHostname, int sshPort, String sshUsername,
            String sshPassword, File key, String passphrase) {
        this(sshHostname, sshPort, sshUsername, sshPassword, key != null ? loadKeyPair(key, passphrase) : null);
    }

    /**
     * Constructs a new SSH parameter set with mandatory parameters specified (and leniant default values
     * for other parameters), no passphrase.
     * 
     * @param sshHostname
     *            SSH host name.
     * @param sshPort
     *            SSH port number.
     * @param sshUsername
     *            SSH username.
     * @param sshPassword
     *            SSH password (optional, can be <code>null</code> when a key pair is supplied).
     * @param key
     *            key file.
     */
    public SshParameters(String sshHostname, int sshPort, String sshUsername,
            String sshPassword, File key) {
        this(sshHostname, sshPort, sshUsername, sshPassword, key, "");
    }

    /**
     * Constructs a new SSH parameter set with mandatory parameters specified (and leniant default values
     * for other parameters), no passphrase.
     * 
     * @param sshHostname
     *            SSH host name.
     * @param sshUsername
     *            SSH username.
     * @param sshPassword
     *            SSH password (optional, can be <code>null</code> when a key pair is supplied).
     * @param key
     *            key file.
     */
    public SshParameters(String sshHostname, String sshUsername,
            String sshPassword, File key) {
        this(sshHostname, defaultPort, sshUsername, sshPassword, key);
    }

    /**
     * Constructs a new SSH parameter set with mandatory parameters specified (and leniant default values
     * for other parameters).
     * 
     * @param sshHostname
     *            SSH host name.
     * @param sshPort
     *            SSH port number.
     * @param sshUsername
     *            SSH username.
     * @param key
     *            key file.
     * @param passphrase
     *            passphrase (optional, specify an empty string if the key has no passphrase).
     */
    public SshParameters(String sshHostname, int sshPort, String sshUsername,
            File key, String passphrase) {
        this(sshHostname, sshPort, sshUsername, null, key, passphrase);
    }

    /**
     * Constructs a new SSH parameter set with mandatory parameters specified (and leniant default values
     * for other parameters).
     * 
     * @param sshHostname
     *            SSH host name.
     * @param sshUsername
     *            SSH username.
     * @param key
     *            key file.
     * @param passphrase
     *            passphrase (optional, specify an empty string if the key has no passphrase).
     */
    public SshParameters(String sshHostname, String sshUsername, File key, String passphrase) {
        this(sshHostname, defaultPort, sshUsername, key, passphrase);
    }

    /**
     * Constructs a new SSH parameter set with mandatory parameters specified (and leniant default values
     * for other parameters).
     * 
     * @param sshHostname
     *            SSH host name.
     * @param sshPort
     *            SSH port number.
     * @param sshUsername
     *            SSH username.
     * @param key
     *            key file.
     */
    public SshParameters(String sshHostname, int sshPort, String sshUsername, File key) {
        this(sshHostname, sshPort, sshUsername, key, "");
    }

    /**
     * Constructs a new SSH parameter set with mandatory parameters specified (and leniant default values
     * for other parameters).
     * 
     * @param sshHostname
     *            SSH host name.
     * @param sshUsername
     *            SSH username.
     * @param key
     *            key file.
     */
    public SshParameters(String sshHostname, String sshUsername, File key) {
        this(sshHostname, defaultPort, sshUsername, key);
    }

    /**
     * Constructs a new SSH parameter set with mandatory parameters specified (and leniant default values
     * for other parameters), no private key file.
     * 
     * @param sshHostname
     *            SSH host name.
     * @param sshPort
     *            SSH port number.
     * @param sshUsername
     *            SSH username.
     * @param sshPassword
     *            SSH password (optional, can be <code>null</code> when a key pair is supplied).
     */
    public SshParameters(String sshHostname, int sshPort, String sshUsername, String sshPassword) {
        this(sshHostname, sshPort, sshUsername, sshPassword, null, "");
    }

    /**
     * Constructs a new SSH parameter set with mandatory parameters specified (and leniant default values
     * for other parameters), no private key file.
     * 
     * @param sshHostname
     *            SSH host name.
     * @param sshUsername
     *            SSH username.
     * @param sshPassword
     *            SSH password (optional, can be <code>null</code> when a key pair is supplied).
     */
    public SshParameters(String sshHostname, String sshUsername, String sshPassword) {
        this(sshHostname, defaultPort, sshUsername, sshPassword);
    }

    public SshParameters(SshParameters anSshParameters) {
        this(anSshParameters.proxyType, anSshParameters.proxyHost,
            anSshParameters.proxyPort, anSshParameters.proxyUsername,
            anSshParameters.proxyPassword, anSshParameters.hostname,
            anSshParameters.port, anSshParameters.connectionTimeout, anSshParameters.readingTimeout,
            anSshParameters.socketTrafficClass, anSshParameters.tcpNoDelay, anSshParameters.hostKeyVerifier, anSshParameters.username,
            anSshParameters.password, anSshParameters.keyPair,
            anSshParameters.publicKeyAlgorithm, anSshParameters.clientAuthentication);
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String anProxyType) {
        proxyType = anProxyType;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String anProxyHost) {
        proxyHost = anProxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int anProxyPort) {
        proxyPort = anProxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String anProxyUsername) {
        proxyUsername = anProxyUsername;
    }

    public String getProxyUserId() {
        return proxyUsername;
    }

    public void setProxyUserId(String anProxyUserId) {
        proxyUsername = anProxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String anProxyPassword) {
        proxyPassword = anProxyPassword;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String anHostname) {
        ArgChecks.checkNotNull((Object) anHostname);
        hostname = anHostname;
    }

    public String getSshHostname() {
        return hostname;
    }

    public void setSshHostname(String anHostname) {
        ArgChecks.checkNotNull((Object) anHostname);
        hostname = anHostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int aPort) {
        port = aPort;
    }

    public int getSshPort() {
        return port;
    }

    public void setSshPort(int aPort) {
        port = aPort;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long anConnectionTimeout) {
        connectionTimeout = anConnectionTimeout;
    }

    public long getReadingTimeout() {
        return readingTimeout;
    }

    public void setReadingTimeout(long aReadingTimeout) {
        readingTimeout = aReadingTimeout;
    }

    public Integer getSocketTrafficClass() {
        return socketTrafficClass;
    }

    public void setSocketTrafficClass(Integer aSocketTrafficClass) {
        socketTrafficClass = aSocketTrafficClass;
    }

    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(Boolean aTcpNoDelay) {
        tcpNoDelay = aTcpNoDelay;
    }

    public HostKeyVerificationService getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerificationService aHostKeyVerifier) {
        ArgChecks.checkNotNull(aHostKeyVerifier);
        hostKeyVerifier = aHostKeyVerifier;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String anUsername) {
        ArgChecks.checkNotNull((Object) anUsername);
        username = anUsername;
    }

    public String getSshUsername() {
        return username;
    }

    public void setSshUsername(String anUsername) {
        ArgChecks.checkNotNull((Object) anUsername);
        username = anUsername;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String aPassword) {
        password = aPassword;
    }

    public String getSshPassword() {
        return password;
    }

    public void setSshPassword(String aPassword) {
        password = aPassword;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair aKeyPair) {
        keyPair = aKeyPair;
    }

    public void setPrivateKey(File key, String passcode) {
        keyPair = loadKeyPair(key, passcode);
    }

    public void setPrivateKey(File key) {
        setPrivateKey(key, "");
    }

    public void setPrivateKey(String keyFile, String passphrase) {
        try {
            keyPair = keyPairAssembler.restoreKeyPair(keyFile, passphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[15], e);
        }
    }

    public void setPrivateKey(String keyFile) {
        setPrivateKey(keyFile, "");
    }

    public PublicKeyAlgorithm getPublicKeyAlgorithm() {
        return publicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(PublicKeyAlgorithm aPublicKeyAlgorithm) {
        publicKeyAlgorithm = aPublicKeyAlgorithm;
    }

    public ClientAuthentication getClientAuthentication() {
        return clientAuthentication;
    }

    public void setClientAuthentication(ClientAuthentication aClientAuthentication) {
        clientAuthentication = aClientAuthentication;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append(strings[4]).append(proxyType).append('\'')
            .append(strings[18]).append(proxyHost).append('\'')
            .append(strings[20]).append(proxyPort)
            .append(strings[21]).append(proxyUsername).append('\'')
            .append(strings[8]).append(proxyPassword != null ? strings[1] : strings[16]).append('\'')
            .append(strings[6]).append(hostname).append('\'')
            .append(strings[0]).append(port)
            .append(strings[7]).append(connectionTimeout)
            .append(strings[12]).append(readingTimeout)
            .append(strings[17]).append(socketTrafficClass)
            .append(strings[19]).append(tcpNoDelay)
            .append(strings[9]).append(hostKeyVerifier)
            .append(strings[2]).append(username).append('\'')
            .append(strings[11]).append(password != null ? strings[3] : strings[13]).append('\'')
            .append(strings[14]).append(keyPair)
            .append(strings[5]).append(clientAuthentication)
            .append('}').toString();
    }

    private static final int defaultPort = 22;
    private static final int defaultTimeout = 30000;
    private static final String[] strings;

    static {
        String[] strs = new String[22];
        int[] ints = new int[7];
        int i = 0;
        String s = "";
        int l = s.length();
        char c = '\007';
        int l1 = -1;
        ints[6] = 10;
        ints[0] = 24;
        ints[1] = 23;
        ints[2] = 118;
        ints[3] = 57;
        ints[4] = 53;
        ints[5] = 110;
        label0: while (true) {
            char cc = 'a';
            String sub = s.substring(++l1, Math.min(l1 + c, s.length()));
            int intt = -1;
            while (true) {
                char[] chr = sub.toCharArray();
                for (int ll1 = 0; ll1 < chr.length; ll1++) {
                    chr[ll1] = (char) (chr[ll1] ^ (cc ^ ints[ll1 % 7]));
                }

                String str = new String(chr).intern();
                switch (intt) {
                    case 0:
                        strs[i++] = str;
                        l1 += c;
                        if (l1 < l) {
                            c = s.charAt(l1);
                            break;
                        }
                        break label0;

                    default:
                        strs[i++] = str;
                        l1 += c;
                        if (l1 < l) {
                            c = s.charAt(l1);
                            continue label0;
                        }
                        s = "";
                        l = s.length();
                        c = '\f';
                        l1 = -1;
                        break;
                }
                // switch to the second encoded block
                cc = '6';
                sub = s.substring(++l1, Math.min(l1 + c, s.length()));
                intt = 0;
            }
        }
        strings = strs;
        keyPairAssembler = new KeyPairAssembler();
    }
}
