/*
 * Holds the settings for sending email: the server host, port and connection type, login
 * credentials, two key aliases, the sender, an optional debug file and two on/off flags. The full
 * constructor passes every value through its setter, so the same checks apply at construction and
 * afterwards. Every string except the debug file must be non-null, and the port must lie in
 * 1..65535. The no-argument constructor skips those checks and leaves the strings null, the port 0
 * and both flags false until setters are called.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class EmailServiceConfiguration {
    private String host;
    private int    port;
    private String connectionType;
    private String username;
    private String password;
    private String encryptionKeyAlias;
    private String signingKeyAlias;
    private String sender;
    private String debugFile;
    private boolean enableAdHocTransfer;
    private boolean enabled;
    /**
     * Message passed to the port range check; it is built once at class load by running
     * toMaskedChars and then decodeString.
     */
    private static final String PORT_MESSAGE = decodeString(toMaskedChars(""));

    public EmailServiceConfiguration(String host,
                                     int port,
                                     String connectionType,
                                     String username,
                                     String password,
                                     String encryptionKeyAlias,
                                     String signingKeyAlias,
                                     String sender,
                                     String debugFile,
                                     boolean enableAdHocTransfer,
                                     boolean enabled) {
        // Assigning through the setters means a null argument, or a port such as 0 or 70000, fails
        // here before the object can be used.
        this.setHost(host);
        this.setPort(port);
        this.setConnectionType(connectionType);
        this.setUsername(username);
        this.setPassword(password);
        this.setEncryptionKeyAlias(encryptionKeyAlias);
        this.setSigningKeyAlias(signingKeyAlias);
        this.setSender(sender);
        this.setDebugFile(debugFile);
        this.setEnableAdHocTransfer(enableAdHocTransfer);
        this.setEnabled(enabled);
    }

    public EmailServiceConfiguration() {
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        // Both bounds are inclusive: 1 and 65535 pass, while 0 and 65536 are rejected through
        // Assert with PORT_MESSAGE before the field changes.
        Assert.inRangeInclusive(
                port,
                1L,
                65535L,
                PORT_MESSAGE);
        this.port = port;
    }

    public String getConnectionType() {
        return this.connectionType;
    }

    public void setConnectionType(String connectionType) {
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getEncryptionKeyAlias() {
        return this.encryptionKeyAlias;
    }

    public void setEncryptionKeyAlias(String encryptionKeyAlias) {
        Assert.notNull(encryptionKeyAlias);
        this.encryptionKeyAlias = encryptionKeyAlias;
    }

    public String getSigningKeyAlias() {
        return this.signingKeyAlias;
    }

    public void setSigningKeyAlias(String signingKeyAlias) {
        Assert.notNull(signingKeyAlias);
        this.signingKeyAlias = signingKeyAlias;
    }

    public String getSender() {
        return this.sender;
    }

    public void setSender(String sender) {
        Assert.notNull(sender);
        this.sender = sender;
    }

    public String getDebugFile() {
        return this.debugFile;
    }

    /**
     * Unlike the other string setters, this one accepts null, so the debug file is optional.
     */
    public void setDebugFile(String debugLog) {
        this.debugFile = debugLog;
    }

    public boolean isEnableAdHocTransfer() {
        return this.enableAdHocTransfer;
    }

    public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
        this.enableAdHocTransfer = enableAdHocTransfer;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Converts the input to a char array and XORs the character with 0x7a only when the array
     * holds exactly one; empty or longer inputs come back unchanged.
     */
    private static char[] toMaskedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x7a);
        return chars;
    }

    // Reverses the XOR masking of an embedded string.
    private static String decodeString(char[] chars) {
        // Each character is XORed in place with a key chosen by its position modulo 5. Positions
        // 0, 5 and 10 use 74, positions 1 and 6 use 92, and position 4 uses 122. XOR is its own
        // inverse, so applying the same key cycle twice gives back the input.
        int sLen = chars.length;
        for (int sPos = 0; sLen > sPos; sPos++) {
            char curChar = chars[sPos];
            final int keyChar;

            switch(sPos % 5) {
                case 0:
                    keyChar = 74;
                    break;
                case 1:
                    keyChar = 92;
                    break;
                case 2:
                    keyChar = 118;
                    break;
                case 3:
                    keyChar = 43;
                    break;
                default:
                    keyChar = 122;
            }

            chars[sPos] = (char) (curChar ^ keyChar);
        }
        // Interning makes equal decoded strings share one instance.
        return (new String(chars)).intern();
    }
}
