/*
 * Builds and reads e-mail messages on top of MimeMessage: the no-argument constructor fills in a
 * date, a generated boundary and a default content type, setters write headers, and getters read
 * them back. addAttachment moves the current body into a first part before appending attachments,
 * and getAttachments and getBody walk the parts to pull out attachments and the text body. A
 * static strictMode flag, shared by every instance and false after class loading, switches
 * branches in many methods, so changing it affects all messages at once. All header names and
 * values come from the strings table filled by the static initializer.
 */
package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeHeaderAttr;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.ssh.protocol.messages.Message;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

public class EmailMessage
extends MimeMessage {

	private static final String boundaryPrefix;
	/**
	 * Shared by every call to buildDateValue, which clears its positive prefix before each use;
	 * its pattern comes from strings[25].
	 */
	private static final DecimalFormat offsetFormat;
	/**
	 * Captured once at class load, so later changes to the JVM default zone do not reach date
	 * headers.
	 */
	private static final TimeZone defaultZone;
	private static final String emptyString = "";
	/**
	 * Global switch for every instance; isLenientMode is its negation.
	 */
	private static boolean strictMode;
	/**
	 * Header names and values, filled once by the static initializer and read by fixed index
	 * throughout the class.
	 */
	private static final String[] strings;

	/**
	 * Headers are added in this order: strings[26] with the current date, strings[35], strings[48]
	 * with a fresh boundary, strings[49], then strings[60] with value strings[56] and attribute
	 * strings[57]. The mode is sampled before the headers are added; in strict mode the shared
	 * state tag on Message is cleared afterwards.
	 */
	public EmailMessage()
	throws MimeException {
		addHeader( new MimeHeader( strings[ 26 ], buildDateValue() ) );
		addHeader( new MimeHeader( strings[ 35 ], strings[ 16 ] ) );
		boolean lenient_mode = isLenientMode();
		addHeader( new MimeHeader( strings[ 48 ], generateBoundary() ) );
		addHeader( new MimeHeader( strings[ 49 ], strings[ 17 ] ) );
		MimeHeader mimeheader = new MimeHeader( strings[ 60 ], strings[ 56 ] );
		mimeheader.addAttribute( new MimeHeaderAttr( strings[ 57 ],
				strings[ 37 ] ) );
		addHeader( mimeheader );
		if ( !lenient_mode ) {
			Message.setStateTag( emptyString );
		}

	}

	/**
	 * After the default headers, s goes under strings[3], the name setTo and getTo use, and s1
	 * under strings[2], the name getFrom reads.
	 */
	public EmailMessage( String s, String s1 )
	throws MimeException {
		this();
		addHeader( new MimeHeader( strings[ 3 ], s ) );
		addHeader( new MimeHeader( strings[ 2 ], s1 ) );
	}

	/**
	 * s goes under strings[46], s1 under the name getFrom reads, and s2 under the name setSubject
	 * writes; s3 becomes the body in UTF-8. If Message has no state tag afterwards, the global
	 * mode is set to the opposite of its value sampled at the start, which affects every instance.
	 */
	public EmailMessage( String s, String s1, String s2, String s3 )
	throws MimeException {
		this();
		boolean strict_mode = getStrictMode();
		addHeader( new MimeHeader( strings[ 46 ], s ) );
		addHeader( new MimeHeader( strings[ 2 ], s1 ) );
		addHeader( new MimeHeader( strings[ 13 ], s2 ) );
		setBody( s3, StandardCharsets.UTF_8.name() );
		if ( Message.getStateTag() == null ) {
			setStrictMode( !strict_mode );
		}
	}

	/**
	 * Parses raw bytes through MimeMessage, so none of the default headers from the other
	 * constructors are added.
	 */
	public EmailMessage( byte abyte0[] )
	throws MimeException {
		super( abyte0 );
	}

	/**
	 * When a strings[36] header is present, the serialized form is parsed into a temporary
	 * MimeMessage and the header setBcc writes is removed from that copy only, leaving this
	 * object's headers as they were.
	 */
	@Override
	public byte[] getMessage()
	throws MimeException {
		if ( getHeader( strings[ 36 ] ) != null ) {
			MimeMessage mimemessage = new MimeMessage( super.getMessage() );
			mimemessage.removeHeader( strings[ 44 ] );
			return mimemessage.getMessage();
		}
		else {
			return super.getMessage();
		}
	}

	/**
	 * The strings[12] attribute takes s1 when it is given; in lenient mode a null s1 is replaced
	 * with strings[27].
	 */
	public void setContentType( String s, String s1 )
	throws MimeException {
		boolean strict_mode = getStrictMode();
		MimeHeader mimeheader = new MimeHeader( strings[ 60 ], s );
		if ( strict_mode || s1 != null ) {
			mimeheader.addAttribute( new MimeHeaderAttr( strings[ 12 ], s1 ) );
		}
		else {
			mimeheader.addAttribute( new MimeHeaderAttr( strings[ 12 ], strings[ 27 ] ) );
		}
		addReplaceHeader( mimeheader );
	}

	/**
	 * Passing null means lenient mode uses the strings[27] default attribute.
	 */
	@Override
	public void setContentType( String s )
	throws MimeException {
		setContentType( s, null );
	}

	/**
	 * Returns null for a missing header in lenient mode, the default; the other getters behave the
	 * same way.
	 */
	@Override
	public String getContentType() {
		boolean lenient_mode = isLenientMode();
		MimeHeader mimeheader = getHeader( strings[ 60 ] );
		if ( lenient_mode && mimeheader == null ) {
			return null;
		}
		else {
			return mimeheader.getValue();
		}
	}

	public void addAttachment( Attachment attachment )
	throws MimeException {
		addAttachment( attachment, true );
	}

	/**
	 * With flag set, the first call on a message without parts copies the strings[60] and
	 * strings[47] headers and the current body into a new first part, so the original text
	 * survives; every flagged call then overwrites this body with the ASCII bytes of strings[29].
	 * With flag false the attachment is only appended.
	 */
	public void addAttachment( Attachment attachment, boolean flag )
	throws MimeException {
		if ( flag ) {
			if ( !getParts().hasMoreElements() ) {
				MimeHeader mimeheader = getHeader( strings[ 60 ] );
				MimeHeader mimeheader1 = getHeader( strings[ 47 ] );
				MimeMessage mimemessage = new MimeMessage();
				mimemessage.addHeader( mimeheader );
				mimemessage.addHeader( mimeheader1 );
				mimemessage.setBody( getBodyData() );
				addPart( mimemessage );
			}
			setBody( strings[ 29 ].getBytes( StandardCharsets.US_ASCII ) );
		}
		addPart( attachment );
	}

	/**
	 * A fresh Vector is built on each call, so the enumeration does not follow later changes.
	 */
	public synchronized Enumeration getAttachments()
	throws MimeException {
		return collectAttachments( this ).elements();
	}

	/**
	 * In lenient mode every top-level part is passed to toAttachment and non-null results are
	 * kept; only a message without parts is tested itself. In strict mode the do-while body runs
	 * once, so at most the first part is examined and then the message itself too. Parts nested in
	 * parts are not walked here.
	 */
	private Vector collectAttachments( MimeMessage mimemessage )
	throws MimeException {
		boolean strict_mode = getStrictMode();
		Enumeration enumeration = mimemessage.getParts();
		Vector vector = new Vector();
		if ( strict_mode || enumeration.hasMoreElements() ) {
			do {
				if ( !enumeration.hasMoreElements() ) {
					return vector;
				}
				Attachment attachment1 = toAttachment( (MimeMessage) enumeration.nextElement() );
				if ( attachment1 != null ) {
					vector.add( attachment1 );
				}
			}
			while ( !strict_mode );
		}
		// a message without parts may itself be an attachment
		Attachment attachment = toAttachment( mimemessage );
		if ( attachment != null ) {
			vector.add( attachment );
		}
		return vector;
	}

	/**
	 * In lenient mode the strings[11] value decides first: strings[61] yields the first subpart
	 * whose strings[60] value is not strings[58], named by the strings[20] attribute of
	 * strings[34] or else the strings[31] attribute of strings[60]; strings[8] and strings[53]
	 * wrap the whole part; a strings[6] prefix needs a strings[55] attribute. Otherwise the
	 * strings[38] header decides; null means no attachment.
	 */
	private Attachment toAttachment( MimeMessage mimemessage )
	throws MimeException {
		boolean strict_mode = getStrictMode();
		MimeHeader mimeheader = mimemessage.getHeader( strings[ 11 ] );
		if ( !strict_mode && mimeheader != null ) {
			// A fixed locale keeps the lowercasing independent of the default locale.
			String s = mimeheader.getValue().toLowerCase( Locale.ENGLISH );
			if ( s.equals( strings[ 61 ] ) ) {
				Enumeration enumeration = mimemessage.getParts();
				while ( enumeration.hasMoreElements() ) {
					MimeMessage mimemessage1 = (MimeMessage) enumeration.nextElement();
					MimeHeader mimeheader1 = mimemessage1.getHeader( strings[ 60 ] );
					MimeHeader mimeheader3 = mimemessage1.getHeader( strings[ 34 ] );
					if ( mimeheader1 != null && !mimeheader1.getValue().toLowerCase( Locale.ENGLISH ).equals( strings[ 58 ] ) ) {
						String s1 = null;
						MimeHeaderAttr mimeheaderattr = null;
						if ( mimeheader3 != null ) {
							mimeheaderattr = mimeheader3.getAttribute( strings[ 20 ] );
						}
						if ( mimeheaderattr != null ) {
							s1 = mimeheaderattr.getValue();
						}
						else {
							MimeHeaderAttr mimeheaderattr1 = mimeheader1.getAttribute( strings[ 31 ] );
							if ( mimeheaderattr1 != null ) {
								s1 = mimeheaderattr1.getValue();
							}
						}
						byte abyte0[] = mimemessage1.getBodyData();
						if ( s1 != null ) {
							return new Attachment( s1, abyte0 );
						}
						else {
							return new Attachment( abyte0 );
						}
					}
				}
			}
			else if ( s.equals( strings[ 8 ] ) ) {
				return new Attachment( mimemessage );
			}
			else if ( s.equals( strings[ 53 ] ) ) {
				return new Attachment( mimemessage );
			}
			else if ( s.startsWith( strings[ 6 ] ) ) {
				if ( mimeheader.getAttribute( strings[ 55 ] ) != null ) {
					return new Attachment( mimemessage );
				}
			}
		}
		// In strict mode the strings[11] header is kept, and only the strings[45] test with a
		// strings[7] attribute applies.
		if ( !strict_mode ) {
			mimeheader = mimemessage.getHeader( strings[ 38 ] );
		}
		if ( strict_mode || mimeheader != null ) {
			boolean flag = mimeheader.getValue().toLowerCase( Locale.ENGLISH ).equals( strings[ 45 ] );
			if ( !strict_mode ) {
				if ( flag ) {
					return new Attachment( mimemessage );
				}
				flag = mimeheader.getValue().toLowerCase( Locale.ENGLISH ).equals( strings[ 59 ] );
			}
			if ( flag ) {
				if ( mimeheader.getAttribute( strings[ 7 ] ) != null ) {
					return new Attachment( mimemessage );
				}
			}
		}
		return null;
	}

	public void setFrom( String s )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 2 ], s ) );
	}

	/**
	 * Writes strings[32], whereas the one-argument form and getFrom use strings[2].
	 */
	public void setFrom( String s, String s1 )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 32 ], s, s1 ) );
	}

	public void setTo( String s )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 3 ], s ) );
	}

	public void setTo( String s, String s1 )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 3 ], s, s1 ) );
	}

	public void setCc( String s )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 5 ], s ) );
	}

	/**
	 * Writes strings[50], whereas the one-argument form and getCc use strings[5].
	 */
	public void setCc( String s, String s1 )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 50 ], s, s1 ) );
	}

	public void setBcc( String s )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 44 ], s ) );
	}

	public void setReplyTo( String s, String s1 )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 42 ], s, s1 ) );
	}

	/**
	 * Writes strings[28], whereas getReplyTo reads strings[42], the name the two-argument form
	 * writes.
	 */
	public void setReplyTo( String s )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 28 ], s ) );
	}

	public void setSubject( String s )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 13 ], s ) );
	}

	public void setSubject( String s, String s1 )
	throws MimeException {
		addReplaceHeader( new MimeHeader( strings[ 13 ], s, s1 ) );
	}

	/**
	 * Reads strings[15], while setSubject and the four-argument constructor write strings[13].
	 */
	public String getSubject() {
		boolean lenient_mode = isLenientMode();
		MimeHeader mimeheader = getHeader( strings[ 15 ] );
		if ( lenient_mode && mimeheader == null ) {
			return null;
		}
		else {
			return mimeheader.getValue();
		}
	}

	public String getFrom() {
		boolean strict_mode = getStrictMode();
		MimeHeader mimeheader = getHeader( strings[ 2 ] );
		if ( !strict_mode && mimeheader == null ) {
			return null;
		}
		else {
			return mimeheader.getValue();
		}
	}

	public String getTo() {
		boolean lenient_mode = isLenientMode();
		MimeHeader mimeheader = getHeader( strings[ 3 ] );
		if ( lenient_mode && mimeheader == null ) {
			return null;
		}
		else {
			return mimeheader.getValue();
		}
	}

	public String getCc() {
		boolean strict_mode = getStrictMode();
		MimeHeader mimeheader = getHeader( strings[ 5 ] );
		if ( !strict_mode && mimeheader == null ) {
			return null;
		}
		else {
			return mimeheader.getValue();
		}
	}

	public String getBcc() {
		boolean lenient_mode = isLenientMode();
		MimeHeader mimeheader = getHeader( strings[ 44 ] );
		if ( lenient_mode && mimeheader == null ) {
			return null;
		}
		else {
			return mimeheader.getValue();
		}
	}

	public String getDate() {
		boolean lenient_mode = isLenientMode();
		MimeHeader mimeheader = getHeader( strings[ 14 ] );
		if ( lenient_mode && mimeheader == null ) {
			return null;
		}
		else {
			return mimeheader.getValue();
		}
	}

	public String getReplyTo() {
		boolean lenient_mode = isLenientMode();
		MimeHeader mimeheader = getHeader( strings[ 42 ] );
		if ( lenient_mode && mimeheader == null ) {
			return null;
		}
		else {
			return mimeheader.getValue();
		}
	}

	/**
	 * In lenient mode a missing content type uses the plain MimeMessage body; strings[1],
	 * strings[18] and strings[39], ignoring case, are searched through their parts by extractBody,
	 * and any other type also uses the plain body.
	 */
	@Override
	public String getBody()
	throws MimeException {
		boolean lenient_mode = isLenientMode();
		String s2 = getContentType();
		if ( !lenient_mode ) {
			return s2;
		}
		if ( s2 == null ) {
			return super.getBody();
		}
		if ( s2.equalsIgnoreCase( strings[ 1 ] ) ) {
			return extractBody( this );
		}
		if ( s2.equalsIgnoreCase( strings[ 18 ] ) ) {
			return extractBody( this );
		}
		if ( s2.equalsIgnoreCase( strings[ 39 ] ) ) {
			return extractBody( this );
		}
		else {
			return super.getBody();
		}
	}

	/**
	 * With no parts, the value comes from this object's own body through super, even when
	 * recursing, and lenient mode returns it at once.
	 */
	private String extractBody( MimeMessage mimemessage )
	throws MimeException {
		String s = null;
		boolean strict_mode = getStrictMode();
		Enumeration enumeration = mimemessage.getParts();
		if ( !enumeration.hasMoreElements() ) {
			s = super.getBody();
		}
		if ( !strict_mode && !enumeration.hasMoreElements() ) {
			return s;
		}
		// only the first part is examined; nested multiparts are searched recursively
		MimeMessage mimemessage1 = (MimeMessage) enumeration.nextElement();
		String s3 = mimemessage1.getContentType();
		if ( !strict_mode && s3 != null
				&& ( s3.equalsIgnoreCase( strings[ 41 ] ) || s3.equalsIgnoreCase( strings[ 30 ] )
						|| s3.equalsIgnoreCase( strings[ 51 ] ) ) ) {
			return extractBody( mimemessage1 );
		}
		return mimemessage1.getBody();
	}

	/**
	 * Joins strings[24], a random UUID with hyphens turned to dots, and strings[19]; a new UUID
	 * per call makes two messages unlikely to share a boundary.
	 */
	private String generateBoundary() {
		StringBuilder s = new StringBuilder();
		s.append( strings[ 24 ] ).append(
				UUID.randomUUID().toString().replace( '-', '.' ) ).append(
						strings[ 19 ] );
		return s.toString();
	}

	private String buildDateValue() {
		// Reset on every call because the format object is a shared static.
		offsetFormat.setPositivePrefix( emptyString );
		Calendar calendar = Calendar.getInstance( Locale.ENGLISH );
		// i is the zone offset in milliseconds. Example: 19800000 gives 19800000 / 3600000 = 5 and
		// 19800000 / 60000 % 60 = 30, so 530 is formatted; -18000000 gives -500, as both divisions
		// keep the sign.
		int i = defaultZone.getOffset( calendar.get( 0 ),
				calendar.get( 1 ),
				calendar.get( 2 ),
				calendar.get( 5 ),
				calendar.get( 7 ),
				calendar.get( 14 ) );
		// offset as hours * 100 + minutes
		String s = offsetFormat.format( i / 3600000 * 100 + i / 60000 % 60 );
		// A new formatter per call keeps pattern state out of shared fields.
		SimpleDateFormat simpledateformat = new SimpleDateFormat( strings[ 43 ], Locale.ENGLISH );
		String s1 = simpledateformat.format( new Date() );
		return s1 + " " + s;
	}

	/**
	 * Only 1, 3 and 5 change headers. In lenient mode each case writes its own pair and returns;
	 * in strict mode cases 1 and 3 fall through, so strings[10] and strings[0] end with the case 5
	 * values, and case 1 also leaves its strings[33] and strings[54] headers.
	 */
	public void setPriority( int i )
	throws MimeException {
		boolean lenient_mode = isLenientMode();
		switch ( i ) {
			default:
				return;
			case 1:
				addReplaceHeader( strings[ 33 ], emptyString );
				addReplaceHeader( strings[ 54 ], strings[ 22 ] );
				if ( lenient_mode ) {
					return;
				}
				// fall through
			case 3:
				addReplaceHeader( strings[ 10 ], emptyString );
				addReplaceHeader( strings[ 0 ], strings[ 21 ] );
				if ( lenient_mode ) {
					return;
				}
				// fall through
			case 5:
				addReplaceHeader( strings[ 10 ], emptyString );
				addReplaceHeader( strings[ 0 ], strings[ 4 ] );
				return;
		}
	}

	/**
	 * In lenient mode without strings[10], the strings[0] value maps to 1, 3 or 5 by
	 * case-insensitive match, anything else to 3. Otherwise the first token of strings[10] is
	 * parsed: "2 extra" gives 2, and any exception, including a missing header, gives 3. Parsed
	 * values are not limited to 1, 3 and 5.
	 */
	public int getPriority()
	throws MimeException {
		MimeHeader mimeheader = getHeader( strings[ 10 ] );
		boolean lenient_mode = isLenientMode();
		int i = 3;
		if ( lenient_mode && mimeheader == null ) {
			// no numeric priority header, fall back to the textual one
			MimeHeader mimeheader1 = getHeader( strings[ 0 ] );
			if ( mimeheader1 != null ) {
				String s = mimeheader1.getValue();
				if ( s.equalsIgnoreCase( strings[ 23 ] ) ) {
					i = 1;
				}
				else if ( s.equalsIgnoreCase( strings[ 9 ] ) ) {
					i = 3;
				}
				else if ( s.equalsIgnoreCase( strings[ 52 ] ) ) {
					i = 5;
				}
				else {
					i = 3;
				}
			}
			return i;
		}
		try {
			i = Integer.parseInt( new StringTokenizer( mimeheader.getValue() ).nextToken() );
		}
		catch ( Exception exception ) {
			i = 3;
		}
		return i;
	}

	/**
	 * Static, so it changes the mode for every instance at once.
	 */
	public static void setStrictMode( boolean flag ) {
		strictMode = flag;
	}

	public static boolean getStrictMode() {
		return strictMode;
	}

	public static boolean isLenientMode() {
		return !getStrictMode();
	}

	static {
		// decodes the string table from two length-prefixed blocks
		String[] decoded = new String[ 62 ];
		// Every slot starts non-null, including indexes the loop never fills.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first chunk; later lengths are read from the data itself.
		char partLength = '\021';
		int offset = -1;
		int key = 21;
		boolean secondBlock = false;
		// Classes start in lenient mode.
		setStrictMode( false );
		while ( true ) {
			// Skips the length character that follows the previous chunk; starting at -1 puts the
			// first chunk at 0.
			offset++;
			// Math.min clamps the final chunk to the end of the data.
			char[] chars = data.substring(offset, Math.min(offset + partLength, data.length())).toCharArray();
			for ( int k = 0; k < chars.length; k++ ) {
				int mask;
				// The mask cycles with the position inside the chunk, period 7, and is combined
				// with the block key before the XOR.
				switch ( k % 7 ) {
					case 0:
						mask = 70;
						break;
					case 1:
						mask = 73;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 50;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 25;
						break;
				}
				chars[ k ] = (char) ( chars[ k ] ^ ( key ^ mask ) );
			}
			// Interned, so equal entries share one instance.
			decoded[ count++ ] = new String( chars ).intern();
			// When the data runs out, the first block switches to the second with its own key and
			// first length, and the end of the second stops the loop.
			if ( ( offset += partLength ) < dataLength ) {
				partLength = data.charAt( offset );
				continue;
			}
			if ( secondBlock ) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\f';
			offset = -1;
			key = 11;
			secondBlock = true;
		}
		// Assigned after the loop because the fields below read from the finished table.
		strings = decoded;
		boundaryPrefix = strings[ 40 ];
		offsetFormat = new DecimalFormat( strings[ 25 ] );
		defaultZone = TimeZone.getDefault();
	}
}
