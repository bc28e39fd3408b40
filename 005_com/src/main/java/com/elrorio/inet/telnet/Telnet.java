/*
 * Opens a plain or SOCKS-proxied socket, wraps it in the Telnet streams and runs a daemon
 * TelnetReader that decodes data bytes with a ByteDecoder picked from the character set. Command
 * handling runs inside the input stream's reads, so option events and data events both fire on the
 * reading thread, each over a snapshot of the listener list. The socket field holds the connection
 * state: connect sets it, and disconnect clears it first so that closing and the disconnected
 * event happen once, whether the user calls it or the reader does at end of stream.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * <b>Telnet</b> is a Telnet client (RFC 854): it connects to a server, reads the data stream on a
 * thread of its own, answers nothing by itself but reports every option request (DO, DONT, WILL,
 * WONT, SB) and every piece of data to its {@link TelnetListener}s, and sends commands and option
 * replies. {@link TelnetInputStream} strips the commands out of the data and hands them to
 * {@link #commandRead(int)}.
 */
public class Telnet {

    /** Telnet command codes (RFC 854). */
    public static final int SE = 240;
    public static final int SB = 250;
    public static final int WILL = 251;
    public static final int WONT = 252;
    public static final int DO = 253;
    public static final int DONT = 254;
    public static final int IAC = 255;

    public static final int DEFAULT_PORT = 23;

    private static int[] flags;

    protected String hostname;
    protected int port;
    protected int timeout;
    /**
     * Read timeout in milliseconds passed to setSoTimeout; 0, the default, lets reads block
     * without limit.
     */
    protected int readingTimeout;
    protected Socket socket;
    protected TelnetInputStream input;
    protected TelnetOutputStream output;
    protected Thread reader;
    private String characterSet;
    private String proxyHost;
    private int proxyPort;
    private String proxyType;
    private String proxyUser;
    private String proxyPassword;
    private boolean debug;
    private PrintStream debugStream;
    /**
     * Add and remove hold this object's lock; fireEvent copies the list under the same lock.
     */
    private final Vector<TelnetListener> listeners;

    public Telnet(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
        this.debugStream = System.out;
        this.listeners = new Vector<TelnetListener>();
    }

    public Telnet(String hostname) {
        this(hostname, DEFAULT_PORT);
    }

    /** Obfuscator flag table; null in normal runs. */
    public static int[] getFlags() {
        return flags;
    }

    // -------- settings

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** Connection timeout in milliseconds; 0 waits forever. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void debug(String message) {
        if (debug && debugStream != null) {
            debugStream.println(message);
        }
    }

