package com.elrorio.inet;

import com.elrorio.inet.mime.FilePart;
import com.elrorio.inet.mime.MimeHeaderAttr;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimePart;
import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Represents mail message and values of properties that are specific to the
 * message.
 */
public class MailMessage extends MimePart {
	// SimpleDateFormat is not thread-safe.
	private final static SimpleDateFormat dateFormat;
	private final static DecimalFormat numberFormat;
	private final static TimeZone defaultTimeZone;
	private static final String emptyText = "";
	public static boolean debugFlag;
	private static final String[] strings = { decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")),
			decryptString(decodeChars("")) };

	static {
		dateFormat = new SimpleDateFormat(decryptString(decodeChars("")),
				Locale.ENGLISH);
		numberFormat = new DecimalFormat(decryptString(decodeChars("")));
		defaultTimeZone = TimeZone.getDefault();
	}

	/**
	 * Constructs an empty <code>MailMessage</code> object with its default
	 * headers, to be populated using class mutators.
	 * 
	 * @throws MimeException
	 *             if <code>MailMessage</code> cannot be initialized
	 */
	public MailMessage() throws MimeException {
		super();
		boolean c = debugFlag;
		addHeader(new MimeHeader(strings[7], formatDate()));
		addHeader(new MimeHeader(strings[35], strings[36]));
		addHeader(new MimeHeader(strings[38], newBoundary()));
		addHeader(new MimeHeader(strings[32], strings[37]));
		MimeHeader mh = new MimeHeader(strings[12], strings[34]);
		mh.addAttribute(new MimeHeaderAttr(strings[27], strings[28]));
		addHeader(mh);
		if (Event.flag) {
			debugFlag = !c;
		}
	}

	/**
	 * Constructs a <code>MailMessage</code> object and sets two of its header
	 * fields from the given values.
	 * 
	 * @throws MimeException
	 *             if <code>MailMessage</code> cannot be initialized
	 */
	public MailMessage(String sender, String recipient) throws MimeException {
		this();
		addHeader(new MimeHeader(strings[21], sender));
		addHeader(new MimeHeader(strings[20], recipient));
	}

	/**
	 * Constructs a <code>MailMessage</code> object, sets three of its header
	 * fields from the given values and uses <code>body</code> as its text.
	 * 
	 * @throws MimeException
	 *             if <code>MailMessage</code> cannot be initialized
	 */
	public MailMessage(String sender, String recipient, String subject,
			String body) throws MimeException {
		this();
		addHeader(new MimeHeader(strings[21], sender));
		addHeader(new MimeHeader(strings[20], recipient));
		addHeader(new MimeHeader(strings[1], subject));
		setText(body);
	}

	/**
	 * Constructs a <code>MailMessage</code> by parsing the given raw data.
	 * 
	 * @param data
	 *            byte array to be parsed
	 * @throws MimeException
	 *             if <code>MailMessage</code> cannot be retrieved from
	 *             <code>data</code>
	 */
	public MailMessage(byte[] data) throws MimeException {
		super(data);
	}

	public byte[] toBytes() throws MimeException {
		if (getHeader(strings[0]) != null) {
			// this header is left out of the serialized form
			MimePart part = new MimePart(super.toBytes());
			part.removeHeader(strings[0]);
			return (part.toBytes());
		} else {
			return (super.toBytes());
		}
	}

	/**
	 * Sets the content type header. If <code>charset</code> is
	 * <code>null</code>, a default value is used for its parameter.
	 * 
	 * @param mimeType
	 *            content type header value
	 * @param charset
	 *            character set
	 */
	public void setHeaderValue2(String mimeType, String charset)
			throws MimeException {
		MimeHeader mh = new MimeHeader(strings[12], mimeType);
		if (charset == null) {
			mh.addAttribute(new MimeHeaderAttr(strings[27], strings[28]));
			if (!debugFlag) {
				setHeader(mh);
				return;
			}
		}
		mh.addAttribute(new MimeHeaderAttr(strings[27], charset));
		setHeader(mh);
	}

	/**
	 * Sets the content type header with the default character set.
	 * 
	 * @param mimeType
	 *            content type header value
	 */
	public void setMimeType(String mimeType) throws MimeException {
		setHeaderValue2(mimeType, null);
	}

	/**
	 * Returns the content type header value, or <code>null</code> if the
	 * header is not set.
	 */
	public String getMimeType() {
		MimeHeader mh = getHeader(strings[12]);
		return ((mh == null) ? null : mh.getValue());
	}

	/**
	 * Adds specified <code>filePart</code> to a message, adding a preamble
	 * when necessary.
	 * 
	 * @param filePart
	 *            part to add
	 */
	public void addPart(FilePart filePart) throws MimeException {
		addPart(filePart, true);
	}

