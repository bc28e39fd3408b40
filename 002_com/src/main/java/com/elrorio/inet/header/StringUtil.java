package com.elrorio.inet.header;

import com.elrorio.inet.mft.transport.web.servlet.Validator;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides methods for creating, manipulating and parsing around
 * MIME message formats.
 *
 * The example below illustrates basic usage of this class.
 *
 * <pre>
 * <blockquote>
 * StringUtil m = new StringUtil();
 * m.setHeaderValue("Subject", "Test Message");
 * m.setText("This is a test.");
 * byte[] data = m.serialize();
 * </blockquote>
 * </pre>
 *
 * This class supports attachments. Each attachment is in turn represented
 * by a StringUtil object. A StringUtil object can also contain multiple parts.
 * This leads to easily manipulated messages with many attachments at deep
 * levels.
 */
public class StringUtil implements HeaderElement, Serializable
{
	protected byte[]      rawBody = null;
	protected byte[]      encodedBody = null;
	protected byte[]      originalBytes = null;
	protected String contentType = null;
	protected String comment = null;
	protected Vector headers = new Vector();
	protected Vector parts = new Vector();
	protected Hashtable headerIndex = new Hashtable();
	protected boolean     modified = false;

	/**
	 * Constructor.
	 *
	 */
	public StringUtil()
	{
		com.elrorio.util.Validator validator = new com.elrorio.util.Validator();
		if (!validator.isValid())
			throw new RuntimeException(validator.getMessage());

		headers = new Vector();
		parts = new Vector();
	}