    /** Connects through a SOCKS proxy at this host and port; a null host connects directly. */
    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void setProxyAuthentication(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Resets all five proxy fields, so the next connect is direct.
     */
    public void clearProxySettings() {
        setProxyHost(null, 0);
        setProxyType(null);
        setProxyAuthentication(null, null);
    }

    public synchronized void addTelnetListener(TelnetListener listener) {
        // A listener already present is not added again, so it gets each event once.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removeTelnetListener(TelnetListener listener) {
        listeners.removeElement(listener);
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public InputStream getInputStream() {
        return input;
    }

    // -------- connection

    public void connect() throws TelnetException {
        try {
            socket = proxyHost == null ? new Socket()
                    : new Socket(new java.net.Proxy(java.net.Proxy.Type.SOCKS, new InetSocketAddress(proxyHost, proxyPort)));
            // This timeout covers only opening the socket; reads are governed by readingTimeout
            // instead.
            socket.connect(new InetSocketAddress(hostname, port), timeout);
            socket.setSoTimeout(readingTimeout);
            // Both streams must exist before the reader starts, since commandRead and the send
            // methods use input and output.
            input = new TelnetInputStream(this, socket.getInputStream());
            output = new TelnetOutputStream(socket.getOutputStream(), characterSet);
            reader = new Thread(new TelnetReader(input));
            // As a daemon, the reader does not keep the JVM alive once the application's other
            // threads end.
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            throw new TelnetException(e.getMessage(), e);
        }
        // The reader is already running when this fires, so listeners may see data events before
        // the connected event.
        fireTelnetConnected(hostname, port);
    }

    public void disconnect() {
        // Clearing the field before closing makes a second call return early: closing the socket
        // ends the reader's read with an exception, and the reader's finally block calls
        // disconnect again.
        Socket s = socket;
        socket = null;
        if (s == null) {
            return;
        }
        try {
            // A failure to close is ignored, so the disconnected event still fires.
            s.close();
        } catch (IOException ignored) {
        }
        fireTelnetDisconnected(hostname, port);
    }

    // -------- commands

    /** Sends IAC and the command. */
    public void sendCommand(int command) throws IOException {
        // Needs a prior connect, since output is only set there; the values are cast to bytes, so
        // IAC 255 goes out as 0xFF.
        output.twrite(new byte[]{(byte) IAC, (byte) command});
    }

    /** Sends IAC, the command and its option code. */
    public void sendCommand(int command, int option) throws IOException {
        output.twrite(new byte[]{(byte) IAC, (byte) command, (byte) option});
    }

    public void sendDoOption(TelnetOption option) {
        sendOption(DO, option);
    }

    public void sendDontOption(TelnetOption option) {
        sendOption(DONT, option);
    }

    public void sendWillOption(TelnetOption option) {
        sendOption(WILL, option);
    }

    public void sendWontOption(TelnetOption option) {
        sendOption(WONT, option);
    }

    /**
     * An IOException is only written to the debug stream, so callers of the send methods see no
     * failure.
     */
    private void sendOption(int command, TelnetOption option) {
        try {
            sendCommand(command, option.getOptionCode());
        } catch (IOException e) {
            debug(e.toString());
        }
    }

    /**
     * Called by the input stream for the command after an IAC: reads the option of an option
     * request or subnegotiation and tells the listeners; the other commands carry nothing.
     */
    public void commandRead(int command) throws IOException {
        // Example: IAC WILL 3 arrives as command WILL, the next byte 3 becomes the option, and a
        // WillOptionEvent fires; other commands such as SE get no event.
        switch (command) {
            case DO:
            case DONT:
            case WILL:
            case WONT: {
                TelnetOption option = new TelnetOption(input.tread());
                fireOption(command, option);
                return;
            }
            case SB: {
                TelnetOption option = new TelnetOption(input.tread());
                // The option reads from a stream that stops at IAC followed by a non-IAC byte, so
                // the input sits past the subnegotiation when the event fires.
                option.readSubnegotiation(new SubnegotiationStream(input));
                fireEvent(new DoSubOptionEvent(this, option));
                return;
            }
            default:
        }
    }

    private void fireOption(int command, TelnetOption option) {
        switch (command) {
            case DO:
                fireEvent(new DoOptionEvent(this, option));
                break;
            case DONT:
                fireEvent(new DontOptionEvent(this, option));
                break;
            case WILL:
                fireEvent(new WillOptionEvent(this, option));
                break;
            // Only WONT reaches this branch, because commandRead calls fireOption just for the
            // four option commands.
            default:
                fireEvent(new WontOptionEvent(this, option));
        }
    }

    // -------- events

    protected void fireTelnetConnected(String hostname, int port) {
        fireEvent(new TelnetConnectedEvent(this, hostname, port));
    }

    protected void fireTelnetDisconnected(String hostname, int port) {
        fireEvent(new TelnetDisconnectedEvent(this, hostname, port));
    }

    protected void fireDataReceived(String data) {
        fireEvent(TelnetDataReceivedFactory.getDataReceivedEvent(this, data));
    }

    /**
     * Listeners run outside the lock on a copy, so a listener may add or remove listeners during
     * an event without disturbing this loop or blocking other threads.
     */
    private void fireEvent(TelnetEvent event) {
        Vector<TelnetListener> copy;
        synchronized (this) {
            copy = new Vector<TelnetListener>(listeners);
        }
        for (TelnetListener listener : copy) {
            event.accept(listener);
        }
    }

    /** The bytes of a subnegotiation up to IAC SE, with IAC IAC read as one 255. */
    private static class SubnegotiationStream extends InputStream {

        private final TelnetInputStream in;
        private boolean ended;

        SubnegotiationStream(TelnetInputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            // Once the end is seen, every later call returns -1, so the option cannot read past
            // the closing pair.
            if (ended) {
                return -1;
            }
            int b = in.tread();
            // IAC IAC stands for a literal 255; IAC with any other byte ends the data, and that
            // byte is consumed. Example: 1, 255, 255, 2, 255, 240 reads as 1, 255, 2, then -1.
            if (b == IAC) {
                b = in.tread();
                if (b != IAC) {
                    ended = true;
                    return -1;
                }
            }
            return b;
        }
    }

    /** Reads the data stream and reports it to the listeners, decoded with the character set. */
    protected class TelnetReader implements Runnable {
        InputStream stream = null;
        private ByteDecoder decoder = null;
        final Telnet telnet;
        private static final String[] charsetNames;

        public TelnetReader(InputStream stream) {
            this.telnet = Telnet.this;
            this.stream = stream;
            String characterSet = telnet.getCharacterSet();
            if (characterSet != null) {
                // Trimmed and lowercased before comparison, so the match ignores case and
                // surrounding spaces.
                characterSet = characterSet.trim().toLowerCase();
                // Entries 0 and 2 select the UTF8Decoder and entry 1 the EUCKoreanDecoder; any
                // other character set, or none, falls back to DefaultDecoder.
                if (characterSet.equals(charsetNames[2]) || characterSet.equals(charsetNames[0])) {
                    this.decoder = new UTF8Decoder(telnet);
                    return;
                }

                if (characterSet.equals(charsetNames[1])) {
                    this.decoder = new EUCKoreanDecoder(telnet);
                    return;
                }

                this.decoder = new DefaultDecoder(telnet);
                return;
            }

            this.decoder = new DefaultDecoder(telnet);
        }

        public void run() {
            // One byte is read at a time; a decoder that sees a multi-byte lead pulls the rest
            // straight from the stream.
            byte[] buffer = new byte[1];

            try {
                int charactersRead;
                while((charactersRead = this.stream.read(buffer)) != -1 && charactersRead != 0) {
                    // Each decoded piece, a single byte or a multi-byte sequence, becomes its own
                    // data event.
                    this.telnet.fireDataReceived(this.decoder.getDecodedString(buffer, this.stream));
                }
            } catch (IOException e) {
            } finally {
                // Any exit, whether end of stream or an IOException such as a read timeout, calls
                // disconnect, which fires the disconnected event unless it has already run.
                this.telnet.disconnect();
            }

        }

        static {
            // Each entry is built by XORing each character of a source string with a mask chosen
            // by its position modulo 5, then interned.
            String[] list = new String[3];
            String temp = "";
            int num = temp.length();
            StringBuffer tempBuff = new StringBuffer(temp);

            for(int i = 0; i < num; ++i) {
                int mask = 0;
                switch(i % 5) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    default:
                        mask = 66;
                }

                mask ^= tempBuff.charAt(i);
                tempBuff.setCharAt(i, (char)mask);
            }

            temp = tempBuff.toString();
            list[0] = (new String(temp)).intern();
            temp = "";
            num = temp.length();
            tempBuff = new StringBuffer(temp);

            for(int i = 0; i < num; ++i) {
                int mask = 0;
                switch(i % 5) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    default:
                        mask = 66;
                }

                mask ^= tempBuff.charAt(i);
                tempBuff.setCharAt(i, (char)mask);
            }

            temp = tempBuff.toString();
            list[1] = (new String(temp)).intern();
            temp = "";
            num = temp.length();
            tempBuff = new StringBuffer(temp);

            for(int i = 0; i < num; ++i) {
                int mask = 0;
                switch(i % 5) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    default:
                        mask = 66;
                }

                mask ^= tempBuff.charAt(i);
                tempBuff.setCharAt(i, (char)mask);
            }

            temp = tempBuff.toString();
            list[2] = (new String(temp)).intern();
            charsetNames = list;
        }
    }

    /**
     * Base of the per-charset decoders that TelnetReader uses; each subclass decides how many
     * bytes a character takes.
     */
    public abstract static class ByteDecoder {
        final Telnet telnet;

        public ByteDecoder(Telnet telnet) {
            this.telnet = telnet;
        }

        /**
         * Receives the one-byte buffer holding the lead byte and may read more bytes from the
         * stream to finish the character.
         */
        public abstract String getDecodedString(byte[] buf, InputStream inputStream);

        public byte[] getBytes(int length, InputStream inputStream) throws IOException {
            // Slot 0 is left for the caller's lead byte: length 2 gives a three-byte array with
            // the stream bytes at 1 and 2.
            byte[] buffer = new byte[length + 1];

            for(int i = 0; i < length; ++i) {
                buffer[i + 1] = (byte)inputStream.read();
            }

            return buffer;
        }
    }

    /**
     * Decodes each byte on its own and never reads ahead.
     */
    public static class DefaultDecoder extends ByteDecoder {
        final Telnet telnet2;

        public DefaultDecoder(Telnet telnet) {
            super(telnet);
            telnet2 = telnet;
        }

        public String getDecodedString(byte[] buffer, InputStream stream) {
            try {
                String characterSet = null;
                characterSet = telnet2.getCharacterSet();
                // An unknown character set name throws, and the catch decodes with the platform
                // default instead.
                return characterSet != null ? new String(buffer, characterSet) : new String(buffer);
            } catch (Exception exception) {
                return new String(buffer);
            }
        }
    }

    public static class EUCKoreanDecoder extends ByteDecoder {
        final Telnet telnet3;
        private static final String charsetName;

        public EUCKoreanDecoder(Telnet telnet) {
            super(telnet);
            telnet3 = telnet;
        }

        public String getDecodedString(byte[] buffer, InputStream stream) {
            byte[] bytes = null;

            String decodedString;
            try {
                int b = buffer[0] & 0xFF;
                // Lead bytes 161 to 254 start a two-byte character, so one more byte is read and
                // the pair is decoded together; other bytes decode alone.
                if (b >= 161 && b <= 254) {
                    bytes = this.getBytes(1, stream);
                }

                if (bytes == null) {
                    return new String(buffer, charsetName);
                }

                bytes[0] = buffer[0];
                decodedString = new String(bytes, charsetName);
            } catch (Exception ex) {
                // On any decode failure, the lead byte alone is decoded with the platform default.
                decodedString = new String(buffer);
            }

            return decodedString;
        }

        static {
            // Built the same way as TelnetReader's names, with this class's own masks.
            String temp = "";
            int num = temp.length();
            StringBuffer tempBuff = new StringBuffer(temp);

            for(int i = 0; i < num; ++i) {
                int mask = 0;
                switch(i % 5) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    default:
                        mask = 96;
                }

                mask ^= tempBuff.charAt(i);
                tempBuff.setCharAt(i, (char)mask);
            }

            temp = tempBuff.toString();
            charsetName = (new String(temp)).intern();
        }
    }

    public static class UTF8Decoder extends ByteDecoder {
        final Telnet telnet4;
        private static final String charsetName;

        public UTF8Decoder(Telnet telnet) {
            super(telnet);
            telnet4 = telnet;
        }

        public String getDecodedString(byte[] b, InputStream stream) {
            byte[] bytes = null;

            String e;
            try {
                // the lead byte tells how many continuation bytes follow
                if ((b[0] & 240) == 240) {
                    // The widest pattern is tested first because a lead such as 0xF0 also matches
                    // the 0xE0 and 0xC0 tests; 0xE2 fails this test and takes two more bytes.
                    bytes = this.getBytes(3, stream);
                } else if ((b[0] & 224) == 224) {
                    bytes = this.getBytes(2, stream);
                } else if ((b[0] & 192) == 192) {
                    bytes = this.getBytes(1, stream);
                }

                // ASCII bytes and continuation bytes 0x80 to 0xBF match no pattern and are decoded
                // alone.
                if (bytes == null) {
                    return new String(b, charsetName);
                }

                bytes[0] = b[0];
                e = new String(bytes, charsetName);
            } catch (Exception ex) {
                e = new String(b);
            }

            return e;
        }

        static {
            // Built the same way as the other decoders' names.
            String temp = "";
            int num = temp.length();
            StringBuffer tempBuff = new StringBuffer(temp);

            for(int i = 0; i < num; ++i) {
                int mask = 0;
                switch(i % 5) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    default:
                        mask = 112;
                }

                mask ^= tempBuff.charAt(i);
                tempBuff.setCharAt(i, (char)mask);
            }

            temp = tempBuff.toString();
            charsetName = (new String(temp)).intern();
        }
    }
}