	/**
	 * Adds specified <code>filePart</code> to a message. If
	 * <code>isMultiPart</code> is true and the message has no parts yet, its
	 * current content is moved into a first part and replaced by a preamble.
	 * 
	 * @param filePart
	 *            part to add
	 */
	public void addPart(FilePart filePart, boolean isMultiPart)
			throws MimeException {
		try {
			if (isMultiPart) {
				if (!getParts().hasMoreElements()) {
					MimeHeader mh = getHeader(strings[12]);
					MimeHeader mh2 = getHeader(strings[32]);
					MimePart mp = new MimePart();
					mp.addHeader(mh);
					mp.addHeader(mh2);
					mp.setData(getData());
					addPart(mp);
				}
				setData(strings[29].getBytes(strings[31]));
			}
			addPart((MimePart) filePart);
		} catch (UnsupportedEncodingException e) {
			throw new MimeException(strings[30]);
		}
	}

	/**
	 * Returns an enumeration of the file parts found in this message.
	 */
	public Enumeration getParts3() throws MimeException {
		Enumeration enumeration;
		synchronized (this) {
			enumeration = collectParts(this).elements();
		}
		return enumeration;
	}

	private Vector collectParts(MimePart node) throws MimeException {
		boolean c = debugFlag;
		Enumeration e = node.getParts();
		Vector v = new Vector();
		FilePart fp;
		if (e.hasMoreElements()) {
			while (e.hasMoreElements()) {
				fp = parsePart((MimePart) e.nextElement());
				if (fp != null) {
					v.add(fp);
				}
				if (c) {
					break;
				}
			}
			if (!c) {
				return v;
			}
		}
		fp = parsePart(node);
		if (fp != null) {
			v.add(fp);
		}
		return v;
	}

	private FilePart parsePart(MimePart mp) throws MimeException {
		boolean c = debugFlag;
		MimeHeader mhCt = mp.getHeader(strings[12]);
		typeCheck: {
			if (mhCt != null) {
				String mimeType = mhCt.getValue().toLowerCase();
				if (mimeType.equals(strings[10])) {
					Enumeration ep = mp.getParts();
					while (ep.hasMoreElements()) {
						MimePart subp = (MimePart) ep.nextElement();
						MimeHeader mhContType = subp.getHeader(strings[12]);
						MimeHeader mhDisp = subp.getHeader(strings[17]);
						if (mhContType != null
								&& !mhContType.getValue().toLowerCase()
										.equals(strings[13])) {
							MimeHeaderAttr param = null;
							String filename = null;
							if (mhDisp != null) {
								param = mhDisp.getAttribute(strings[15]);
							}
							if (param != null) {
								filename = param.getValue();
							} else {
								param = mhContType.getAttribute(strings[9]);
								if (param != null) {
									filename = param.getValue();
								}
							}
							byte[] data = subp.getData();
							return (filename != null ? new FilePart(
									filename, data) : new FilePart(data));
						}
						if (c) {
							break;
						}
					}
					if (!c) {
						break typeCheck;
					}
				}
				if (mimeType.equals(strings[19])) {
					return (new FilePart(mp));
				}
				if ((mimeType.equals(strings[16]))
						|| (mimeType.startsWith(strings[11]))
						&& (mhCt.getAttribute(strings[9]) != null)) {
					return (new FilePart(mp));
				}
			}
		}
		MimeHeader mhDisp = mp.getHeader(strings[17]);
		if (mhDisp != null
				&& ((mhDisp.getValue().toLowerCase()
						.equals(strings[14]))
						|| mhDisp.getValue().toLowerCase()
								.equals(strings[18])
						&& mhDisp.getAttribute(strings[15]) != null)) {
			return new FilePart(mp);
		}
		return null;
	}

	public void setFrom(String sender) throws MimeException {
		setHeader(new MimeHeader(strings[20], sender));
	}

	public void addTo(String address, String personalName) throws MimeException {
		setHeader(new MimeHeader(strings[20], address, personalName));
	}

	public void setTo(String recipient) throws MimeException {
		setHeader(new MimeHeader(strings[21], recipient));
	}

	public void addCc(String address, String personalName) throws MimeException {
		setHeader(new MimeHeader(strings[21], address, personalName));
	}

	public void indexOfHeader(String ccs) throws MimeException {
		setHeader(new MimeHeader(strings[8], ccs));
	}

	public void addBcc(String address, String personalName) throws MimeException {
		setHeader(new MimeHeader(strings[8], address, personalName));
	}

	public void setReplyTo(String address) throws MimeException {
		setHeader(new MimeHeader(strings[0], address));
	}

	public void addHeader(String recipient, String personalName)
			throws MimeException {
		setHeader(new MimeHeader(strings[33], recipient, personalName));
	}

	public void setMessageId(String messageId) throws MimeException {
		setHeader(new MimeHeader(strings[33], messageId));
	}

	public void setBody(String subject) throws MimeException {
		setHeader(new MimeHeader(strings[1], subject));
	}

	public void addBody(String subject, String charset) throws MimeException {
		setHeader(new MimeHeader(strings[1], subject, charset));
	}

	public String getBody() {
		MimeHeader mh = getHeader(strings[1]);
		return ((mh == null) ? null : mh.getValue());
	}