	/**
	 * Constructor.
	 *
	 * The field argument is interpreted as the entire content of the
	 * message.
	 *
	 * @param field the contents of the field
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public StringUtil(byte[] field) throws HeaderException
	{
		this.originalBytes = field;

		try
		{
			ByteBuffer messageBuffer = new ByteBuffer(field);
			ByteBuffer headerBuffer = null;
			ByteBuffer bodyBuffer = null;

			headerBuffer = new ByteBuffer();
			bodyBuffer = new ByteBuffer();

			int endOfHeaderIndex = messageBuffer.indexOf(strings[18].getBytes());
			if (endOfHeaderIndex != -1)
			{
				headerBuffer.append(messageBuffer.getBuffer(0, endOfHeaderIndex));
				bodyBuffer.append(messageBuffer.getBuffer(endOfHeaderIndex+4));
			}
			else
			{
				ByteBufferTokenizer bfs = new ByteBufferTokenizer(messageBuffer, strings[9].getBytes(), true, false);
				boolean headersParsed = false;
				for (int x=0; bfs.hasMoreElements(); x++)
				{
					ByteBuffer nextBuffer = (ByteBuffer)bfs.nextElement();
					if (!headersParsed && (nextBuffer.indexOf((byte)' ') == 0 || nextBuffer.indexOf((byte)'\t') == 0))
					{
						headerBuffer.append(nextBuffer);
						headerBuffer.append(strings[9].getBytes());
					}
					else if (!headersParsed && nextBuffer.indexOf((byte)':') != -1)
					{
						headerBuffer.append(nextBuffer);
						headerBuffer.append(strings[9].getBytes());
					}
					else
					{
						headersParsed = true;
						bodyBuffer.append(nextBuffer);
						bodyBuffer.append(strings[9].getBytes());
					}
				}
			}

			parseHeaders(headerBuffer);
			parseBody(bodyBuffer);
		}
		catch (Exception ex)
		{
			// parse errors are ignored
		}
		finally
		{
			modified = false;
		}
	}

	/**
	 * Returns the serialized form of this StringUtil object.
	 *
	 * @return the message as bytes
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public byte[] serialize() throws HeaderException
	{
		// try and use the original bytes
		if (originalBytes != null && modified == false)
			return originalBytes;

		try
		{
			ByteBuffer message = new ByteBuffer();

			for (int i=0; i<headers.size(); i++)
			{
				message.append(((MimeHeader)headers.elementAt(i)).toString(), strings[6]);
				message.append(strings[9], strings[6]);
			}

			if (rawBody != null && rawBody.length > 0)
			{
				message.append(strings[9], strings[6]);
				Codec codec = CodecFactory.getCodec(getContentEncoding());
				if (codec != null)
				{
					char[] encoded = codec.encode(rawBody);
					if (codec instanceof Uuencode)
					{
						for (int i=0; i<encoded.length; i++)
						{
							if ((i%64 == 0) && (i > 0))
								message.append('\n');
							message.append(encoded[i]);
						}
					}
					else
						message.append(new String(encoded), strings[6]);
				}
				else
					message.append(rawBody);

				if (parts.size() > 0)
					message.append(strings[9], strings[6]);

				for (int i=0; i<parts.size(); i++)
				{
					if (i == 0)
					{
						if (rawBody != null)
						{
							message.append(strings[9], strings[6]);
						}
					}
					else
						message.append(strings[9], strings[6]);

					message.append(strings[8], strings[6]);
					message.append(getFileName(), strings[6]);
					message.append(strings[9], strings[6]);
					message.append(((StringUtil)parts.elementAt(i)).serialize());
				}

				if (parts.size() > 0)
				{
					// end of root parts boundary
					message.append(strings[9], strings[6]);
					message.append(strings[8], strings[6]);
					message.append(getFileName(), strings[6]);
					message.append(strings[8], strings[6]);
					message.append(strings[9], strings[6]);
				}
			}
			else
			{
				message.append(strings[9], strings[6]);

				// add body block
				if (encodedBody != null && encodedBody.length > 0)
				{
					message.append(encodedBody);
					if (parts.size() > 0)
						message.append(strings[9], strings[6]);
				}

				for (int i=0; i<parts.size(); i++)
				{
					if (i != 0)
						message.append(strings[9], strings[6]);

					message.append(strings[8], strings[6]);
					message.append(getFileName(), strings[6]);
					message.append(strings[9], strings[6]);
					message.append(((StringUtil)parts.elementAt(i)).serialize());
				}

				if (parts.size() > 0)
				{
					// end of root parts boundary
					message.append(strings[9], strings[6]);
					message.append(strings[8], strings[6]);
					message.append(getFileName(), strings[6]);
					message.append(strings[8], strings[6]);
					message.append(strings[9], strings[6]);
				}
			}

			return message.toByteArray();
		}
		catch (UnsupportedEncodingException usee)
		{
			throw new HeaderException(strings[7], usee);
		}
	}

	private void parseBody(ByteBuffer body) throws UnsupportedEncodingException, HeaderException
	{
		MimeHeader contentTypeHeader = this.getHeader(strings[0]);
		if (contentTypeHeader == null)
			encodedBody = body.toByteArray();
		else if (contentTypeHeader.getQuotedValue().toLowerCase().startsWith(strings[5])
			&& contentTypeHeader.getField(strings[1]) != null)
		{
			HeaderField boundaryField = contentTypeHeader.getField(strings[1]);
			String boundary = strings[12] +
				removeChar(boundaryField.value.trim(), '"') + strings[9];

			int messageEndIdx = body.indexOf(strings[12] +
				removeChar(boundaryField.value.trim(), '"') + strings[8], strings[6]);
			if (messageEndIdx == -1)
			{
				messageEndIdx = body.indexOf(strings[8]+
					removeChar(boundaryField.value.trim(), '"') + strings[8], strings[6]);
			}

			// cut the body off at the closing boundary, if any
			if (messageEndIdx == -1)
				body = body.getBuffer(0);
			else
				body = body.getBuffer(0, messageEndIdx);

			// prepend a line break when the body starts with the boundary marker
			if (body.startsWith(strings[8], strings[6]))
			{
				ByteBuffer niceBody = new ByteBuffer();
				niceBody.append(strings[9], strings[6]);
				niceBody.append(body);
				body = niceBody;
			}

			ByteBufferTokenizer bfs = new ByteBufferTokenizer(body, boundary.getBytes(strings[6]), true, false);
			boolean mainBodyParsed = false;
			while (bfs.hasMoreElements())
			{
				if (mainBodyParsed == false)
				{
					mainBodyParsed = true;
					ByteBuffer bodyBuffer = bfs.nextToken();
					encodedBody = bodyBuffer.toByteArray();
				}
				else
				{
					ByteBuffer partBuffer = bfs.nextToken();
					StringUtil part = new StringUtil(partBuffer.toByteArray());
					addPart(part);
				}
			}
		}
		else
			encodedBody = body.toByteArray();
	}

	private void parseHeaders(ByteBuffer headers) throws UnsupportedEncodingException, HeaderException
	{
		byte[] crlf = {'\r', '\n'};
		ByteBufferTokenizer bfs = null;
		bfs = new ByteBufferTokenizer(headers, crlf, true);

		ByteBuffer nextBuffer = bfs.nextToken();
		ByteBuffer currentBuffer = new ByteBuffer();
		if (bfs.hasMoreElements() == false)
		{
			MimeHeader tmp = new MimeHeader();
			tmp.parse(headers);
			if (tmp.hasName())
				addHeader(tmp);
			return;
		}
		while (bfs.hasMoreElements())
		{
			boolean lastParsed = false;

			currentBuffer.append(nextBuffer);

			nextBuffer = bfs.nextToken();

			while (nextBuffer.startsWith(" ", strings[6])
					|| nextBuffer.startsWith("\t", strings[6]))
			{
				currentBuffer.append(nextBuffer.getBuffer(1));
				if (bfs.hasMoreElements())
				{
					nextBuffer = bfs.nextToken();
				}
				else
				{
					lastParsed = true;
					break;
				}
			}

			if (currentBuffer.toString().trim().length() > 0)
			{
				MimeHeader tmp = new MimeHeader();
				tmp.parse(currentBuffer);
				addHeader(tmp);
			}

			currentBuffer = new ByteBuffer();

			if (bfs.hasMoreElements() == false && lastParsed == false)
			{
				currentBuffer.append(nextBuffer);
				MimeHeader tmp = new MimeHeader();
				tmp.parse(currentBuffer);
				addHeader(tmp);
			}
		}
	}

	protected static String removeChar(String str, char c)
	{
		int i = 0;
		int len = str.length();
		StringBuffer out = new StringBuffer(len);

		while (i < len) {
			char cAt = str.charAt(i);

			if (cAt != c) {
				out.append(cAt);
			}
			i++;
		}

		return out.toString();
	}

	/**
	 * Sets the content type of this message.
	 *
	 * @param type the message type (e.g. "text/plain")
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public void setContentType(String type) throws HeaderException
	{
		synchronized (this)
		{
			this.contentType = type;
		}
		replaceHeader(new MimeHeader(strings[0], type));
	}

	/**
	 * Returns the content type of this message.
	 *
	 * @return the content type (e.g. "text/plain")
	 */
	public String getContentType()
	{
		return contentType;
	}

