package com.elrorio.inet.header;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * This class extends <CODE>StringUtil</CODE> to provide additional functionality
 * for handling attachment files.  An example of usage is provided below:
 *
 * <PRE>
 * <CODE>
 * try
 * {
 * <BLOCKQUOTE>
 *         // send a message with an attachment
 *         StringUtil m = new StringUtil();
 *         m.setTextWithCharset("some message text", "us-ascii");
 *         MimeFile part = new MimeFile(new File("attached_picture.gif"));
 *         m.addPart(part);
 * </BLOCKQUOTE>
 * }
 * catch (Exception e)
 * {
 * 	e.printStackTrace();
 * }
 * </CODE>
 * </PRE>
 * <CODE>MimeFile</CODE> frees you from having to directly specify headers on the Mime part. It automatically
 * sets the headers for you and also tries to lookup the correct MIME type based on the name of the file
 * that you attach.
 */
public class MimeFile extends StringUtil
{
	/**
	 * @serial
	 */
	private String fileName = null;

	/**
	 * @serial
	 */
	private String charset = null;

	/**
	 * Constructor.
	 *
	 * @param file <CODE>File</CODE> file object backing this MIME part
	 * @param theCharSet character encoding charset to use
	 * @exception IOException thrown if an I/O error occurs
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public MimeFile(File file, String theCharSet) throws IOException, HeaderException
	{
		fileName = file.getName();
		charset = theCharSet;
		DataInputStream in = new DataInputStream(new FileInputStream(file));

		byte[] content = new byte[(int)file.length()];
		in.readFully(content);
		in.close();
		setupFromBytes(content);
	}

	/**
	 * Constructor.
	 *
	 * @param file <CODE>File</CODE> file object backing this MIME part
	 * @exception IOException thrown if an I/O error occurs
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public MimeFile(File file) throws IOException, HeaderException
	{
		this(file, strings[0]);
	}

	/**
	 * Constructor.
	 *
	 * @param name the filename for the attachment
	 * @param content contents in bytes
	 * @param theCharSet character encoding charset to use
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public MimeFile(String name, byte[] content, String theCharSet) throws HeaderException
	{
		fileName = new String(name);
		charset = theCharSet;
		setupFromBytes(content);
	}

	/**
	 * Constructor.
	 *
	 * @param name the filename for the attachment.
	 * @param content contents in bytes.
	 * @exception HeaderException thrown if a syntax error occurs.
	 */
	public MimeFile(String name, byte[] content) throws HeaderException
	{
		this(name, content, strings[0]);
	}

	/**
	 * Constructor
	 *
	 * @param content the attachment contents in bytes
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public MimeFile(byte[] content) throws HeaderException
	{
		super();

		setupFromBytes(content);
	}

	/**
	 * Constructor
	 *
	 * @param other a StringUtil instance representing the parsed form, except not as a MimeFile part. This call is equivalent to:  <BR><CODE>new MimeFile(stringUtilInstance.serialize())</CODE>
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public MimeFile(StringUtil other) throws HeaderException
	{
		super(other.serialize());
	}

	private void setupFromBytes(byte[] content) throws HeaderException
	{
		// set the content type
		MimetypesFileTypeMap mimeFileTypes = new MimetypesFileTypeMap();
		String fileType = null;
		if (fileName != null)
		{
			fileType = mimeFileTypes.getContentType(fileName);
		}
		if (fileType == null)
			fileType = strings[3];

		this.setContentType(fileType);

		// add the header carrying the file name
		MimeHeader mh = new MimeHeader(strings[4], strings[2]);
		if (fileName != null)
			mh.setField(new HeaderField(strings[5], fileName,  charset));

		this.replaceHeader(mh);

		this.setContent(content);
	}

	/**
	 * Gets the content type for this MIME encoded file.
	 *
	 * @return the content type
	 */
	public String getContentType()
	{
		return super.getContentType();
	}

	/**
	 * Sets the content type for this MIME encoded file
	 *
	 * @param type the content type
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public void setContentType(String type) throws HeaderException
	{
		MimeHeader mh = null;
		try
		{
			MimeType tempMimeType = new MimeType(type);
			String baseType = tempMimeType.getBaseType();

			if (baseType != null)
			{
				if (baseType.equalsIgnoreCase(strings[7]))
				{
					mh = new MimeHeader(strings[1], strings[6]);
				}
				else
				{
					mh = new MimeHeader(strings[1], strings[8]);
				}
			}
			else
				mh = new MimeHeader(strings[1], strings[8]);
		}
		catch (MimeTypeParseException e)
		{
			mh = new MimeHeader(strings[1], strings[8]);
		}
		this.replaceHeader(mh);
		super.setContentType(type);
	}

	/**
	 * Returns the value of the header that setContentType derives from the content type.
	 *
	 * @return the header value, or null if the header is not present
	 */
	public String getContentDisposition()
	{
		MimeHeader mh = getHeader(strings[1]);
		if (mh == null)
			return null;
		return mh.getQuotedValue();
	}

	/**
	 * Replaces the header that setContentType derives from the content type.
	 *
	 * @param value the header value
	 * @exception HeaderException thrown if a syntax error occurs
	 */
	public void setContentDisposition(String value) throws HeaderException
	{
		this.replaceHeader(new MimeHeader(strings[1], value));
	}

	/**
	 * Returns the attachment name stored in the headers of this part.
	 *
	 * @return the name of the attachment, otherwise null
	 */
	public String getAttachmentName()
	{
		String attachmentFileName = null;
		try
		{
			MimeHeader contentDispositionHeader = this.getHeader(strings[4]);
			HeaderField hf = null;
			if (contentDispositionHeader != null)
			{
				hf = contentDispositionHeader.getField(strings[5]);
			}
			if (hf != null)
			{
				// try to get the filename
				attachmentFileName = hf.getQuotedValue();
			}
			else
			{
				// try to get the name from another header
				MimeHeader contentTypeHeader = this.getHeader(strings[12]);
				if (contentTypeHeader != null)
				{
					HeaderField hf2 = contentTypeHeader.getField(strings[9]);
					if (hf2 != null)
						attachmentFileName = hf2.getQuotedValue();
				}
				if (attachmentFileName == null
							&& contentDispositionHeader.value.equals(strings[10]))
				{
					MimeHeader other = this.getHeader(strings[11]);
					if (other != null)
						attachmentFileName = other.getQuotedValue();
				}
			}
		}
		catch (Exception e)
		{
			// errors yield null
		}

		return attachmentFileName;
	}

	/**
	 * Returns the decoded data for this file.
	 *
	 * @return the decoded attachment data
	 * @exception Exception thrown if a syntax error occurs
	 */
	public byte[] getDecodedData() throws Exception
	{
		return this.getDecodedBytes();
	}

	private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 53;
		return chars;
	}

	private static String decodeString(char chars[]){
		char result[] = chars;
		int length = chars.length;
		for(int i = 0; i < length; i++)
		{
		  switch(i % 5)
		  {
		  	case 0: result[i] ^= 114; break;
		  	case 1: result[i] ^= 107; break;
		  	case 2: result[i] ^= 78; break;
		  	case 3: result[i] ^= 44; break;
		  	default:result[i] ^= 53; break;
		  }
		}
		return (new String(result)).intern();
	}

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
		};
}
