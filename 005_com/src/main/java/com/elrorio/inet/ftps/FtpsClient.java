/*
 * Runs the control channel of an FTP session that may be protected by TLS. It sends each command
 * as one text line, reads replies until a non-preliminary one arrives, and throws FtpException on
 * a negative reply. The control socket is either wrapped in TLS at once (openProtected) or
 * upgraded later by authorize, and clear can return it to the plain socket. Transfers go through a
 * DataConnector. passive() builds a connector from the server's reply, and dataPort() opens a
 * listening socket and advertises its port. Each transfer call then hands its command to
 * openConnection, which sends it, returns the data socket and reads the reply. The negotiation
 * flags and the socket fields are shared, mutable state across these calls, so calls are expected
 * in protocol order.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ThrowableUtil;
import com.elrorio.util.ssl.SslContextFactory;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Countdown;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Command strings, log texts and error messages all come from the static table strings, filled by
 * the static initializer. The instance is built only through openPlain or openProtected, so the
 * control socket is already connected and its first reply consumed before any other method runs.
 */
public class FtpsClient {
    /**
     * Byte length of an IPv4 address as returned by InetAddress.getAddress(); createActiveModeData
     * branches on this value and IPV6_LENGTH.
     */
    private static final int IPV4_LENGTH = 4;
    private static final int IPV6_LENGTH = 16;
    public static final int DEFAULT_PORT = 21;
    public static final int DEFAULT_DATA_PORT = 0;
    /**
     * The four protection-level characters accepted by protectionLevel. Only DATA_PRIVATE turns
     * dataProtected on; the other three leave it off.
     */
    public static final char DATA_CLEAR = 'C';
    public static final char DATA_SAFE = 'S';
    public static final char DATA_CONFIDENTIAL = 'E';
    public static final char DATA_PRIVATE = 'P';
    /**
     * Appended by sendCommand after every command before the bytes are written.
     */
    public static final String EOL;
    private final Ftps ftps;
    private final ConnectionParameters connectionParameters;
    private final SSLContext sslContext;
    private final String[] enabledCipherSuites;
    private final Logger logger;
    /**
     * The socket that commands are currently written to and replies read from. It may be the plain
     * socket or an SSLSocket layered on it, and close() sets it to null, which is what isClosed()
     * tests.
     */
    private Socket socket;
    /**
     * Set only by authorize to the underlying plain socket, so that clear() can fall back to it
     * after the TLS layer is dropped.
     */
    private Socket plainSocket;
    /**
     * Holds the TLS control socket that clear() replaced, keeping the reference after the switch
     * back to plainSocket.
     */
    private Socket sslSocket;
    private DataConnector dataConnector;
    /**
     * Decides whether connectors created later wrap their data sockets in TLS. It is set by
     * connect from the secured flag and by protectionLevel, and is read when passive() or
     * dataPort() builds a connector.
     */
    private boolean dataProtected;
    /**
     * Both flags start from the Ftps settings but are overwritten during negotiation: passive()
     * may rewrite useEPSV and sendActiveCommand may rewrite useEPRT, and each new value holds for
     * later calls.
     */
    private boolean useEPSV;
    private boolean useEPRT;
    private String portAddress;
    /**
     * Null until a PassiveConnector fails to reach its primary host and falls back. Once set,
     * connect and passive() swap which host is tried first: the Ftps hostname becomes primary and
     * the address from the reply becomes the fallback.
     */
    private String resolvedHostname;
    private boolean shutdownCCC;
    private boolean connectBeforeCommand;
    private FtpsCertificateVerifier ftpsCertificateVerifier;
    /**
     * Updated by readResponse before the negative check, so it also holds a reply that caused an
     * exception.
     */
    private Response lastResponse;
    /**
     * Buffer sizes are applied only to passive data sockets, by PassiveConnector.createDataSocket;
     * a value of zero is passed through as is.
     */
    private int sendBufferSize;
    private int receiveBufferSize;
    /**
     * Only values that pass isIpv4Address are stored. When set, passive() ignores the address
     * fields of a PASV-style reply and connects here instead.
     */
    private String natAddress;
    private boolean autoDetectIpv6;
    private HandshakeCompletedListener sslHandshakeCompletedListener;
    private static final String[] strings;
    // flow flags read by Fxps; set in normal runs
    private static final int[] statusFlags = new int[0];

    /**
     * Returns the same static array on every call; it is created with length zero and nothing in
     * this class writes to it.
     */
    public static int[] getStatusFlags() {
        return statusFlags;
    }