	/**
	 * Returns the content encoding of this message field.
	 *
	 * @return the encoding type
	 */
	public String getContentEncoding()
	{
		String s = null;
		MimeHeader mh = this.getHeader(strings[3]);
		if (mh != null)
			s = mh.getQuotedValue();

		return s;
	}

	/**
	 * Sets the message to plain text using the platform's default encoding.
	 *
	 * @param str the text of this message field.
	 */
	public void setText(String str)
	{
		synchronized (this)
		{
			setContent(str.getBytes());
		}
	}

	/**
	 * Sets the message to plain text using the specified encoding.
	 *
	 * @param text the text of this message field.
	 * @param encoding the encoding (e.g. "iso-8859-1")
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public void setTextWithCharset(String text, String encoding) throws HeaderException
	{
		synchronized (this)
		{
			modified = true;
			try
			{
				this.rawBody = text.getBytes(encoding);
				this.encodedBody = null;
			}
			catch (UnsupportedEncodingException e)
			{
				throw new HeaderException(strings[15] + encoding + strings[14], e);
			}

			MimeHeader ct = getHeader(strings[0]);
			if (ct == null)
				ct = new MimeHeader(strings[0], strings[16]);

			if (ct.getQuotedValue().toLowerCase().startsWith(strings[17]))
			{
				if (encoding == null)
					ct.setField(new HeaderField(strings[10], strings[13]));
				else
					ct.setField(new HeaderField(strings[10], encoding));
			}
			replaceHeader(ct);
		}
	}

	/**
	 * Sets the message to be a block of binary data.
	 *
	 * @param data the message data in bytes.
	 */
	public void setContent(byte[] data)
	{
		synchronized (this)
		{
			modified = true;
			rawBody = data;
			encodedBody = null;
		}
	}

	/**
	 * Sets the message content to be the specified file. The complete file is
	 * read into memory.
	 *
	 * @param file the file object associated with this part
	 * @exception IOException thrown if an I/O or syntax error occurs
	 */
	public void loadFromFile(File file) throws IOException
	{
		synchronized(this)
		{
			FileInputStream in = new FileInputStream(file);
			try
			{
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				try
				{
					byte[] buf = new byte[1024];
					int read = 0;
					while ((read = in.read(buf)) != -1)
						bo.write(buf, 0, read);

					setContent(bo.toByteArray());
				}
				catch(IOException ioe)
				{
					throw ioe;
				}
			}
			finally
			{
				in.close();
			}
		}
	}

	/**
	 * Returns the value of the specified header field.
	 *
	 * @param name the name of the field to search for
	 * @return a value associated with this header field
	 */
	public String getHeaderValue(String name)
	{
		String s = null;
		MimeHeader mh = getHeader(name);
		if (mh != null)
			s = mh.getQuotedValue();
		return s;
	}

