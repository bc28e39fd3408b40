package com.elrorio.inet;

import com.elrorio.inet.mime.FilePart;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimePart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

/**
 * A utility for constructing MIME messages with text, HTML and attachment parts.
 */
public class MimeMessageBuilder extends MailMessage {

	private Hashtable attachments;
	private String textBody;
	private String htmlBody;
	private boolean dirty;

	public MimeMessageBuilder() throws MimeException {
		super();
		attachments = new Hashtable();
		textBody = "";
		htmlBody = "";
		dirty = true;


	}

	/**
	 * Adds a file part to this message.
	 * <p>
	 * @param part the FilePart to add
	 */
	public void addPart(FilePart part) throws MimeException {
		super.addPart(part, false);
	}

	/**
	 * This method sets the text-version of the message's body.
	 * <p>
	 * @param text value to be used in the text part of the body.
	 */
	public void setTextBody(String text) {
		textBody = text;
	}

	/**
	 * This method sets the HTML-version of the message's body.
	 * <p>
	 * @param html value to be used in the html part of the body.
	 */
	public void setHtmlBody(String html) {
		htmlBody = html;
	}

	/**
	 * This method sets the HTML-version body to be a file.
	 * <p>
	 * @param file file containing HTML data.
	 * @exception IOException if an I/O error occurs
	 */
	public void loadHtmlFile(File file) throws IOException {
		byte[] newData = readFile(file);

		htmlBody = new String(newData);
	}

	/**
	 * This method sets the text-version body to be a file.
	 * <p>
	 * @param file file containing plain text data.
	 * @exception IOException if an I/O error occurs
	 */
	public void loadTextFile(File file) throws IOException {
		byte[] newData = readFile(file);

		textBody = new String(newData);
	}

	/**
	 * This method adds a file attachment from a URL
	 * <p>
	 * @param location URL where the file exists.
	 * @param name the name of the attachment
	 */
	public void addUrlAttachment(URL location, String name) {
		attachments.put(name, location);
	}

	/**
	 * This method adds a file from the file system as an attachment.
	 * <p>
	 * @param file the File to attach
	 * @param name the name of the attachment
	 */
	public void addFileAttachment(File file, String name) {
		attachments.put(name, file);
	}

	/**
	 * This method returns the raw bytes of the built message
	 * <p>
	 * @return the message's raw data
	 * @exception MimeException
	 *                if an error occurs in the message construction
	 */
	public byte[] toBytes() throws MimeException {
		boolean debug = debugFlag;
		if (dirty) {
			MimePart rootPart = null;
			rootPart = new MimePart();
			rootPart.setMimeType(strings[5]);
			try {
				MimePart textPart = new MimePart();
				textPart.setMimeType(strings[4]);
				textPart.addHeader(new MimeHeader(strings[3], strings[1]));
				textPart.setText(textBody);
				rootPart.addPart(textPart);
			} catch (Exception e) {
				System.out.println(e);
			}

			try {
				MimePart htmlPart = new MimePart();
				htmlPart.setMimeType(strings[6]);
				htmlPart.addHeader(new MimeHeader(strings[3], strings[1]));
				htmlPart.setText(htmlBody);
				rootPart.addPart(htmlPart);
			} catch (Exception e) {
				System.out.println(e);
			}

			try {
				for (Enumeration keys = attachments.keys(); keys.hasMoreElements();) {
					String key = (String)keys.nextElement();

					String type = "";
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					InputStream data = null;

					if (attachments.get(key) instanceof URL) {
						URLConnection connection = ((URL)attachments.get(key))
								.openConnection();

						type = connection.getContentType();
						data = connection.getInputStream();
					} else {
						File file = (File)attachments.get(key);
						data = new FileInputStream(file);
						type = new MimetypesFileTypeMap().getContentType(file
								.getName());
					}
					int newByte = 0;
					while ((newByte = data.read()) != -1) {
						buffer.write(newByte);
						if (debug) {
							break;
						}
					}
					data.close();
					MimePart attachPart = new MimePart();
					if (type == null) {
						type = strings[2];
					}
					attachPart.setMimeType(type);
					attachPart.addHeaderValue(strings[0], "" + key + "");
					attachPart.addHeader(new MimeHeader(strings[3], strings[1]));

					attachPart.setData(buffer.toByteArray());
					super.addPart(attachPart);
					if (debug) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.addPart(rootPart);
			dirty = false;
		}
		return super.toBytes();
	}

	private byte[] readFile(File file) throws IOException {
		boolean debug = debugFlag;
		FileInputStream stream = null;
		int newByte = 0;
		int noOfBytesRead = 0;
		ByteArrayOutputStream fileData = null;
		try {
			stream = new FileInputStream(file);
			fileData = new ByteArrayOutputStream();
			while (noOfBytesRead >= 0) {
				newByte = stream.read();
				if (newByte == -1) {
					break;
				}
				fileData.write(newByte);
				if (debug) {
					break;
				}
			}
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return fileData.toByteArray();
	}

    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};


	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x37;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 62;
					break;
				default:
					key = 55;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
