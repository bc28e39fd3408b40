/*
 * Holds the proxy host, port and credentials that ProxySocketConnector reads to dial and
 * authenticate with a proxy. While the static flowCounter is 0, the constructor and both
 * credential setters store a null username or password as an empty string; otherwise null is kept
 * as given. The class also carries static state shared by every instance: flowCounter, which the
 * proxy services read before logging, and the flags array with its accessors.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.ArgChecks;

public class ProxyDescriptor {

    private String host;
    private int port;
    private String username;
    private String password;
    /**
     * Public, mutable and static. Its value at the moment a constructor or credential setter runs
     * decides whether null credentials are replaced with empty strings.
     */
    public static int flowCounter;
    private static com.elrorio.inet.ssh.protocol.messages.Message[] flags;

    public static com.elrorio.inet.ssh.protocol.messages.Message[] getFlags() {
        return flags;
    }

    public static void setFlags(com.elrorio.inet.ssh.protocol.messages.Message[] flags) {
        ProxyDescriptor.flags = flags;
    }

    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};
    
    public ProxyDescriptor(String host, int port, String username, String password) {
        // Read once into a local, so both credential checks in this constructor see the same
        // value.
        int flowCounter = ProxyDescriptor.flowCounter;
        // Only host is null-checked. Port is stored as given, with no range check, so 0 or a
        // negative value is accepted.
        ArgChecks.checkNotNull((Object) host);
        
        this.host = host;
        this.port = port;
        this.username = flowCounter == 0 && username == null ? "" : username;
        this.password = flowCounter == 0 && password == null ? "" : password;
    }
    
    public ProxyDescriptor() {
        // Delegates with an empty host, empty credentials and port 0. These pass the null check
        // because none of them is null.
        this("", 0, "", "");
    }
    
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        ArgChecks.checkNotNull((Object) host);
        
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = flowCounter == 0 && username == null ? "" : username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = flowCounter == 0 && password == null ? "" : password;
    }

    @Override
    public String toString() {
        // Appends host, port and username. The password field is never appended; strings[2] is
        // added with no value after it.
        StringBuilder sb = new StringBuilder();
        sb.append(strings[1]).append(host).append('\'');
        sb.append(strings[3]).append(port);
        sb.append(strings[0]).append(username).append('\'');
        sb.append(strings[2]);
        sb.append('}');
        return sb.toString();
    }

    // Strings are stored XOR-encoded with a five-character repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
