/*
 * Holds an SSH identification line split into protocol version, software version and comments,
 * plus any banner lines a peer sent before it. readFrom reads lines until one carries the protocol
 * prefix and passes that line to the parsing constructor; the other constructors build a local
 * identification from its parts. toString renders the line once and caches it, and writeTo sends
 * the banner and then that line. isCompatible, hashCode and compareTo look only at the version
 * field.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolVersion implements Comparable {

    private static final String EMPTY = "";
    /**
     * These string constants are stored encoded and restored by decode when the class loads.
     */
    private static final String PROTOCOL_PREFIX = decode("");
    private static final String SEPARATOR = " ";
    private static final String LINE_TERMINATOR = decode("");
    private static final String DEFAULT_VERSION = decode("");
    private static final String COMPAT_VERSION = decode("");
    private static final String[] messages = new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    private final String banner;
    private final String version;
    private String softVersion;
    private final String comments;

    private String cachedString = null;

    // XOR-decodes an encoded string constant with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters, so the same character is encoded differently
            // at different offsets.
            switch (index % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes each decoded constant share the pooled instance of an equal string.
        return new String(chars).intern();
    }

    public static ProtocolVersion readFrom(InputStream input) throws IOException {
        ArgChecks.checkNotNull(input);
        String versionLine;

        StringBuffer banner = new StringBuffer();
        // Lines before the identification line go into the banner, each followed by
        // LINE_TERMINATOR; if the stream ends first, readLine returns null and an IOException
        // follows.
        while ((versionLine = ReadUtil.readLine(input)) != null &&
                !versionLine.startsWith(PROTOCOL_PREFIX)) {
            banner.append(versionLine).append(LINE_TERMINATOR);
        }

        if (versionLine == null)
            throw new IOException(messages[5]);

        return new ProtocolVersion(banner.toString(), versionLine);
    }

    public ProtocolVersion(String banner, String version, String softVersion, String comments) {
        ArgChecks.checkNotNull((Object) banner);
        ArgChecks.checkNotNull((Object) version);
        ArgChecks.checkNotNull((Object) softVersion);
        ArgChecks.checkNotNull((Object) comments);
        this.banner = banner;
        this.version = version;
        this.softVersion = softVersion;
        this.comments = comments;
    }

    public ProtocolVersion(String banner, String softVersion, String comments) {
        this(banner, DEFAULT_VERSION, softVersion, comments);
    }

    /**
     * Parses a received identification line; ArgChecks rejects it unless it starts with
     * PROTOCOL_PREFIX and both field delimiters are found.
     */
    public ProtocolVersion(String banner, String versionLine) {
        ArgChecks.checkNotNull((Object) banner);
        ArgChecks.checkNotNull((Object) versionLine);
        ArgChecks.checkArgument(versionLine.startsWith(PROTOCOL_PREFIX), messages[4]);

        this.banner = banner;

        int versionStart = versionLine.indexOf(EMPTY);
        ArgChecks.checkAtLeast(versionStart, 0L, messages[2]);

        int softwareStart = versionLine.indexOf(EMPTY, versionStart + 1);
        ArgChecks.checkAtLeast(softwareStart, 0L, messages[3]);

        // The comments field is optional: without a later space, the software version runs to the
        // end of the line and comments becomes empty.
        int commentsStart = versionLine.indexOf(SEPARATOR, softwareStart + 1);

        version = versionLine.substring(versionStart + 1, softwareStart);
        softVersion = versionLine.substring(softwareStart + 1,
                commentsStart > -1 ? commentsStart : versionLine.length());

        comments = commentsStart > -1 ? versionLine.substring(commentsStart+1): "";


        // Caching the received line makes toString return exactly what the peer sent rather than a
        // rebuilt form.
        cachedString = versionLine;
    }

    public String getBanner() {
        return banner;
    }

    public String getVersion() {
        return version;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getComments() {
        return comments;
    }

    @Override
    public String toString() {
        // Instances built from parts render their line on first use and reuse it afterwards.
        if (cachedString == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(PROTOCOL_PREFIX).append(version).append(EMPTY).append(softVersion);
            if (comments.length() > 0) {
                sb.append(SEPARATOR).append(comments);
            }
            cachedString = sb.toString();
        }
        return cachedString;
    }

    public boolean isCompatible(ProtocolVersion protocolVersion) {
        // Two versions are compatible when they are equal, or when one is DEFAULT_VERSION and the
        // other COMPAT_VERSION, in either order.
        boolean compatible = version.equals(protocolVersion.version);
        compatible |= (version.equals(DEFAULT_VERSION) && protocolVersion.version.equals(COMPAT_VERSION));
        compatible |= (version.equals(COMPAT_VERSION) && protocolVersion.version.equals(DEFAULT_VERSION));
        return compatible;
    }

    @Override
    public int hashCode() {
        // Instances that differ only in software version or comments share a hash code.
        return version.hashCode();
    }

    public int compareTo(Object obj) {
        ProtocolVersion other = (ProtocolVersion) obj;
        // Versions are compared as numbers through Double.valueOf, so a non-numeric version throws
        // NumberFormatException, and an argument of another type throws ClassCastException.
        return Double.valueOf(version).compareTo(Double.valueOf(other.version));
    }

    /**
     * Writes the banner, if any, and this SSH protocol version identification
     * string to the output stream.
     *
     * @param output stream to write this SSH protocol
     *               version identification string to
     * @throws IOException passed up from output stream
     */
    public void writeTo(OutputStream output) throws IOException {
        ArgChecks.checkNotNull(output);

        String text = banner;
        // The banner and its terminator are sent only when the banner is non-empty, before the
        // identification line.
        if (text.length() > 0) {
            text += LINE_TERMINATOR;
            output.write( text.getBytes(messages[1]) );
        }

        text = toString() + LINE_TERMINATOR;

        output.write(text.getBytes(messages[0]));
        output.flush();
    }
}