	/**
	 * Retrieves the specified header.
	 *
	 * @param name the name of the field to search for
	 * @return the directly stored reference to the MimeHeader object
	 */
	public MimeHeader getHeader(String name)
	{
		MimeHeader mh = (MimeHeader)headerIndex.get(name.toLowerCase());
		if (mh == null)
		{
			// we may have inserted an element with a capital letter in
			// it into the header hashtable
			for (Enumeration e = headerIndex.keys(); e.hasMoreElements();)
			{
				String s1 = (String)e.nextElement();
				if (s1.equalsIgnoreCase(name))
				{
					mh = (MimeHeader)headerIndex.get(s1);
					break;
				}
			}
		}
		return mh;
	}

	/**
	 * Returns the text of this message field. The body is first decoded, then the specified
	 * character set reflected in the content type is used to produce a String object.
	 *
	 * @return the text of this message field
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public String getText() throws HeaderException
	{
		String retVal = null;

		byte[] tmp = null;
		try
		{
			String charSet = null;
			MimeHeader mh = getHeader(strings[0]);
			if (mh != null)
			{
				HeaderField hf = mh.getField(strings[10]);
				if (hf != null)
					charSet = hf.getQuotedValue();
			}
			if (charSet == null)
				charSet = strings[11];

			tmp = getDecodedBytes();
			if (tmp != null)
				retVal = new String(tmp, charSet);
		}
		catch (UnsupportedEncodingException usee)
		{
			retVal = new String(tmp);
		}
		catch (Exception e)
		{
			// other errors yield an empty string
		}

		if (retVal == null)
			retVal = "";

		return retVal;
	}

	/**
	 * Returns the body of this message field as a byte array. This method takes the encoding
	 * of this message into account and decodes the body field using the appropriate codec and returns.
	 *
	 * @return the decoded body of this message field
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public byte[] getDecodedBytes() throws HeaderException
	{
		byte[] data = null;
		try
		{
			if (encodedBody != null)
			{
				Codec codec = null;
				MimeHeader mh;
				mh = getHeader(strings[3]);
				if (mh != null)
					codec = CodecFactory.getCodec(mh.getQuotedValue());

				if (codec != null)
					data = codec.decode(new String(encodedBody, strings[6]).toCharArray());
				else
					data = encodedBody;
			}
			else
				data = rawBody;
		}
		catch (UnsupportedEncodingException usee)
		{
			usee.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns the body of this message field as a byte array. The body is not decoded before it is returned.
	 *
	 * @return the body of this message field
	 */
	public byte[] getRawContent()
	{
		byte[] data = null;
		if (encodedBody != null)
			data = encodedBody;
		else
			data = rawBody;
		return data;
	}

	/**
	 * Returns the multipart boundary stored in the content type header, or null if none.
	 *
	 * @return the trimmed boundary value
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public String getFileName() throws HeaderException
	{
		String fileName = null;

		MimeHeader contentType = getHeader(strings[0]);
		if (contentType != null)
		{
			HeaderField hf = contentType.getField(strings[1]);
			if (hf != null)
				fileName = hf.getQuotedValue().trim();
		}

		return fileName;
	}

	private String generateBoundary()
	{
		// generate a boundary name.
		return Double.toString(Math.random() * 1000.0);
	}

	/**
	 * Adds a part to this part.
	 *
	 * @param part the part to add
	 * @exception HeaderException is thrown if a syntax error occurs
	 */
	public void addPart(StringUtil part) throws HeaderException
	{
		synchronized (this)
		{
			modified = true;
			parts.addElement(part);
			if (getFileName() == null)
			{
				String boundary = new String(strings[4]) + Long.toString(System.currentTimeMillis()) + new String("")
						+ generateBoundary();
				MimeHeader mh = getHeader(strings[0]);

				MimeHeader mp = new MimeHeader(strings[0],
						strings[2]);
				if (mh != null)
				{
					if (mh.getQuotedValue().startsWith(strings[5]))
						mp = mh;
				}
				mp.setField(new HeaderField(strings[1], boundary));
				replaceHeader(mp);

				// set the content type of this part
				contentType = new String(strings[2]);
			}

			removeHeader(strings[3]);
		}
	}

	/**
	 * Gets the parts associated with this part.
	 *
	 * @return the parts
	 */
	public Enumeration getParts()
	{
		return parts.elements();
	}