    /**
     * Connects the control channel in the clear; TLS can be started afterwards with authorize.
     */
    public static FtpsClient openPlain(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] enabledCipherSuites, Logger logger) throws FtpException {
        FtpsClient ftpsClient = new FtpsClient(ftps, connectionParameters, sslContext, enabledCipherSuites, logger);
        ftpsClient.connect(false);
        return ftpsClient;
    }

    /**
     * Wraps the control socket in TLS right after the TCP connect, before the first reply is read,
     * so all control traffic, including that reply, is encrypted.
     */
    public static FtpsClient openProtected(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] enabledCipherSuites, Logger logger) throws FtpException {
        FtpsClient ftpsClient = new FtpsClient(ftps, connectionParameters, sslContext, enabledCipherSuites, logger);
        ftpsClient.connect(true);
        return ftpsClient;
    }

    /**
     * Copies the negotiation settings out of ftps once. Later changes made through ftps are not
     * re-read; the setters on this client change only its own copies.
     */
    private FtpsClient(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] enabledCipherSuites, Logger logger) {
        this.ftps = ftps;
        this.connectionParameters = connectionParameters;
        this.sslContext = sslContext;
        this.enabledCipherSuites = enabledCipherSuites;
        this.logger = logger;
        this.useEPSV = this.ftps.getUseEPSV();
        this.useEPRT = this.ftps.getUseEPRT();
        this.autoDetectIpv6 = this.ftps.getAutoDetectIpv6();
        this.ftpsCertificateVerifier = this.ftps.getFtpsCertificateVerifier();
        this.shutdownCCC = this.ftps.getShutdownCCC();
        this.sslHandshakeCompletedListener = this.ftps.getSslHandshakeCompletedListener();
    }

    /**
     * Sets up the control socket, the initial data connector and the read timeout, then consumes
     * the server's first reply; any failure, including a negative reply, arrives as FtpException.
     */
    private void connect(boolean secured) throws FtpException {
        try {
            this.socket = this.connectionParameters.createSocket();
            if (secured) {
                // autoClose is true here, so closing the TLS socket also closes the TCP socket
                // beneath it; no plain socket is kept, which makes clear() leave this.socket in
                // place.
                this.socket = this.createSslSocket(this.socket, true);
            }

            // The initial connector is built with port 0. A transfer needs passive() or dataPort()
            // first so that a connector with a real port replaces it.
            if (this.resolvedHostname != null) {
                this.dataConnector = new PassiveConnector(this, this.ftps.getHostname(), this.connectionParameters.getHost(), 0, this.ftps.getTimeout(), secured, this.connectBeforeCommand);
            } else {
                this.dataConnector = new PassiveConnector(this, this.connectionParameters.getHost(), this.ftps.getHostname(), 0, this.ftps.getTimeout(), secured, this.connectBeforeCommand);
            }

            this.dataProtected = secured;
            // The timeout must be set before readResponse, or a silent server would block the read
            // with no limit.
            this.applyTimeout(this.socket);
            this.readResponse();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Closes both control sockets and the data connector, ignoring errors, then nulls the fields
     * so isClosed() reports true and ensureOpen rejects further requests. Sockets already returned
     * to callers by transfer methods are not touched.
     */
    public void close() {
        IoUtils.closeQuietly(this.socket);
        IoUtils.closeQuietly(this.plainSocket);
        if (this.dataConnector != null) {
            this.dataConnector.close();
        }

        this.socket = null;
        this.plainSocket = null;
        this.dataConnector = null;
    }

    public void setAutoDetectIpv6(boolean autoDetectIpv6) {
        this.autoDetectIpv6 = autoDetectIpv6;
    }

    public boolean getAutoDetectIpv6() {
        return this.autoDetectIpv6;
    }

    public boolean isClosed() {
        return this.socket == null;
    }

    /**
     * Guards sendRequest only; sendCommand and readResponse called directly on a closed client
     * fail with a NullPointerException wrapped in FtpException instead.
     */
    private void ensureOpen() {
        if (this.isClosed()) {
            throw new IllegalStateException(strings[55]);
        }
    }

    /**
     * Accepts the address when the StringTokenizer over it yields exactly four tokens. Both
     * setNATAddress and passive() rely on this test.
     */
    private boolean isIpv4Address(String address) {
        StringTokenizer tokenizer = new StringTokenizer(address.substring(0, address.length()), "");
        return tokenizer.countTokens() == 4;
    }

    public String getPortAddress() {
        return this.portAddress;
    }

    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    /**
     * Also updates the current connector when it is passive; an ActiveConnector ignores this flag
     * and always sends the command before accepting.
     */
    public void setConnectBeforeCommand(boolean value) {
        this.connectBeforeCommand = value;
        if (this.dataConnector != null && this.dataConnector instanceof PassiveConnector) {
            ((PassiveConnector)this.dataConnector).setConnectBeforeCommand(value);
        }

    }

    /**
     * Rejected addresses raise the same table message that passive() uses when natAddress fails
     * the check.
     */
    public void setNATAddress(String address) throws FtpException {
        if (this.isIpv4Address(address)) {
            this.natAddress = address;
        } else {
            throw new FtpException(strings[2]);
        }
    }

    public String getNATAddress() {
        return this.natAddress;
    }

    public HandshakeCompletedListener getSslHandshakeCompletedListener() {
        return this.sslHandshakeCompletedListener;
    }

    public void setSslHandshakeCompletedListener(HandshakeCompletedListener sslHandshakeCompletedListener) {
        this.sslHandshakeCompletedListener = sslHandshakeCompletedListener;
    }

    public boolean getConnectBeforeCommand() {
        return this.connectBeforeCommand;
    }

    /**
     * Full request and reply cycle: the open check, then the write, then reading up to the final
     * reply, which throws on a negative code.
     */
    public Response sendRequest(String cmd) throws FtpException {
        this.ensureOpen();
        this.sendCommand(cmd);
        return this.readResponse();
    }

    public Response getLastResponse() {
        return this.lastResponse;
    }

    /**
     * Writes one command line and flushes it, then fires a command event and logs it. The event is
     * fired only after the flush succeeds, so listeners never see a command that failed to send.
     */
    public void sendCommand(String cmd) throws FtpException {
        ArgChecks.checkNotNull(cmd);

        try {
            OutputStream stream = this.socket.getOutputStream();
            // Without a wire encoding the platform default charset is used, so non-ASCII paths
            // depend on the JVM's default when no encoding is configured.
            if (this.ftps.getWireEncoding() != null) {
                stream.write((cmd + EOL).getBytes(this.ftps.getWireEncoding()));
            } else {
                stream.write((cmd + EOL).getBytes());
            }

            stream.flush();
            this.ftps.fireEvent(new FtpCommandEvent(this.ftps, cmd));
            // A command beginning with the table prefix at index 33 is logged as the fixed table
            // text at index 32 instead of its own text.
            if (cmd != null && cmd.startsWith(strings[33])) {
                this.logger.info(strings[32]);
            } else {
                this.logger.info(cmd);
            }

        } catch (Exception e) {
            this.logger.log(Level.WARNING, strings[31], e);
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Reads replies until one is not preliminary. Each intermediate reply is only logged; the
     * final one is logged, fired as an event, stored and then checked.
     */
    public Response readResponse() throws FtpException {
        try {
            BufferedReader in;
            // A new reader is wrapped around the socket stream on each call, using the wire
            // encoding when one is set, matching how sendCommand encodes.
            if (this.ftps.getWireEncoding() != null) {
                in = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), this.ftps.getWireEncoding()));
            } else {
                in = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            }

            Response response;
            for(response = Response.readFrom(in); response.isPreliminary(); response = Response.readFrom(in)) {
                this.logger.info(response.toString());
            }

            this.ftps.fireEvent(new FtpResponseEvent(this.ftps, response.toString()));
            this.logger.info(response.toString());
            this.lastResponse = response;
            // The FtpException thrown here is caught below and wrapped again with the same
            // message, so callers see the reply text as the exception message.
            checkResponse(response);
            return response;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Only negative replies throw; the message is the reply's text form, which bufferSize later
     * matches by prefix.
     */
    private static void checkResponse(Response response) throws FtpException {
        if (response.isNegative()) {
            throw new FtpException(response.toString());
        }
    }

    public boolean isShutdownCCC() {
        return this.shutdownCCC;
    }

    public void setShutdownCCC(boolean shutdownCCC) {
        this.shutdownCCC = shutdownCCC;
    }

    public void setUseEPSV(boolean useEPSV) {
        this.useEPSV = useEPSV;
    }

    public boolean getUseEPSV() {
        return this.useEPSV;
    }

    public void setUseEPRT(boolean useEPRT) {
        this.useEPRT = useEPRT;
    }

    public boolean getUseEPRT() {
        return this.useEPRT;
    }

    /**
     * Returns the reply so the caller can tell from its code whether a password is still required.
     */
    public Response userName(String userName) throws FtpException {
        ArgChecks.checkNotNull(userName);
        return this.sendRequest(strings[41] + userName);
    }

    public Response password(String password) throws FtpException {
        ArgChecks.checkNotNull(password);
        return this.sendRequest(strings[20] + password);
    }

    /**
     * Unlike the neighbouring commands it does not check its argument, so a null is sent as the
     * text "null".
     */
    public void account(String password) throws FtpException {
        this.sendRequest(strings[52] + password);
    }

    public void changeWorkingDirectory(String path) throws FtpException {
        ArgChecks.checkNotNull(path);
        this.sendRequest(strings[1] + path);
    }

    public void changeToParentDirectory() throws FtpException {
        this.sendRequest(strings[3]);
    }

    public void structureMount(String path) throws FtpException {
        ArgChecks.checkNotNull(path);
        this.sendRequest(strings[34] + path);
    }

    public void reinitialize() throws FtpException {
        this.sendRequest(strings[22]);
    }

    /**
     * Any FtpException is swallowed, including a failure to write. No socket is closed here;
     * close() is still needed.
     */
    public void quit() throws FtpException {
        try {
            this.sendRequest(strings[46]);
        } catch (FtpException e) {
            //Do nothing
        }
    }

    /**
     * Tests whether the address looks like IPv6 by using the patterns in the string table. If the
     * address starts with any of the three prefixes at indexes 27 to 29, the tail starting three
     * characters before the marker position is checked, and four tokens there mean true at once.
     * Otherwise the address must contain at most one match of the pattern at 27. With no match it
     * must split into exactly eight tokens, and every character of every token must match the
     * pattern at 26.
     */
    private boolean isIpv6Address(String address) {
        Object regex;
        if (!address.startsWith(strings[27]) && !address.startsWith(strings[28]) && !address.startsWith(strings[29])) {
            regex = strings[27];
        } else {
            regex = address.substring(address.indexOf("") - 3);
            StringTokenizer tokenizer2 = new StringTokenizer(((String)regex).substring(0, ((String)regex).length()), "");
            if (tokenizer2.countTokens() == 4) {
                return true;
            }

            regex = strings[27];
        }

        Pattern pattern0 = Pattern.compile((String)regex);
        Matcher matcher = pattern0.matcher(address);
        int count0 = 0;

        while(matcher.find()) {
            ++count0;
        }

        // More than one occurrence of the table-27 pattern rejects the address.
        if (count0 > 1) {
            return false;
        }

        StringTokenizer tokenizer = new StringTokenizer(address, "", false);
        Vector tokens = new Vector();

        while(tokenizer.hasMoreElements()) {
            tokens.add(tokenizer.nextToken());
        }

        // When the pattern does not occur at all, the full eight groups are required.
        if (count0 == 0 && tokens.size() != 8) {
            return false;
        }

        // Each character is tested on its own against the table-26 pattern; one failing character
        // rejects the whole address.
        Pattern pattern = Pattern.compile(strings[26]);

        for(int i = 0; i < tokens.size(); ++i) {
            String currentToken = (String)tokens.get(i);

            for(int j = 0; j < currentToken.length(); ++j) {
                if (!pattern.matcher(Character.toString(currentToken.charAt(j))).find()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Decides between the two active-mode commands and sends it with the local listening address.
     * activeData is built with the useEPRT value held before this call; the checks below only
     * choose which command sends it and update the flag for later calls.
     */
    private void sendActiveCommand() throws FtpException {
        FtpsClient.ActiveModeData activeData = this.createActiveModeData();
        // With either option on, an IPv6 hostname in activeData keeps the extended command.
        // Otherwise it is kept only if the server reports the table-18 feature, and in every other
        // case the plain command is used.
        if (this.useEPRT || this.autoDetectIpv6) {
            boolean useEprt = this.isIpv6Address(activeData.getHostname());

            if (useEprt) {
                this.logger.fine(strings[17] + activeData.getHostname());
            }

            if (useEprt) {
                useEprt = activeData.isEPRTRequired();
            } else if (this.ftps.isFeatureSupported(strings[18])) {
                useEprt = activeData.isEPRTRequired();
            } else {
                useEprt = false;
            }

            // Overwrites the field, so the choice made here carries over to every later dataPort()
            // call.
            this.useEPRT = useEprt;
        }

        if (this.useEPRT) {
            this.sendEprt(activeData.getCommandData());
        } else {
            this.sendPort(activeData.getCommandData());
        }
    }

    /**
     * A negative reply or I/O failure reaches the caller as FtpException; the catch rethrows it
     * unchanged.
     */
    private void sendEprt(String commandData) throws FtpException {
        try {
            this.sendRequest(strings[62] + commandData);
        } catch (FtpException e) {
            throw e;
        }
    }

    private void sendPort(String commandData) throws FtpException {
        try {
            this.sendRequest(strings[0] + commandData);
        } catch (FtpException e) {
            throw e;
        }
    }

    /**
     * Picks the encoder from the local address length and useEPRT. A 16-byte address without EPRT
     * is refused, since PORT can only carry four address bytes, and a length other than 4 or 16
     * yields null.
     */
    private FtpsClient.ActiveModeData createActiveModeData() throws FtpException {
        byte[] address = this.getLocalAddressBytes();
        if (address.length == IPV6_LENGTH && !this.useEPRT) {
            throw new FtpException(strings[44]);
        } else {
            // 16 bytes with EPRT goes to the IPv6 encoder, 4 bytes with EPRT to the IPv4 EPRT
            // encoder, and 4 bytes without EPRT to the PORT encoder.
            return address.length == IPV6_LENGTH && this.useEPRT ? this.createEprtIpv6Data(address) : (address.length == IPV4_LENGTH && this.useEPRT ? this.createEprtIpv4Data(address) : (address.length == IPV4_LENGTH && !this.useEPRT ? this.createPortData(address) : null));
        }
    }

    /**
     * Builds the address text and the PORT argument from the four address bytes followed by the
     * listening port split into high and low bytes.
     */
    private FtpsClient.ActiveModeData createPortData(byte[] address) {
        String ip = "";

        for(int i = 0; i < address.length; ++i) {
            // Masking with 255 turns Java's signed byte into 0 to 255; for example, byte -64
            // becomes 192.
            int byteRepresentation = address[i] & 255;
            ip = ip + byteRepresentation + "";
        }

        // The cast requires dataPort() to have installed an ActiveConnector first; with a
        // PassiveConnector in place it throws ClassCastException.
        int localPort = ((FtpsClient.ActiveConnector)this.dataConnector).getLocalPort();
        // Port 5000 gives high byte 5000 >> 8 = 19 and low byte 5000 & 255 = 136.
        String strLocalPort = Integer.toString(localPort >> 8 & 255);
        strLocalPort = strLocalPort + "";
        strLocalPort = strLocalPort + Integer.toString(localPort & 255);
        return new FtpsClient.ActiveModeData(ip, ip + strLocalPort);
    }

    /**
     * Builds the address text for the IPv4 form and the command argument, combining the table-40
     * prefix, the address and the full decimal port.
     */
    private FtpsClient.ActiveModeData createEprtIpv4Data(byte[] address) {
        String ip = "";

        for(int i = 0; i < address.length; ++i) {
            int byteRepresentation = address[i] & 255;
            ip = ip + byteRepresentation + "";
        }

        // Drops the last character of the joined address text.
        ip = ip.substring(0, ip.length() - 1);
        return new FtpsClient.ActiveModeData(ip, strings[40] + ip + "" + this.computeLocalPort() + "");
    }

    /**
     * Formats the 16 address bytes as eight groups of two hex bytes each, then adds the table-59
     * prefix and the port to form the command argument.
     */
    private FtpsClient.ActiveModeData createEprtIpv6Data(byte[] address) {
        String ip = "";

        for(int i = 0; i < address.length; ++i) {
            // Adding 256 before formatting forces three hex digits, and substring(1) keeps the
            // last two, which gives zero padding. For example, 0x0a gives 266, then "10a", then
            // "0a", and byte -1 gives 511, then "1ff", then "ff".
            String strByteRepresentationH = Integer.toString((address[i] & 255) + 256, 16).substring(1);
            // The loop advances i twice per pass, so each pass consumes one high and one low byte;
            // the length must be even, and only 16-byte arrays reach here.
            i++;
            String strByteRepresentationL = Integer.toString((address[i] & 255) + 256, 16).substring(1);
            ip = ip + strByteRepresentationH + strByteRepresentationL + "";
        }

        String hostname = ip.substring(0, ip.length() - 1);
        String cmd = strings[59] + ip + "" + this.computeLocalPort() + "";
        return new FtpsClient.ActiveModeData(hostname, cmd);
    }

    /**
     * Splits the listening port into high and low bytes and recombines them. For any port from 0
     * to 65535 this gives back the same number: 5000 becomes 19 and 136, then 19 * 256 + 136 =
     * 5000.
     */
    private int computeLocalPort() {
        int localPort = ((FtpsClient.ActiveConnector)this.dataConnector).getLocalPort();
        String strLocalPortH = Integer.toString(localPort >> 8 & 255);
        String strLocalPortL = Integer.toString(localPort & 255);
        return Integer.parseInt(strLocalPortH) * 256 + Integer.parseInt(strLocalPortL);
    }

    /**
     * The order matters: the old connector is closed, the new listening socket is bound inside
     * range, and only then is the command sent, because the encoders read the port from this new
     * connector.
     */
    public void dataPort(ServerSocketUtil.PortRange range) throws FtpException {
        this.dataConnector.close();
        this.dataConnector = new FtpsClient.ActiveConnector(range, this.dataProtected, this.sslContext);
        this.sendActiveCommand();
    }

    /**
     * An explicit port address, when set, takes precedence over the local end of the control
     * socket; it is resolved to its raw bytes, 4 or 16 of them.
     */
    private byte[] getLocalAddressBytes() throws FtpException {
        try {
            return this.getPortAddress() != null ? InetAddress.getByName(this.getPortAddress()).getAddress() : this.socket.getLocalAddress().getAddress();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Negotiates the passive data address and replaces dataConnector with a PassiveConnector for
     * it. The extended argument is not read; the EPSV choice comes from useEPSV and, when
     * auto-detection is on, from the hostname and server features.
     */
    public void passive(boolean extended) throws FtpException {
        // When the hostname is neither IPv6 nor IPv4, it is resolved on a background thread with a
        // one-second limit. On success Ftps gets the numeric address, so the IPv6 test can be
        // repeated on it.
        if (this.useEPSV || this.autoDetectIpv6) {
            boolean extended1 = this.isIpv6Address(this.ftps.getHostname());

            boolean isIpv4 = this.isIpv4Address(this.ftps.getHostname());
            if (!extended1 && !isIpv4) {
                try {
                    FtpsClient.AsyncReverseDNSLookup lookup = new FtpsClient.AsyncReverseDNSLookup(this.ftps.getHostname());
                    // The loop polls every millisecond until resolution or 1000 ms pass. The
                    // lookup thread is not stopped on timeout and may finish later without effect.
                    Countdown countdown = new Countdown(1000L);
                    lookup.start();

                    while(!countdown.expired()) {
                        Thread.sleep(1L);
                        if (lookup.resolved) {
                            // Stores the numeric address in ftps with the second argument false,
                            // then logs the elapsed milliseconds as the timeout minus the time
                            // remaining.
                            this.ftps.setHostname(lookup.hostname, false);
                            this.logger.fine(strings[5] + (countdown.getTimeout() - countdown.remaining()) + strings[7] + this.ftps.getHostname() + "");
                            break;
                        }
                    }

                    // When the lookup failed, the log message gets an extra table suffix only if
                    // the time ran out, rather than the lookup raising an error.
                    if (!lookup.resolved) {
                        String msg = strings[6];
                        if (countdown.expired()) {
                            msg = msg + strings[10];
                        }

                        this.logger.fine(msg);
                    }

                    // Any exception in the lookup block is ignored, leaving the earlier IPv6
                    // result in place.
                    extended1 = this.isIpv6Address(this.ftps.getHostname());
                } catch (Exception e) {
                    //Do nothing
                }
            }

            // An IPv6 address forces the extended command; otherwise it is used only if the server
            // reports the table-8 feature. The result overwrites useEPSV for later calls too.
            extended1 = extended1 ? true : this.ftps.isFeatureSupported(strings[8]);
            this.useEPSV = extended1;
        }

        Response response;
        if (!this.useEPSV) {
            response = this.sendRequest(strings[4]);
        } else {
            response = this.sendRequest(strings[8]);
        }

        String responseMessage = response.getMessage();
        String hostname = "";
        int portNum = 0;
        // The extended reply carries only a port, so the host is the peer address of the control
        // socket.
        if (this.useEPSV) {
            hostname = this.socket.getInetAddress().getHostAddress();
            portNum = Integer.parseInt(this.extractPassiveAddress(responseMessage));
        } else {
            // Character 40 is '(' and 41 is ')'. Without a parenthesis the whole message is used
            // and must split into exactly six tokens; with one, only the text between the first
            // '(' and the first ')' is kept.
            if (responseMessage.indexOf(40) == -1) {
                StringTokenizer tokens = new StringTokenizer(responseMessage, "");
                if (tokens.countTokens() != 6) {
                    throw new FtpException(strings[9]);
                }
            } else {
                responseMessage = responseMessage.substring(responseMessage.indexOf(40) + 1, responseMessage.indexOf(41));
            }

            boolean passiveIP = false;
            // With a NAT address the first four comma-separated fields (44 is ',') are skipped and
            // natAddress replaces them. An invalid NAT address throws here as well as in
            // setNATAddress.
            if (ByteStrings.isNotEmpty(this.natAddress)) {
                passiveIP = this.isIpv4Address(this.natAddress);
                if (passiveIP) {
                    hostname = this.natAddress;

                    for(int i = 0; i < 4; ++i) {
                        responseMessage = responseMessage.substring(responseMessage.indexOf(44) + 1, responseMessage.length());
                    }
                } else {
                    throw new FtpException(strings[2]);
                }
            } else {
                // Otherwise the host is built from the first four comma fields, and what remains
                // after the fourth comma is the two port fields.
                for(int i = 0; i < 4; ++i) {
                    hostname = hostname + responseMessage.substring(0, responseMessage.indexOf(44));
                    responseMessage = responseMessage.substring(responseMessage.indexOf(44) + 1, responseMessage.length());
                    if (i != 3) {
                        hostname = hostname + "";
                    }
                }
            }

            // For the reply fields "192,168,1,10,19,136" the remaining text is "19,136", giving
            // high 19 and low 136.
            int portNumHigh = Integer.parseInt(responseMessage.substring(0, responseMessage.indexOf(44)));
            int portNumLow = Integer.parseInt(responseMessage.substring(responseMessage.indexOf(44) + 1, responseMessage.length()));
            // 19 * 256 + 136 = 5000.
            portNum = portNumHigh * 256 + portNumLow;
        }

        // Before any fallback, the address from the reply is tried first and the Ftps hostname is
        // the fallback. After a fallback has set resolvedHostname, the order is reversed. Proxy
        // settings from the control connection are passed on only when a proxy host is configured.
        if (this.resolvedHostname != null) {
            if (this.connectionParameters.getProxyHost() == null) {
                this.dataConnector = new PassiveConnector(this, this.ftps.getHostname(), hostname, portNum, this.ftps.getTimeout(), this.dataProtected, this.connectBeforeCommand);
            } else {
                this.dataConnector = new PassiveConnector(this, this.ftps.getHostname(), hostname, portNum, this.ftps.getTimeout(), this.dataProtected, this.connectBeforeCommand, this.connectionParameters.getProxyHost(), this.connectionParameters.getProxyPort(), this.connectionParameters.getProxyUserId(), this.connectionParameters.getProxyPassword(), this.connectionParameters.getProxyType());
            }
        } else if (this.connectionParameters.getProxyHost() == null) {
            this.dataConnector = new PassiveConnector(this, hostname, this.ftps.getHostname(), portNum, this.ftps.getTimeout(), this.dataProtected, this.connectBeforeCommand);
        } else {
            this.dataConnector = new PassiveConnector(this, hostname, this.ftps.getHostname(), portNum, this.ftps.getTimeout(), this.dataProtected, this.connectBeforeCommand, this.connectionParameters.getProxyHost(), this.connectionParameters.getProxyPort(), this.connectionParameters.getProxyUserId(), this.connectionParameters.getProxyPassword(), this.connectionParameters.getProxyType());
        }

    }

    public void transferMode(String mode) throws FtpException {
        ArgChecks.checkNotNull(mode);
        this.sendRequest(strings[24] + mode);
    }

    public void representationType(String type) throws FtpException {
        ArgChecks.checkNotNull(type);
        this.sendRequest(strings[45] + type);
    }

    public void fileStructure(char structureType) throws FtpException {
        this.sendRequest(strings[49] + structureType);
    }

    public void allocate(int fileSize) throws FtpException {
        this.sendRequest(strings[16] + fileSize);
    }

    public void allocate(int fileSize, int recordSize) throws FtpException {
        this.sendRequest(strings[16] + fileSize + strings[38] + recordSize);
    }

    public void restart(String marker) throws FtpException {
        this.sendRequest(strings[21] + marker);
    }

    /**
     * Data-transfer commands like this one go through the current connector, which sends the
     * command, opens the data socket and reads the reply. The caller owns the returned socket and
     * must close it.
     */
    public Socket retrieve(String filename) throws FtpException {
        ArgChecks.checkNotNull(filename, strings[14]);
        return this.dataConnector.openConnection(strings[15] + filename);
    }

    public Socket store(String filename) throws FtpException {
        ArgChecks.checkNotNull(filename, strings[14]);
        return this.dataConnector.openConnection(strings[54] + filename);
    }

    /**
     * With a null filename the table-60 command is sent without an argument.
     */
    public Socket storeUnique(String filename) throws FtpException {
        if (filename != null) {
            return this.dataConnector.openConnection(strings[61] + filename);
        } else {
            return this.dataConnector.openConnection(strings[60]);
        }
    }

    public Socket append(String filename) throws FtpException {
        return this.dataConnector.openConnection(strings[23] + filename);
    }

    /**
     * Sends two requests in order; if the first reply is negative the exception stops the second
     * from being sent.
     */
    public void rename(String from, String to) throws FtpException {
        ArgChecks.checkNotNull(from);
        ArgChecks.checkNotNull(to);
        this.sendRequest(strings[12] + from);
        this.sendRequest(strings[11] + to);
    }

    public void abort() throws FtpException {
        this.sendRequest(strings[53]);
    }

    public void delete(String filename) throws FtpException {
        ArgChecks.checkNotNull(filename);
        this.sendRequest(strings[39] + filename);
    }

    public void removeDirectory(String dirname) throws FtpException {
        ArgChecks.checkNotNull(dirname);
        this.sendRequest(strings[58] + dirname);
    }

    public void makeDirectory(String dirname) throws FtpException {
        ArgChecks.checkNotNull(dirname);
        this.sendRequest(strings[13] + dirname);
    }

    /**
     * Returns the whole reply message, not a parsed path.
     */
    public String printWorkingDirectory() throws FtpException {
        Response response = this.sendRequest(strings[25]);
        return response.getMessage();
    }

    /**
     * The path is appended after a single space only when it is non-empty, so an empty path sends
     * the bare command.
     */
    public Socket list(String path) throws FtpException {
        ArgChecks.checkNotNull(path);
        path = strings[43] + (path.length() > 0 ? " " + path : "");
        return this.dataConnector.openConnection(path);
    }

    public Socket nameList(String path) throws FtpException {
        ArgChecks.checkNotNull(path);
        path = strings[19] + (path.length() > 0 ? " " + path : "");
        return this.dataConnector.openConnection(path);
    }

    public String siteParameters() throws FtpException {
        Response response = this.sendRequest(strings[50]);
        return response.getMessage();
    }

    public String system() throws FtpException {
        Response response = this.sendRequest(strings[56]);
        return response.getMessage();
    }

    public String status(String path) throws FtpException {
        Response response = this.sendRequest(strings[57] + path);
        return response.getMessage();
    }

    public String help(String path) throws FtpException {
        Response response = this.sendRequest(strings[36] + path);
        return response.getMessage();
    }

    public Response noop() throws FtpException {
        return this.sendRequest(strings[42]);
    }

    /**
     * The request goes out on the current plain socket first, and the socket is upgraded only
     * after a positive reply; a negative reply throws before any field changes. The TLS layer is
     * created with autoClose false, so the plain socket stays usable for clear().
     */
    public void authorize(String mechanism) throws FtpException {
        this.sendRequest(strings[51] + mechanism);
        this.plainSocket = this.socket;
        this.socket = this.createSslSocket(this.socket, false);
    }

    /**
     * Finds the delimiters around the address in the reply and returns the first token between
     * them. If the first search finds nothing, a second search is made, and if that also fails the
     * method throws with the table-63 message. In that second case the end position is the end of
     * the message.
     */
    private String extractPassiveAddress(String replyMessage) throws FtpException {
        int openBracket = replyMessage.indexOf("");
        int closeBracket;
        String address;
        if (openBracket != -1) {
            openBracket = replyMessage.indexOf("");
            closeBracket = replyMessage.indexOf("");
        } else {
            openBracket = replyMessage.indexOf("");
            if (openBracket == -1) {
                throw new FtpException(strings[63]);
            }

            openBracket = replyMessage.indexOf("");
            closeBracket = replyMessage.length();
        }

        address = replyMessage.substring(openBracket + 1, closeBracket);
        StringTokenizer tokenizer = new StringTokenizer(address.substring(0, address.length()), "");
        return tokenizer.nextToken();
    }

    /**
     * Layers a client-mode TLS socket over an existing connected socket, using the peer's numeric
     * address and port as the session peer.
     */
    private Socket createSslSocket(Socket socket, boolean autoClose) throws FtpException {
        SSLSocketFactory factory = this.sslContext.getSocketFactory();
        String host = socket.getInetAddress().getHostAddress();
        int port = socket.getPort();

        try {
            SSLSocket sslSocket = (SSLSocket)factory.createSocket(socket, host, port, autoClose);
            sslSocket.setUseClientMode(true);
            // The verifier is consulted only while it reports that it has not authorized yet, and
            // it receives the session obtained from the new socket.
            if (this.ftpsCertificateVerifier != null && !this.ftpsCertificateVerifier.authorized()) {
                this.ftpsCertificateVerifier.verify(sslSocket.getSession());
            }

            // With a null list the context's default cipher suites stay in effect.
            if (this.enabledCipherSuites != null) {
                sslSocket.setEnabledCipherSuites(this.enabledCipherSuites);
            }

            if (this.sslHandshakeCompletedListener != null) {
                sslSocket.addHandshakeCompletedListener(this.sslHandshakeCompletedListener);
            }

            return sslSocket;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Sends the clear-channel command over TLS, then switches the control channel back to plain.
     * If the command fails, the socket is left unchanged.
     */
    public void clear() throws FtpException {
        this.sendRequest(strings[30]);
        this.restoreControlSocket();
    }

    private void restoreControlSocket() throws FtpException {
        // With shutdownCCC set, the TLS socket is closed first. Because authorize created it with
        // autoClose false, the plain socket beneath stays open.
        if (this.shutdownCCC && this.socket instanceof SSLSocket) {
            try {
                this.socket.close();
            } catch (Exception e) {
                throw new FtpException(e.getMessage());
            }
        }

        // A session opened with openProtected has no plain socket, so the control channel stays on
        // its original socket here.
        if (this.plainSocket == null) {
            return;
        }

        try {
            this.saveSslSocket();
            this.socket = this.plainSocket;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private void saveSslSocket() {
        if (this.socket instanceof SSLSocket) {
            this.sslSocket = this.socket;
        }

    }

    /**
     * A failure whose reply text starts with the table-48 prefix is treated as acceptable and
     * ignored; any other failure is rethrown.
     */
    public void bufferSize() throws FtpException {
        try {
            this.sendRequest(strings[47]);
        } catch (FtpException e) {
            if (!e.getMessage().startsWith(strings[48])) {
                throw e;
            }
        }

    }

    /**
     * dataProtected follows the level only after a positive reply, and it affects the next
     * connector built by passive() or dataPort(), not the one already in place.
     */
    public void protectionLevel(char level) throws FtpException {
        this.sendRequest(strings[37] + level);
        this.dataProtected = level == 'P';
    }

    /**
     * Uses the Ftps timeout for both control and passive data sockets; a failure to set it becomes
     * FtpException.
     */
    private void applyTimeout(Socket socket) throws FtpException {
        try {
            socket.setSoTimeout(this.ftps.getTimeout());
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public Socket mlsd(String path) throws FtpException {
        path = strings[35] + (path.length() > 0 ? " " + path : "");
        return this.dataConnector.openConnection(path);
    }

    public FtpsCertificateVerifier getFtpsCertificateVerifier() {
        return this.ftpsCertificateVerifier;
    }

    public void setFtpsCertificateVerifier(FtpsCertificateVerifier ftpsCertificateVerifier) {
        this.ftpsCertificateVerifier = ftpsCertificateVerifier;
    }

    /**
     * Copies the control channel's TLS session into a new data socket before its handshake so the
     * session can be resumed. Any failure, including a cast error when the control socket is plain
     * after clear(), is logged and ignored, and the handshake still proceeds.
     */
    private void copySslSession(SSLSocket socket) {
        try {
            SslContextFactory.reuseSession((SSLSocket)this.socket, socket);
        } catch (Exception e) {
            this.logger.info(ThrowableUtil.toStackTraceString(e));
        }

    }

    // Decodes the string table; the first decoded entry is the line terminator.
    static {
        // Holds 64 entries; the state machine below fills indexes 0 to 63 once each.
        String[] table = new String[64];
        String eol = null;
        int index = 0;
        String encoded = "";
        // Starting at 63 means the first pass produces EOL. The default branch then fills index 0,
        // and states 0 to 62 fill indexes 1 to 63 in order.
        int state = 63;

        decode:
        while(true) {
            char[] chars = encoded.toCharArray();

            // Each character is XORed with one of five keys chosen by its position modulo 5, and
            // the sequence repeats every five characters.
            for(int pos = 0; pos < chars.length; ++pos) {
                int key;
                switch(pos % 5) {
                    case 0:
                        key = 53;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 20;
                        break;
                    default:
                        key = 110;
                }

                chars[pos] = (char)(chars[pos] ^ key);
            }

            // Interning lets the decoded text share the pool instance of equal literals.
            String decoded = (new String(chars)).intern();
            switch(state) {
                case 0:
                    table[index] = decoded;
                    index = 2;
                    encoded = "";
                    state = 1;
                    break;
                case 1:
                    table[index] = decoded;
                    index = 3;
                    encoded = "";
                    state = 2;
                    break;
                case 2:
                    table[index] = decoded;
                    index = 4;
                    encoded = "";
                    state = 3;
                    break;
                case 3:
                    table[index] = decoded;
                    index = 5;
                    encoded = "";
                    state = 4;
                    break;
                case 4:
                    table[index] = decoded;
                    index = 6;
                    encoded = "";
                    state = 5;
                    break;
                case 5:
                    table[index] = decoded;
                    index = 7;
                    encoded = "";
                    state = 6;
                    break;
                case 6:
                    table[index] = decoded;
                    index = 8;
                    encoded = "";
                    state = 7;
                    break;
                case 7:
                    table[index] = decoded;
                    index = 9;
                    encoded = "";
                    state = 8;
                    break;
                case 8:
                    table[index] = decoded;
                    index = 10;
                    encoded = "";
                    state = 9;
                    break;
                case 9:
                    table[index] = decoded;
                    index = 11;
                    encoded = "";
                    state = 10;
                    break;
                case 10:
                    table[index] = decoded;
                    index = 12;
                    encoded = "";
                    state = 11;
                    break;
                case 11:
                    table[index] = decoded;
                    index = 13;
                    encoded = "";
                    state = 12;
                    break;
                case 12:
                    table[index] = decoded;
                    index = 14;
                    encoded = "";
                    state = 13;
                    break;
                case 13:
                    table[index] = decoded;
                    index = 15;
                    encoded = "";
                    state = 14;
                    break;
                case 14:
                    table[index] = decoded;
                    index = 16;
                    encoded = "";
                    state = 15;
                    break;
                case 15:
                    table[index] = decoded;
                    index = 17;
                    encoded = "";
                    state = 16;
                    break;
                case 16:
                    table[index] = decoded;
                    index = 18;
                    encoded = "";
                    state = 17;
                    break;
                case 17:
                    table[index] = decoded;
                    index = 19;
                    encoded = "";
                    state = 18;
                    break;
                case 18:
                    table[index] = decoded;
                    index = 20;
                    encoded = "";
                    state = 19;
                    break;
                case 19:
                    table[index] = decoded;
                    index = 21;
                    encoded = "";
                    state = 20;
                    break;
                case 20:
                    table[index] = decoded;
                    index = 22;
                    encoded = "";
                    state = 21;
                    break;
                case 21:
                    table[index] = decoded;
                    index = 23;
                    encoded = "";
                    state = 22;
                    break;
                case 22:
                    table[index] = decoded;
                    index = 24;
                    encoded = "";
                    state = 23;
                    break;
                case 23:
                    table[index] = decoded;
                    index = 25;
                    encoded = "";
                    state = 24;
                    break;
                case 24:
                    table[index] = decoded;
                    index = 26;
                    encoded = "";
                    state = 25;
                    break;
                case 25:
                    table[index] = decoded;
                    index = 27;
                    encoded = "";
                    state = 26;
                    break;
                case 26:
                    table[index] = decoded;
                    index = 28;
                    encoded = "";
                    state = 27;
                    break;
                case 27:
                    table[index] = decoded;
                    index = 29;
                    encoded = "";
                    state = 28;
                    break;
                case 28:
                    table[index] = decoded;
                    index = 30;
                    encoded = "";
                    state = 29;
                    break;
                case 29:
                    table[index] = decoded;
                    index = 31;
                    encoded = "";
                    state = 30;
                    break;
                case 30:
                    table[index] = decoded;
                    index = 32;
                    encoded = "";
                    state = 31;
                    break;
                case 31:
                    table[index] = decoded;
                    index = 33;
                    encoded = "";
                    state = 32;
                    break;
                case 32:
                    table[index] = decoded;
                    index = 34;
                    encoded = "";
                    state = 33;
                    break;
                case 33:
                    table[index] = decoded;
                    index = 35;
                    encoded = "";
                    state = 34;
                    break;
                case 34:
                    table[index] = decoded;
                    index = 36;
                    encoded = "";
                    state = 35;
                    break;
                case 35:
                    table[index] = decoded;
                    index = 37;
                    encoded = "";
                    state = 36;
                    break;
                case 36:
                    table[index] = decoded;
                    index = 38;
                    encoded = "";
                    state = 37;
                    break;
                case 37:
                    table[index] = decoded;
                    index = 39;
                    encoded = "";
                    state = 38;
                    break;
                case 38:
                    table[index] = decoded;
                    index = 40;
                    encoded = "";
                    state = 39;
                    break;
                case 39:
                    table[index] = decoded;
                    index = 41;
                    encoded = "";
                    state = 40;
                    break;
                case 40:
                    table[index] = decoded;
                    index = 42;
                    encoded = "";
                    state = 41;
                    break;
                case 41:
                    table[index] = decoded;
                    index = 43;
                    encoded = "";
                    state = 42;
                    break;
                case 42:
                    table[index] = decoded;
                    index = 44;
                    encoded = "";
                    state = 43;
                    break;
                case 43:
                    table[index] = decoded;
                    index = 45;
                    encoded = "";
                    state = 44;
                    break;
                case 44:
                    table[index] = decoded;
                    index = 46;
                    encoded = "";
                    state = 45;
                    break;
                case 45:
                    table[index] = decoded;
                    index = 47;
                    encoded = "";
                    state = 46;
                    break;
                case 46:
                    table[index] = decoded;
                    index = 48;
                    encoded = "";
                    state = 47;
                    break;
                case 47:
                    table[index] = decoded;
                    index = 49;
                    encoded = "";
                    state = 48;
                    break;
                case 48:
                    table[index] = decoded;
                    index = 50;
                    encoded = "";
                    state = 49;
                    break;
                case 49:
                    table[index] = decoded;
                    index = 51;
                    encoded = "";
                    state = 50;
                    break;
                case 50:
                    table[index] = decoded;
                    index = 52;
                    encoded = "";
                    state = 51;
                    break;
                case 51:
                    table[index] = decoded;
                    index = 53;
                    encoded = "";
                    state = 52;
                    break;
                case 52:
                    table[index] = decoded;
                    index = 54;
                    encoded = "";
                    state = 53;
                    break;
                case 53:
                    table[index] = decoded;
                    index = 55;
                    encoded = "";
                    state = 54;
                    break;
                case 54:
                    table[index] = decoded;
                    index = 56;
                    encoded = "";
                    state = 55;
                    break;
                case 55:
                    table[index] = decoded;
                    index = 57;
                    encoded = "";
                    state = 56;
                    break;
                case 56:
                    table[index] = decoded;
                    index = 58;
                    encoded = "";
                    state = 57;
                    break;
                case 57:
                    table[index] = decoded;
                    index = 59;
                    encoded = "";
                    state = 58;
                    break;
                case 58:
                    table[index] = decoded;
                    index = 60;
                    encoded = "";
                    state = 59;
                    break;
                case 59:
                    table[index] = decoded;
                    index = 61;
                    encoded = "";
                    state = 60;
                    break;
                case 60:
                    table[index] = decoded;
                    index = 62;
                    encoded = "";
                    state = 61;
                    break;
                case 61:
                    table[index] = decoded;
                    index = 63;
                    encoded = "";
                    state = 62;
                    break;
                // The last state stores index 63 and leaves the loop; the table is complete only
                // at this point.
                case 62:
                    table[index] = decoded;
                    break decode;
                // Produces EOL, not a table entry; state -1 then reaches the default branch.
                case 63:
                    eol = decoded;
                    encoded = "";
                    state = -1;
                    break;
                default:
                    table[index] = decoded;
                    index = 1;
                    encoded = "";
                    state = 0;
            }
        }

        // Both static fields are assigned only after the loop ends, so any use of strings or EOL
        // must follow class initialization.
        strings = table;
        EOL = eol;
    }

    /**
     * Active-mode data connector: it listens on a local port within a range, and the server
     * connects in after the transfer command.
     */
    private class ActiveConnector implements DataConnector {
        private final ServerSocket serverSocket;

        private ActiveConnector(ServerSocketUtil.PortRange range, boolean dataProtected, SSLContext sslContext) throws FtpException {
            try {
                // In protected mode the server socket comes from the TLS context, and accepted
                // sockets are set to client mode so this side starts the TLS handshake.
                if (dataProtected) {
                    this.serverSocket = ServerSocketUtil.createServerSocket(sslContext.getServerSocketFactory(), range);
                    ((SSLServerSocket)this.serverSocket).setUseClientMode(true);
                } else {
                    this.serverSocket = ServerSocketUtil.createServerSocket(range);
                }

                // The accept timeout is the Ftps timeout, so a server that never connects makes
                // openConnection fail instead of blocking forever.
                this.applyTimeout();
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            }
        }

        private void applyTimeout() throws FtpException {
            try {
                this.serverSocket.setSoTimeout(FtpsClient.this.ftps.getTimeout());
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            }
        }

        /**
         * Sends the command first, then waits for the server to connect to the listening socket.
         */
        @Override
        public Socket openConnection(String command) throws FtpException {
            FtpsClient.this.sendCommand(command);

            try {
                Socket socket = this.serverSocket.accept();
                // TLS data sockets get the control session copied in and are handshaken before
                // they are returned.
                if (socket instanceof SSLSocket) {
                    SSLSocket sslSocket = (SSLSocket)socket;
                    FtpsClient.this.copySslSession(sslSocket);
                    sslSocket.startHandshake();
                }

                return socket;
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            } finally {
                // The reply is read on success and on failure alike. If it is negative it throws,
                // and an exception from this finally block replaces any exception from the try
                // block.
                FtpsClient.this.readResponse();
            }
        }

        public int getLocalPort() {
            return this.serverSocket.getLocalPort();
        }

        /**
         * Closes only the listening socket, ignoring errors; accepted data sockets stay with the
         * caller.
         */
        @Override
        public void close() {
            try {
                this.serverSocket.close();
            } catch (Exception e) {
                //Do nothing
            }

        }
    }

    /**
     * Background resolver used by passive() with a polling limit. run() turns hostname into the
     * numeric address text and sets resolved on success.
     */
    private class AsyncReverseDNSLookup extends Thread {
        private String hostname;
        private boolean resolved;

        private AsyncReverseDNSLookup(String hostname) {
            this.hostname = hostname;
        }

        @Override
        public void run() {
            try {
                // On success the field holds the address text of the first result of
                // InetAddress.getByName; on failure it keeps the input hostname.
                this.hostname = InetAddress.getByName(this.hostname).getHostAddress();
                this.resolved = true;
            } catch (Exception e) {
                this.resolved = false;
            }

        }
    }

    /**
     * Pairs the address text that sendActiveCommand checks for IPv6 with the full argument that
     * the active-mode command sends.
     */
    private class ActiveModeData {
        private String hostname;
        private String commandData;

        private ActiveModeData(String hostname, String commandData) {
            this.hostname = null;
            this.commandData = null;
            this.hostname = hostname;
            this.commandData = commandData;
        }

        public String getHostname() {
            return this.hostname;
        }

        public String getCommandData() {
            return this.commandData;
        }

        public boolean isEPRTRequired() {
            return this.getCommandData().startsWith("");
        }
    }

    /**
     * Passive-mode data connector: it connects out to the address from the server's reply. If that
     * connect fails, it retries once against the fallback host.
     */
    private class PassiveConnector implements DataConnector {
        private ConnectionParameters connectionParameters;
        private final boolean sslEnabled;
        /**
         * Every construction in this class passes the enclosing client as client, so
         * this.client.resolvedHostname and FtpsClient.this refer to the same object.
         */
        private String fallbackHost;
        private FtpsClient client;
        /**
         * false sends the transfer command before connecting. true connects, and in TLS mode
         * completes the handshake, before sending it.
         */
        private boolean connectBeforeCommand;
        private static final String[] strings;

        private PassiveConnector(FtpsClient client, String host, String fallbackHost, int port, int timeout, boolean sslEnabled, boolean connectBeforeCommand) {
            this.connectBeforeCommand = false;
            this.client = client;
            this.connectionParameters = new ConnectionParameters(host, port, timeout);
            this.sslEnabled = sslEnabled;
            this.fallbackHost = fallbackHost;
            this.connectBeforeCommand = connectBeforeCommand;
        }

        private PassiveConnector(FtpsClient client, String host, String fallbackHost, int port, int timeout, boolean sslEnabled, boolean connectBeforeCommand, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType) {
            this.connectBeforeCommand = false;
            this.client = client;
            this.connectionParameters = new ConnectionParameters(host, port, timeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
            this.sslEnabled = sslEnabled;
            this.fallbackHost = fallbackHost;
            this.connectBeforeCommand = connectBeforeCommand;
        }

        /**
         * Opens the data socket in the order chosen by connectBeforeCommand. It applies the
         * control timeout, and in TLS mode it wraps the socket with autoClose true, reuses the
         * control session and handshakes.
         */
        @Override
        public Socket openConnection(String command) throws FtpException {
            try {
                if (!this.connectBeforeCommand) {
                    FtpsClient.this.sendCommand(command);
                }

                Socket dataSocket = this.createDataSocket();
                FtpsClient.this.applyTimeout(dataSocket);
                if (this.sslEnabled) {
                    dataSocket = FtpsClient.this.createSslSocket(dataSocket, true);
                    FtpsClient.this.copySslSession((SSLSocket)dataSocket);
                    ((SSLSocket)dataSocket).startHandshake();
                }

                if (this.connectBeforeCommand) {
                    FtpsClient.this.sendCommand(command);
                }

                return dataSocket;
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            } finally {
                // The reply is always read, whether the connect succeeded or failed; a negative
                // reply throws from here and replaces any exception from the try block.
                FtpsClient.this.readResponse();
            }
        }

        /**
         * Tries the current host first. On an I/O failure, unless the current host already is the
         * fallback, it records the fallback in the client and retries once with parameters that
         * carry only host, port and timeout. Proxy settings are not carried over to that retry.
         */
        private Socket createDataSocket() throws FtpException {
            try {
                this.connectionParameters.setSendBuffer(FtpsClient.this.sendBufferSize);
                this.connectionParameters.setReceiveBuffer(FtpsClient.this.receiveBufferSize);
                return this.connectionParameters.createSocket();
            } catch (IOException e) {
                // When the primary host equals the fallback there is nothing else to try, so the
                // error is thrown at once.
                if (this.connectionParameters.getHost().equals(this.fallbackHost)) {
                    throw new FtpException(strings[1] + this.connectionParameters.getHost(), e);
                } else {
                    FtpsClient.this.logger.fine(strings[1] + this.connectionParameters.getHost() + strings[0] + this.fallbackHost);
                    // Setting this makes later passive() and connect calls put the Ftps hostname
                    // first.
                    this.client.resolvedHostname = this.fallbackHost;

                    try {
                        this.connectionParameters = new ConnectionParameters(this.fallbackHost, this.connectionParameters.getPort(), this.connectionParameters.getConnectionTimeout());
                        this.connectionParameters.setSendBuffer(FtpsClient.this.sendBufferSize);
                        this.connectionParameters.setReceiveBuffer(FtpsClient.this.receiveBufferSize);
                        return this.connectionParameters.createSocket();
                    } catch (Exception e1) {
                        throw new FtpException(e1.getMessage(), e);
                    }
                }
            }
        }

        /**
         * Holds no socket of its own; each data socket returned by openConnection belongs to the
         * caller.
         */
        @Override
        public void close() {
        }

        public void setConnectBeforeCommand(boolean connectBeforeCommand) {
            this.connectBeforeCommand = connectBeforeCommand;
        }

        static {
            // Two-entry table for this class's log and error texts, filled by the same kind of
            // state loop: the default state fills index 0, and state 0 fills index 1 and stops.
            String[] table = new String[2];
            int index = 0;
            String encoded = "";
            int state = -1;

            decode:
            while(true) {
                char[] chars = encoded.toCharArray();

                // Same scheme as the outer table: a five-key XOR cycle keyed by position modulo 5,
                // with a different set of keys.
                for(int pos = 0; pos < chars.length; ++pos) {
                    int key;
                    switch(pos % 5) {
                        case 0:
                            key = 54;
                            break;
                        case 1:
                            key = 112;
                            break;
                        case 2:
                            key = 53;
                            break;
                        case 3:
                            key = 44;
                            break;
                        default:
                            key = 26;
                    }

                    chars[pos] = (char)(chars[pos] ^ key);
                }

                String decoded = (new String(chars)).intern();
                switch(state) {
                    case 0:
                        table[index] = decoded;
                        break decode;
                    default:
                        table[index] = decoded;
                        index = 1;
                        encoded = "";
                        state = 0;
                }
            }

            strings = table;
        }
    }

    /**
     * The operations shared by both connectors. openConnection sends a transfer command, returns
     * the data socket and, in both implementations, reads the server's reply before returning.
     * close releases only what the connector itself holds.
     */
    private interface DataConnector {
        Socket openConnection(String command) throws FtpException;

        void close();
    }
}
