/*
 * Holds one peer's version line, split into protocol version, software version and comments, along
 * with the banner lines that came before it. readFrom reads lines until the first one starting
 * with PREFIX, keeps the earlier lines as the banner, and parses that line with the two-argument
 * constructor. writeTo sends the banner, if any, and then toString. toString builds the line once
 * and caches it, while the parsing constructor fills the cache with the received text.
 * isCompatible, compareTo and hashCode look only at the protocol version.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @h3 Description
 *     <p>
 *     Represents protocol version (part of header).
 */
public class ProtocolVersion implements Comparable {

    // Constants ---------------------------------------

    private static final String SEPARATOR = "";
    /**
     * These constants and the strings array are produced by decode when the class loads.
     */
    private static final String PREFIX = decode( "" );
    private static final String SPACE = " ";
    private static final String LINE_SEPARATOR = decode( "" );

    private static final String LEGACY_VERSION = decode( "" );
    private static final String FALLBACK_VERSION = decode( "" );

    /**
     * Indexes 0 to 2 are messages for the parsing checks, 3 and 4 are charset names for writeTo,
     * and 5 is the end-of-stream error message.
     */
    private static String[] strings;

    static {
        strings = new String[] {
            decode( "" ),
            decode( "" ),
            decode( "" ),
            decode( "" ),
            decode( "" ),
            decode( "" )
        };
    }

    // Variables ---------------------------------------

    private final String banner;
    private final String version;
    private String softVersion;
    private final String comments;

    //protocol version caching
    private String cachedString = null;


    // Constructors ------------------------------------

    /**
     * Constructor.
     *
     * @param banner banner
     * @param softVersion software version
     * @param comments comments
     */
    public ProtocolVersion( String banner, String softVersion, String comments ) {
        // Uses LEGACY_VERSION as the protocol version.
        this( banner, LEGACY_VERSION, softVersion, comments );
    }

    /**
     * Constructor.
     *
     * @param banner   banner
     * @param version  version
     * @param softVersion  software version
     * @param comments   comments
     */
    public ProtocolVersion( String banner, String version, String softVersion, String comments ) {
        ArgChecks.checkNotNull( banner );
        ArgChecks.checkNotNull( version );
        ArgChecks.checkNotNull( softVersion );
        ArgChecks.checkNotNull( comments );

        this.banner = banner;
        this.version = version;
        this.softVersion = softVersion;
        this.comments = comments;
    }

	/**
	 * Constructor
	 */
	public ProtocolVersion(
	    String banner, String version
	) {
		ArgChecks.checkNotNull( banner );
		ArgChecks.checkNotNull( version );
		ArgChecks.checkArgument( version.startsWith( PREFIX ), strings[0 ]
      );

		this.banner = banner;

		// The first and second SEPARATOR must both be found, or checkMinimum rejects the line; the
		// protocol version is the text between them.
		int comp = version.indexOf( SEPARATOR );
		ArgChecks.checkMinimum( comp, 0L, strings[1 ]
          );

		int compEnd = version.indexOf(
		    SEPARATOR,
		    comp+1
        );
		ArgChecks.checkMinimum( compEnd, 0L, strings[2 ]
        );

		// Only the first SPACE after the second separator counts; without one, the software
		// version runs to the end of the line and comments are empty.
		int space = version.indexOf( SPACE, compEnd+1 );

    	this.version = version.substring(
			comp+1,
			compEnd
        );

		this.softVersion = version.substring(
	        compEnd+1,
			(space > -1) ? space : version.length()
        );

		this.comments = (space > -1) ? version.substring( space+1 ) : "";

		// Keeps the received line so toString returns it unchanged instead of rebuilding it.
		this.cachedString = version;
	}

    // Public static methods ---------------------------

    /**
     * Reads protocol version from stream.
     *
     * @param in input stream
     * @return protocol version
     * @throws java.io.IOException on IO error
     */
    public static ProtocolVersion readFrom( InputStream in ) throws IOException {
        ArgChecks.checkNotNull( in );

        String line;
        StringBuffer banner = new StringBuffer();
        // Lines before the first one starting with PREFIX form the banner, each followed by
        // LINE_SEPARATOR.
        while( ( line = ReadUtil.readLine( in ) ) != null ) {
            if( !line.startsWith( PREFIX ) ) {
                banner.append( line ).append(
                    LINE_SEPARATOR );
            } else {
                break;
            }
        }
        // The stream ended before any version line.
        if( line == null ) {
            throw new IOException( strings[5 ]);
        }
        return new ProtocolVersion( banner.toString(), line );
    }

    /**
     * Returns banner.
     *
     * @return banner
     */
    public String getBanner() {
        return banner;
    }

    /**
     * Returns version.
     *
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Returns software version.
     *
     * @return software version
     */
    public String getSoftVersion() {
        return softVersion;
    }

    /**
     * Returns version comments.
     *
     * @return comments
     */
    public String getComments() {
        return comments;
    }

    /**
     * Returns version as string.
     *
     * @return version as string
     */
    public String toString() {
	// The SPACE and comments are left out when comments are empty.
	if( cachedString == null ) {
        //compose string
        StringBuffer sb = new StringBuffer();
        sb.append( PREFIX )
          .append( version )
          .append( SEPARATOR )
          .append( softVersion );

        if ( comments.length() > 0 )
            sb.append( SPACE )
                .append( comments );

        cachedString = sb.toString();
	}
	return cachedString;
    }

    /**
     * Checks against other version.
     *
     * @param pv other version
     * @return true if compatible
     */
    public boolean isCompatible( ProtocolVersion pv ) {
        // Equal versions match, and LEGACY_VERSION and FALLBACK_VERSION are accepted as a pair in
        // either order.
        return version.equals( pv.version )
            || ( version.equals( LEGACY_VERSION ) && pv.version.equals( FALLBACK_VERSION ) )
            || ( version.equals( FALLBACK_VERSION ) && pv.version.equals( LEGACY_VERSION ) );
    }

    // Object overrides --------------------------------

    /**
     * Calculates hash code.
     *
     * @return hash code
     */
    public int hashCode() {
        return version.hashCode();
    }

    // Comparable implementation ------------------------

    public int compareTo( Object o ) {
        ProtocolVersion pv = (ProtocolVersion) o;
        // Compares as numbers, so a version that Double.valueOf cannot parse throws
        // NumberFormatException, and a non-ProtocolVersion argument throws ClassCastException.
        return Double.valueOf( version ).compareTo( Double.valueOf( pv.version ) );
    }

    public void writeTo( OutputStream os ) throws IOException {
        ArgChecks.checkNotNull( os );


        // An empty banner writes nothing, so only the version line goes out.
        if( banner.length() > 0 ) {
            os.write( ( banner + LINE_SEPARATOR ).getBytes( strings[3]) );
        }
        os.write( ( toString() + LINE_SEPARATOR ).getBytes( strings[4]) );
    }

    // Private static methods --------------------------

    // Decodes an encoded string literal.
    private static String decode( String value ) {
        // Each char is XORed with one of five keys picked by its index modulo 5, and the result is
        // interned.
        char[] chars = value.toCharArray();
        for ( int index = 0; index < chars.length; index++ ) {
            int key;
            switch ( index % 5 ) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ key );
        }
        return new String( chars ).intern();
    }

}