	/**
	 * Removes a part with a specified index.
	 *
	 * @param i the index of the part to remove
	 */
	public void removePart(int i)
	{
		synchronized (this)
		{
			modified = true;
			parts.removeElementAt(i);
		}
	}

	/**
	 * Clears all parts from this part.
	 */
	public void clearParts()
	{
		synchronized (this)
		{
			parts.clear();
		}
	}

	/**
	 * Appends a header to this part.
	 *
	 * @param header the MimeHeader object to append
	 */
	public void addHeader(MimeHeader header)
	{
		synchronized (this)
		{
			modified = true;
			if (header.name.toLowerCase().equals(strings[19]))
			{
				contentType = header.value;
			}

			headers.addElement(header);
			headerIndex.put(header.getName().toLowerCase(), header);
		}
	}

	/**
	 * Replaces an existing header or adds it if it is not already present.
	 *
	 * @param header the header to replace
	 */
	public void replaceHeader(MimeHeader header)
	{
		synchronized (this)
		{
			modified = true;
			int i = indexOfHeader(header.name);
			if (i == -1)
				addHeader(header);
			else
				headers.set(i, header);

			headerIndex.put(header.name.toLowerCase(), header);
		}
	}

	/**
	 * Replaces an existing header, or adds it if it doesn't exist.
	 *
	 * @param name the name of the field to edit
	 * @param value the value to which to set the field
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public void setHeaderValue(String name, String value) throws HeaderException
	{
		synchronized (this)
		{
			replaceHeader(new MimeHeader(name, value));
		}
	}

	private int indexOfHeader(String name)
	{
		int index = -1;
		for (int i=0; i<headers.size(); i++)
		{
			if (((MimeHeader)headers.elementAt(i)).name.toLowerCase().equals(name.toLowerCase()))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Adds a header value to this part.
	 *
	 * @param name the name of the field to edit
	 * @param value the value to which to set the field
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public void addHeaderValue(String name, String value) throws HeaderException
	{
		addHeader(new MimeHeader(name, value));
	}

	/**
	 * Removes a header with the specified name from this part.
	 *
	 * @param name the name of the header to delete.
	 */
	public void removeHeader(String name)
	{
		if (headerIndex.containsKey(name.toLowerCase()))
		{
			modified = true;

			// collect matching headers first, then remove them from the list and the index
			Vector v = new Vector();
			for (int i=0; i<headers.size(); i++)
			{
				MimeHeader mh = (MimeHeader)headers.elementAt(i);
				if (mh.getName().equalsIgnoreCase(name))
					v.add(mh);
			}
			for (int i=0; i<v.size(); i++)
				headers.remove(v.elementAt(i));
			headerIndex.remove(name.toLowerCase());
		}
	}

	/**
	 * Returns an enumeration of all headers in this part in the order in which they
	 * were parsed/added.
	 *
	 * @return an enumeration of header objects
	 */
	public Enumeration getHeaders()
	{
		return headers.elements();
	}

	/**
	 * Returns an enumeration of all headers in this part having the specified name.
	 *
	 * @param name the name of headers to search for
	 * @return an enumeration of header objects
	 */
	public Enumeration getHeadersByName(String name)
	{
		Vector v = new Vector();
		for (int i=0; i<headers.size(); i++)
		{
			MimeHeader mh = (MimeHeader)headers.elementAt(i);
			if (mh.getName().equalsIgnoreCase(name))
				v.addElement(mh);
		}
		return v.elements();
	}

	/**
	 * Position operator for parts.
	 *
	 * @param i the index of the part to retrieve starting at 0.
	 */
	public StringUtil getPart(int i)
	{
		return (StringUtil)parts.elementAt(i);
	}

	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 82;
		return chars;
	}

	private static String decodeString(char chars[])
	{
		char result[] = chars;
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
		  switch (i%5)
		  {
		  	case 0: result[i] ^= 93; break;
		  	case 1: result[i] ^= 70; break;
		  	case 2: result[i] ^= 70; break;
		  	case 3: result[i] ^= 60; break;
		  	default:result[i] ^= 82; break;
		  }
		}
		return (new String(result)).intern();
	}

	public static boolean loopBreak = false;

	/* obfuscated string constants */
	private static final String[] strings = {
		decodeString(toXorChars("")),  /* 0 */
		decodeString(toXorChars("")),  /* 1 */
		decodeString(toXorChars("")),  /* 2 */
		decodeString(toXorChars("")),  /* 3 */
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),  /* 9 */
		decodeString(toXorChars("")), /* 10 */
		decodeString(toXorChars("")), /* 11 */
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),  /* 19 */
	};
}