	public String getFrom() {
		MimeHeader mh = getHeader(strings[20]);
		return ((mh == null) ? null : mh.getValue());
	}

	public String getTo() {
		MimeHeader mh = getHeader(strings[21]);
		return ((mh == null) ? null : mh.getValue());
	}

	public String getCc() {
		MimeHeader mh = getHeader(strings[8]);
		return ((mh == null) ? null : mh.getValue());
	}

	public String getReplyTo() {
		MimeHeader mh = getHeader(strings[0]);
		return ((mh == null) ? null : mh.getValue());
	}

	public String getMessageId() {
		MimeHeader mh = getHeader(strings[7]);
		return ((mh == null) ? null : mh.getValue());
	}

	public String getDate() {
		MimeHeader mh = getHeader(strings[33]);
		return ((mh == null) ? null : mh.getValue());
	}

	/**
	 * Returns the text of this message; for certain content types the text
	 * is taken from the nested parts.
	 */
	public String getText() throws MimeException {
		String mimeType = null;
		if ((mimeType = getMimeType()) != null) {
			if ((mimeType.equalsIgnoreCase(strings[24]))
					|| (mimeType.equalsIgnoreCase(strings[26]))
					|| (mimeType.equalsIgnoreCase(strings[25]))) {
				return findContent(this);
			}
		}
		return super.getText();
	}

	private String findContent(MimePart mp) throws MimeException {
		boolean c = debugFlag;
		String content = null;
		Enumeration sup = mp.getParts();
		if (!sup.hasMoreElements()) {
			content = super.getText();
		}
		if (sup.hasMoreElements()) {
			MimePart subp = (MimePart) sup.nextElement();
			String subType = subp.getMimeType();
			if (subType == null) {
				content = subp.getText();
				if (!c)
					return (content);
			}
			if ((subType.equalsIgnoreCase(strings[24]))
					|| (subType.equalsIgnoreCase(strings[26]))
					|| (subType.equalsIgnoreCase(strings[25]))) {
				content = findContent(subp);
				if (!c)
					return (content);
			}
			content = subp.getText();
		}
		return (content);
	}

	private String newBoundary() {
		return strings[22] + System.currentTimeMillis() + strings[23];
	}

	private String formatDate() {
		numberFormat.setPositivePrefix(emptyText);
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		int timezoneOffset = defaultTimeZone.getOffset(calendar.get(Calendar.ERA),
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.DAY_OF_WEEK),
						calendar.get(Calendar.MILLISECOND));
		String offset = numberFormat.format(timezoneOffset / (3600 * 10));
		return dateFormat.format(new Date()) + " " + offset;
	}

	/**
	 * Sets message priority.
	 * 
	 * @param priority
	 *            message priority, one of 1, 3 or 5; other values are ignored
	 */
	public void setPriority(int priority) throws MimeException {
		boolean c = debugFlag;
		switch (priority) {
		case 1:
			setHeaderValue(strings[3], emptyText);
			setHeaderValue(strings[5], strings[2]);
			if (c) {
				break;
			}
			return;
		case 3:
			break;
		case 5:
			setHeaderValue(strings[3], emptyText);
			setHeaderValue(strings[5], strings[4]);
			return;
		default:
			return;
		}
		setHeaderValue(strings[3], emptyText);
		setHeaderValue(strings[5], strings[6]);
		if (!c) {
			return;
		}
		setHeaderValue(strings[3], emptyText);
		setHeaderValue(strings[5], strings[4]);
	}

	/**
	 * Returns message priority.
	 * 
	 * @return the number parsed from the priority header if it is set,
	 *         otherwise 1, 3 or 5 mapped from the alternative header; 3 when
	 *         nothing usable is found
	 */
	public int getPriority() throws MimeException {
		boolean c = debugFlag;
		MimeHeader priorityHeader = getHeader(strings[3]);
		int p = 3;
		if (priorityHeader == null) {
			MimeHeader importanceHeader = getHeader(strings[5]);
			if (importanceHeader != null) {
				String value = importanceHeader.getValue();
				if (value.equalsIgnoreCase(strings[2])) {
					p = 1;
				} else if (value.equalsIgnoreCase(strings[6])) {
					p = 3;
				} else if (value.equalsIgnoreCase(strings[4])) {
					p = 5;
				} else {
					p = 3;
				}
				if (c) {
					p = 3;
				}
			}
			if (!c) {
				return p;
			}
		}
		try {
			return Integer.parseInt(new StringTokenizer(priorityHeader
					.getValue()).nextToken());
		} catch (Exception e) {
			return (3);
		}
	}

	private static char[] decodeChars(String a) {
		char[] b = a.toCharArray();
		if (b.length == 1) {
			b[0] ^= 86;
		}
		return b;
	}

	private static String decryptString(char[] b) {
		for (int i = 0, len = b.length; i < len; i++) {
			b[i] ^= (i % 5) == 0 ? 18 : (i % 5) == 1 ? 5
					: (i % 5) == 2 ? 75 : (i % 5) == 3 ? 64 : 86;
		}
		return (new String(b)).intern();
	}
}
